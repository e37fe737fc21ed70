// Stand-in for the OpenFeint SDK's settings (online leaderboard service, not rebuilt).
package com.openfeint.api;

import java.util.Map;

public class OpenFeintSettings {
	public String name, key, secret, id;
	public Map<String, Object> options;

	public OpenFeintSettings(String name, String key, String secret, String id, Map<String, Object> options) {
		this.name = name;
		this.key = key;
		this.secret = secret;
		this.id = id;
		this.options = options;
	}
}
