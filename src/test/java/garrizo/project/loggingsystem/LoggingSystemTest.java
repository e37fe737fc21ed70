/*
 * Runs login under Robolectric, once against a real LoggingServer on a local port and once against
 * a port where nothing listens. Each test then checks the ImageView's state and, for the working
 * server, how many logins it counted for the ID.
 */
package garrizo.project.loggingsystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import loggingserver.LoggingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggingSystemTest {

	private static final String DEVICE_ID = "9774d56d682e549c";

	private Activity activity;
	private ImageView imageView;
	private final LoggingSystem loggingSystem = new LoggingSystem();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		imageView = new ImageView(activity);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
	}

	/**
	 * Points the manifest's server setting (read on each login) at the port, logs in, then idles the
	 * main looper until done.
	 */
	private void login(int port, BooleanSupplier done) throws Exception {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString(LoggingSystem.SERVER, "http://127.0.0.1:" + port + "/login");
		loggingSystem.login(activity, imageView);
		// Polls at most 200 times at 50 ms, about 10 s. If done never holds, the loop just ends
		// and the caller's assertions report the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// The reply callback is posted to the main looper, so the looper must be idled here
			// for the callback to run.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port. Closing the socket frees that port again, so in
		// the failure test nothing listens there.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void loginShowsTheServersBannerAndIsCountedEachTime() throws Exception {
		int port = freePort();
		LoggingServer server = new LoggingServer(port);
		try {
			imageView.setVisibility(View.INVISIBLE);
			login(port, () -> imageView.getDrawable() != null);
			assertEquals(View.VISIBLE, imageView.getVisibility());
			assertEquals(320, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());

			// Clearing the drawable makes the second done check wait for a new image instead of
			// passing at once.
			imageView.setImageDrawable(null);
			login(port, () -> imageView.getDrawable() != null);
			assertEquals(2, server.count(DEVICE_ID));
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedLoginHidesTheImageView() throws Exception {
		imageView.setVisibility(View.VISIBLE);
		// With no server on the port, the request fails and onError makes the view invisible.
		login(freePort(), () -> imageView.getVisibility() != View.VISIBLE);
		assertEquals(View.INVISIBLE, imageView.getVisibility());
	}
}
