/*
 * Runs one HTTP request on its own thread and hands the outcome back through an Android Handler.
 * The constructor stores the request, handler and wrapper, then run() executes the request with a
 * single client shared by every sender. Run() fills the wrapper with either the response or the
 * exception text and posts it to the handler, so the listener callback runs on the handler's
 * thread.
 */
package garrizo.project.loggingsystem;

import android.os.Handler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * このクラスは，REST呼び出しを別スレッドで行います．
 */
public class AsynchronousSender extends Thread {

	private HttpUriRequest request;
	private Handler handler;
	private CallbackWrapper wrapper;
	private static DefaultHttpClient httpClient;

	/**
	 * すべてのコンストラクタは，protectedとする．
	 */
	protected AsynchronousSender(HttpUriRequest request, Handler handler, CallbackWrapper wrapper) {
		this.request = request;
		this.handler = handler;
		this.wrapper = wrapper;
	}

	/**
	 * Synchronized, so concurrent first calls still build only one shared client.
	 */
	synchronized public static DefaultHttpClient getThreadSafeClient() {
		if (httpClient != null)
			return httpClient;

		// This first client only supplies default params and a scheme registry; the client
		// actually kept is rebuilt around a ThreadSafeClientConnManager so several sender threads
		// can use it at once.
		httpClient = new DefaultHttpClient();
		ClientConnectionManager mgr = httpClient.getConnectionManager();
		HttpParams params = httpClient.getParams();
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		return httpClient;
	}

	public void run() {
		try {
			HttpResponse response = getThreadSafeClient().execute(request);
			// Callback to source activity
			wrapper.setResponse(response);
			handler.post(wrapper);
		} catch (Exception e) {
			// Setting the error makes the wrapper call onError instead of onResponseReceived.
			wrapper.setError(e.toString());
			handler.post(wrapper);
			e.printStackTrace();
		}
	}

}
