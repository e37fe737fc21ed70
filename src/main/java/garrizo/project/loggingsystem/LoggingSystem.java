/*
 * Sends the device's Android ID to a logging server named in the app manifest and shows the image
 * the server returns. AsynchronousSender carries the request, and the listener's callbacks set the
 * ImageView's visibility: visible after a decoded reply, invisible when the setting is missing,
 * the send fails or the body cannot be read.
 */
package garrizo.project.loggingsystem;

import java.io.IOException;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * このクラスは，端末のログインをロギングサーバへ送り，応答の画像を表示します．
 */
public class LoggingSystem {

	/**
	 * サーバのアドレスを持つ，マニフェストの&lt;application&gt;のmeta-dataの名前．
	 */
	public static final String SERVER = "garrizo.project.loggingsystem.SERVER";

	/**
	 * 端末のIDでログインします．応答はメインスレッドで受け取り，その画像をimageViewに表示します．
	 * エラーのときimageViewは隠れたままです．サーバのアドレスはログインのたびにマニフェストから読みます．
	 */
	public void login(Activity activity, final ImageView imageView) {
		String server;
		try {
			server = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(SERVER);
		} catch (PackageManager.NameNotFoundException e) {
			imageView.setVisibility(View.INVISIBLE);
			return;
		}
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Uri.encode escapes the ID, so characters such as & or spaces cannot split the query
		// string.
		HttpGet request = new HttpGet(server + "?id=" + Uri.encode(id));

		// A Handler on the main looper lets the callbacks touch the ImageView, which Android
		// allows only on the UI thread.
		new AsynchronousSender(request, new Handler(Looper.getMainLooper()), new CallbackWrapper(new ResponseListener() {
			public void onResponseReceived(HttpResponse response) {
				try {
					byte[] png = EntityUtils.toByteArray(response.getEntity());
					imageView.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
					imageView.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					// A body that cannot be read ends the same way as a failed send.
					onError(e.toString());
				}
			}

			public void onError(String error) {
				imageView.setVisibility(View.INVISIBLE);
			}
		})).start();
	}

}
