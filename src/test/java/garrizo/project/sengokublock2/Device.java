package garrizo.project.sengokublock2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the device's part for the app under Robolectric: an accelerometer, media info for
 * MediaPlayer, a screen that draws a frame every 16 ms of clock, the surfaces of its SurfaceViews,
 * touches, keys and shakes.
 */
public class Device {
	static final long FRAME_MS = 16;

	public final ActivityController<? extends Activity> controller;
	public final Activity activity;
	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	public Bitmap screen;
	boolean shown = true;

	/** The display's side of a SurfaceView (set in robolectric.properties): its holder is a Surface. */
	@Implements(SurfaceView.class)
	@DoNotInstrument
	public static class DisplaySurface extends ShadowSurfaceView {
		final Surface surface = new Surface();

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return surface;
		}
	}

	/** A surface: its canvas has the view's size, and what is posted stays until the next post. */
	public static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		Bitmap drawing, posted;
		boolean created;

		@Override
		public synchronized Canvas lockCanvas() {
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			posted = drawing.copy(Bitmap.Config.ARGB_8888, false);
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, drawing.getWidth(), drawing.getHeight());
		}
	}

	public Device(Class<? extends Activity> cls) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"5e26b10c4a7d9f31");
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
				.addSensor(accelerometer);
		controller = Robolectric.buildActivity(cls).setup();
		activity = controller.get();
		frames(10);
	}

	/** Runs the app for n frames of 16 ms; each frame draws the screen, as the display does. */
	public void frames(int n) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < n; i++) {
			long end = SystemClock.uptimeMillis() + FRAME_MS;
			// Bounded: the game loop posts itself again at once until the screen is drawn.
			for (int k = 0; k < 200; k++) {
				Duration next = looper.getNextScheduledTaskTime();
				if (next.isZero() || next.toMillis() > end) break;
				looper.runOneTask();
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
			draw();
		}
	}

	public void waitMs(long ms) {
		frames((int) (ms / FRAME_MS));
	}

	public void draw() {
		View decor = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		if (screen == null || screen.getWidth() != w || screen.getHeight() != h)
			screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		if (decor.isLayoutRequested() || decor.getWidth() != w) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
		}
		Canvas c = new Canvas(screen);
		decor.draw(c);
		int[] at = new int[2];
		for (SurfaceView v : surfaceViews(decor, new ArrayList<>())) {
			Surface s = ((DisplaySurface) Shadow.extract(v)).surface;
			if (shown && !s.created) {
				s.drawing = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
				s.created = true;
				for (SurfaceHolder.Callback cb : s.getCallbacks()) {
					cb.surfaceCreated(s);
					cb.surfaceChanged(s, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
				}
			}
			synchronized (s) {
				v.getLocationInWindow(at);
				if (s.created && s.posted != null) c.drawBitmap(s.posted, at[0], at[1], null);
			}
		}
	}

	static List<SurfaceView> surfaceViews(View v, List<SurfaceView> found) {
		if (v instanceof SurfaceView) found.add((SurfaceView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaceViews(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	/** Leaves the activity: it pauses and stops, and its window's surfaces are destroyed. */
	public void pause() {
		controller.pause().stop();
		shown = false;
		for (SurfaceView v : surfaceViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
			Surface s = ((DisplaySurface) Shadow.extract(v)).surface;
			if (!s.created) continue;
			s.created = false;
			for (SurfaceHolder.Callback cb : s.getCallbacks()) cb.surfaceDestroyed(s);
		}
		frames(1);
	}

	/** Comes back to the activity; its surfaces are created again when the screen is next drawn. */
	public void resume() {
		controller.restart().resume();
		shown = true;
		frames(3);
	}

	public void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	/** Down, one move a frame over ms, up. */
	public void drag(float x1, float y1, float x2, float y2, long ms) {
		int n = (int) Math.max(1, ms / FRAME_MS);
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= n; i++) {
			frames(1);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(1);
	}

	/** The Back key: to the showing dialog when there is one, as on a device, else to the activity. */
	public void back() {
		Dialog d = ShadowDialog.getLatestDialog();
		Window.Callback to = d != null && d.isShowing() ? d : activity;
		to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(3);
	}

	public void shake(float x, float y, float z) {
		shadowOf((SensorManager) activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, z }).build());
		frames(1);
	}

	/** The view of the showing dialog with this id name, the app's or else android's. */
	public View dialogView(String idName) {
		Dialog d = ShadowDialog.getLatestDialog();
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return d.findViewById(id != 0 ? id : activity.getResources().getIdentifier(idName, "id", "android"));
	}
}
