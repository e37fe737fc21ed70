// Stand-in for the AdWhirl SDK's AdWhirlManager (ad mediation service, not rebuilt): it holds this
// app's own rotation config, a list of custom events, and the position the rotation has rolled over to.
package com.adwhirl;

public class AdWhirlManager {
	private static long configExpireTimeout;

	/** The custom events of this app's config, in the order the rotation tries them. */
	private final String[] customEvents = { "callTapForTap" };
	private int index = 0;

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}

	/** The custom event to run now, or null when every one has rolled over. */
	String getRation() {
		return index < customEvents.length ? customEvents[index] : null;
	}

	/** Moves on to the next custom event. */
	String getRollover() {
		index++;
		return getRation();
	}

	public void resetRollover() {
		index = 0;
	}
}
