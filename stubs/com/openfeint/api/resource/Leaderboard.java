// Stand-in for the OpenFeint SDK's Leaderboard (online leaderboard service, not rebuilt): keeps the
// best score submitted to each leaderboard on this device.
package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

public class Leaderboard {
	static final Map<String, Long> best = new HashMap<String, Long>();

	public String resourceID;

	public Leaderboard(String id) {
		resourceID = id;
	}

	/** The best score submitted to the leaderboard with this id, or null. */
	public static Long bestScore(String id) {
		return best.get(id);
	}
}
