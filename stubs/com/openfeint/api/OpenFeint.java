// Stand-in for the OpenFeint SDK (online leaderboard service, not rebuilt): keeps the settings that
// the app starts it with.
package com.openfeint.api;

import android.content.Context;
import android.util.Log;

public class OpenFeint {
	static OpenFeintSettings settings;

	public static void initialize(Context ctx, OpenFeintSettings s, OpenFeintDelegate delegate) {
		settings = s;
		Log.i("OpenFeint", "initialized for " + s.name);
	}
}
