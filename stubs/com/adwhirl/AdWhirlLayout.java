// Stand-in for the AdWhirl SDK's AdWhirlLayout (ad mediation service, not rebuilt): its rotation
// calls, by name and by reflection, the custom event that its config names on the AdWhirlInterface.
package com.adwhirl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
	/** Time between two rotations. */
	static final long ROTATION_DELAY = 30000;

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public AdWhirlManager adWhirlManager = new AdWhirlManager();
	private AdWhirlInterface adWhirlInterface;
	private int maxWidth, maxHeight;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable rotation = new Runnable() {
		public void run() {
			handle(adWhirlManager.getRation());
		}
	};

	/**
	 * The key is ignored in this stub, which rotates a fixed list of custom events, unlike
	 * AdWhirl, which fetches the config for that key from its servers.
	 */
	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
		handler.post(rotation);
	}

	public void setAdWhirlInterface(AdWhirlInterface i) {
		adWhirlInterface = i;
	}

	public void setMaxWidth(int width) {
		maxWidth = width;
	}

	public void setMaxHeight(int height) {
		maxHeight = height;
	}

	public void rollover() {
		handle(adWhirlManager.getRollover());
	}

	public void rotateThreadedDelayed() {
		handler.removeCallbacks(rotation);
		handler.postDelayed(rotation, ROTATION_DELAY);
	}

	private void handle(String customEvent) {
		if (adWhirlInterface == null) {
			return;
		}
		if (customEvent == null) {
			Log.i("AdWhirl", "all custom events rolled over");
			adWhirlInterface.adWhirlGeneric();
			adWhirlManager.resetRollover();
			rotateThreadedDelayed();
			return;
		}
		Log.i("AdWhirl", "custom event " + customEvent);
		try {
			adWhirlInterface.getClass().getMethod(customEvent).invoke(adWhirlInterface);
		} catch (Exception e) {
			rollover();
		}
	}
}
