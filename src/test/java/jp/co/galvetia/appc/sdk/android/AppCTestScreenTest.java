/*
 * Checks the appC test screen through Device. The notification layout must hold five children. The
 * first is a green-text strip whose pixels change over time. The next two are float views with set
 * text and colours. The fourth opens an agreement dialog that back and Yes both close. The fifth
 * logs a network removal. shown crops the device screen at a view's window position after one
 * frame, and hasGreenText scans that crop.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.openfeint.api.R;

import garrizo.project.sengokublock2.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AppCTestScreenTest {

	/** What the screen shows where the view is, after waiting ms of real time for the surface. */
	static Bitmap shown(Device d, View v, long ms) throws InterruptedException {
		Thread.sleep(ms);
		d.frames(1);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Window coordinates are used directly as screen pixel offsets, and the crop is the view's
		// full width and height.
		return Bitmap.createBitmap(d.screen, at[0], at[1], v.getWidth(), v.getHeight());
	}

	static boolean hasGreenText(Bitmap b) {
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.green(b.getPixel(x, y)) > 128 && Color.red(b.getPixel(x, y)) < 64) return true;
		return false;
	}

	@Test
	public void screenShowsTheTimeStripFloatViewsAndItsButtonsAndBackWork() throws Exception {
		Device d = new Device(AppCTest.class);
		LinearLayout ll = (LinearLayout) d.activity.findViewById(R.id.of_achievement_notification);
		assertEquals(5, ll.getChildCount());

		View strip = ll.getChildAt(0);
		Bitmap first = shown(d, strip, 0);
		assertTrue(hasGreenText(first));
		Bitmap later = shown(d, strip, 200);
		assertTrue(hasGreenText(later));
		// The two crops are 200 ms apart, and differing pixels show the strip redraws over time.
		assertFalse(first.sameAs(later));

		TextView a = (TextView) ll.getChildAt(1), b = (TextView) ll.getChildAt(2);
		assertEquals("A", a.getText().toString());
		assertEquals(Color.rgb(255, 192, 203), a.getCurrentTextColor());
		assertEquals("B", b.getText().toString());
		assertEquals(Color.GREEN, b.getCurrentTextColor());

		ll.getChildAt(3).performClick();
		d.frames(2);
		AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
		// A one-element array lets the lambda increment a counter.
		int[] cancelled = { 0 };
		agreement.setOnCancelListener(dialog -> cancelled[0]++);
		assertTrue(agreement.isShowing());
		d.back();
		assertFalse(agreement.isShowing());
		// Back closes only the dialog, not the activity.
		assertFalse(d.activity.isFinishing());
		ll.getChildAt(3).performClick();
		d.frames(2);
		assertTrue(agreement.isShowing());
		d.dialogView("button1").performClick();
		d.frames(2);
		assertFalse(agreement.isShowing());
		// 2 asserts that both the back press and the Yes click reached the cancel listener.
		assertEquals(2, cancelled[0]);

		ll.getChildAt(4).performClick();
		d.frames(2);
		// Only the first entry logged under that tag is checked.
		assertEquals(":network:remove id", ShadowLog.getLogsForTag("appC-STARTER").get(0).msg);
	}
}
