package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.openfeint.api.R;

import garrizo.project.sengokublock2.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AppCTestScreenTest {

	/** The display's part: a surface whose canvas keeps the text drawn on it. */
	static class RecordingHolder implements SurfaceHolder {
		String text;
		final Canvas canvas = new Canvas() {
			@Override
			public void drawText(String t, float x, float y, Paint paint) {
				text = t;
			}
		};

		public Canvas lockCanvas() { return canvas; }
		public Canvas lockCanvas(Rect dirty) { return canvas; }
		public void unlockCanvasAndPost(Canvas c) {}
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 30); }
		public Surface getSurface() { return null; }
	}

	@Test
	public void screenShowsTimeStripFloatViewsAndItsButtonsWork() {
		Device d = new Device(AppCTest.class);
		LinearLayout ll = (LinearLayout) d.activity.findViewById(R.string.of_name_cannot_be_null);
		assertEquals(5, ll.getChildCount());

		SurfaceView strip = (SurfaceView) ll.getChildAt(0);
		RecordingHolder holder = new RecordingHolder();
		long before = System.currentTimeMillis();
		for (SurfaceHolder.Callback cb : shadowOf(strip).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceDestroyed(holder);
		}
		long shown = Long.parseLong(holder.text);
		assertTrue(shown >= before && shown <= System.currentTimeMillis());

		TextView a = (TextView) ll.getChildAt(1), b = (TextView) ll.getChildAt(2);
		assertEquals("A", a.getText().toString());
		assertEquals(Color.rgb(255, 192, 203), a.getCurrentTextColor());
		assertEquals("B", b.getText().toString());
		assertEquals(Color.GREEN, b.getCurrentTextColor());

		ll.getChildAt(3).performClick();
		d.frames(2);
		AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(agreement.isShowing());
		boolean[] cancelled = { false };
		agreement.setOnCancelListener(dialog -> cancelled[0] = true);
		agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.frames(2);
		assertFalse(agreement.isShowing());
		assertTrue(cancelled[0]);

		ll.getChildAt(4).performClick();
		d.frames(2);
		assertEquals(":network:remove id", ShadowLog.getLogsForTag("appC-STARTER").get(0).msg);
	}
}
