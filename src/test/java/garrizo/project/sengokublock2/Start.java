/*
 * Drives the app by hand or by script. main turns command-line flags into system properties,
 * starts a local logging HTTP server, runs run() as the single JUnit test, then stops the server
 * and exits 0 only if that test passed. run() applies the properties before it builds the Device,
 * then reads stdin line by line and hands each command word and its arguments to command, which
 * maps the word onto a Device call. Every line gets an "ok" or "error" reply on stdout, and the
 * loop ends on quit or at the end of input.
 */
package garrizo.project.sengokublock2;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import jp.co.galvetia.appc.sdk.android.AppCTest;
import loggingserver.LoggingServer;

/**
 * The start: runs the app under Robolectric, its host here, with Device playing the device's
 * part, and reads commands from stdin, one a line (see README). Not a test: surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class Start {
	Device device;

	public static void main(String[] args) throws Exception {
		for (String a : args) {
			// System properties carry the flags into run(), because JUnitCore creates the test
			// instance itself. Unknown arguments are ignored. substring(13) drops the 13
			// characters of "--qualifiers=", so "--qualifiers=land" stores "land".
			if (a.equals("--appc")) System.setProperty("start.activity", "appc");
			else if (a.equals("--ja")) System.setProperty("start.locale", "ja");
			else if (a.startsWith("--qualifiers=")) System.setProperty("start.qualifiers", a.substring(13));
		}
		// The logging server's stand-in, at the address the manifest names.
		System.setProperty("java.awt.headless", "true");
		LoggingServer server = new LoggingServer(LoggingServer.DEFAULT_PORT);
		// Blocks until run() returns, which happens only at quit or at the end of stdin, so the
		// server stays up for the whole session.
		Result r = JUnitCore.runClasses(Start.class);
		server.stop();
		r.getFailures().forEach(f -> System.out.println("failure: " + f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// App log lines go to stdout, interleaved with the ok/error replies.
		ShadowLog.stream = System.out;
		// Qualifiers must be set before the Device is built so that the activity is created with
		// them. "+ja" adds to the current qualifiers rather than replacing any set by
		// --qualifiers.
		if (System.getProperty("start.qualifiers") != null)
			RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers"));
		if ("ja".equals(System.getProperty("start.locale"))) {
			Locale.setDefault(Locale.JAPAN);
			RuntimeEnvironment.setQualifiers("+ja");
		}
		device = new Device("appc".equals(System.getProperty("start.activity")) ? AppCTest.class : SengokuBlock.class);
		System.out.println("started " + device.activity.getClass().getSimpleName());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			// The limit of 2 keeps inner spaces in rest, which "type" needs. "drag 10 20 100 20
			// 300" gives rest "10 20 100 20 300" and five entries in p. A bare "back" gives rest
			// "" and p = [""].
			String[] a = line.split("\\s+", 2);
			String rest = a.length > 1 ? a[1] : "";
			String[] p = rest.split("\\s+");
			try {
				// false means quit, which leaves the loop with no "ok". A missing argument, a bad
				// number or an unknown word throws instead, and the loop goes on to the next line.
				if (!command(a[0], rest, p)) break;
				System.out.println("ok " + line);
			} catch (Exception e) {
				System.out.println("error " + line + ": " + e);
			}
			// Checked after each line so that a back press that ends the activity is reported,
			// though reading continues.
			if (device.activity.isFinishing()) System.out.println("activity finished");
		}
		System.out.println("quit");
	}

	boolean command(String c, String rest, String[] p) throws Exception {
		switch (c) {
		case "tap": device.tap(f(p[0]), f(p[1])); break;
		// Raw touches are each followed by frames(1).
		case "down": device.touch(MotionEvent.ACTION_DOWN, f(p[0]), f(p[1])); device.frames(1); break;
		case "move": device.touch(MotionEvent.ACTION_MOVE, f(p[0]), f(p[1])); device.frames(1); break;
		case "up": device.touch(MotionEvent.ACTION_UP, f(p[0]), f(p[1])); device.frames(1); break;
		case "drag": device.drag(f(p[0]), f(p[1]), f(p[2]), f(p[3]), Long.parseLong(p[4])); break;
		case "back": device.back(); break;
		case "wait": device.waitMs(Long.parseLong(p[0])); break;
		case "shot": shot(p[0]); break;
		// Uses rest, not p, so typed text keeps its spaces. The target is always the dialog view
		// input_name_field.
		case "type": ((EditText) device.dialogView("input_name_field")).setText(rest); device.frames(1); break;
		case "click": device.dialogView(p[0]).performClick(); device.frames(3); break;
		case "shake": device.shake(f(p[0]), f(p[1]), f(p[2])); break;
		case "pause": device.pause(); break;
		case "resume": device.resume(); break;
		case "quit": device.pause(); return false;
		default: throw new IllegalArgumentException("unknown command");
		}
		return true;
	}

	static float f(String s) {
		return Float.parseFloat(s);
	}

	/** Writes the screen, with the showing dialog drawn over its centre, as a PNG. */
	void shot(String file) throws Exception {
		// draw() first so the screen holds the current frame. The mutable copy lets the dialog be
		// painted without changing device.screen.
		device.draw();
		Bitmap out = device.screen.copy(Bitmap.Config.ARGB_8888, true);
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so it is drawn only while it is showing.
		if (d != null && d.isShowing()) {
			View dv = d.getWindow().getDecorView();
			// AT_MOST with 20 subtracted keeps the dialog at least 10 px from each edge once
			// centred.
			dv.measure(View.MeasureSpec.makeMeasureSpec(out.getWidth() - 20, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(out.getHeight() - 20, View.MeasureSpec.AT_MOST));
			dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
			Canvas c = new Canvas(out);
			// Centres the dialog. A 300 px wide dialog on a 320 px screen is shifted right by 10.
			c.translate((out.getWidth() - dv.getWidth()) / 2f, (out.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		try (FileOutputStream o = new FileOutputStream(file)) {
			out.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
