// Stand-in for the appC SDK's Logger (ad SDK, not rebuilt): writes to android.util.Log under its tag.
package jp.co.galvetia.appc.sdk.android.utils;

import android.util.Log;

public class Logger {
	private final String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}
}
