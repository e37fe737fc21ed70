package garrizo.project.loggingsystem;

import org.apache.http.HttpResponse;

/**
 * AsynchronousSenderの結果を受け取ります．CallbackWrapperがハンドラのスレッドで呼び出します．
 */
public interface ResponseListener {

	/**
	 * サーバが応答したときに呼ばれます．
	 */
	public void onResponseReceived(HttpResponse response);

	/**
	 * 送信に失敗したときに呼ばれます．
	 */
	public void onError(String error);

}
