// Stand-in for the Fyber SDK's Fyber: keeps the app id, user id and token of the started session and its custom UI strings.
package com.fyber;

import android.app.Activity;

import java.util.EnumMap;
import java.util.Map;

public class Fyber {
	private static Fyber started;

	private final String appId;
	private String userId;
	private String securityToken;

	public static class Settings {
		public enum UIStringIdentifier {
			DISMISS_ERROR_DIALOG,
			ERROR_DIALOG_TITLE,
			ERROR_LOADING_OFFERWALL,
			ERROR_LOADING_OFFERWALL_NO_INTERNET_CONNECTION,
			ERROR_PLAY_STORE_UNAVAILABLE,
			GENERIC_ERROR,
			LOADING_INTERSTITIAL,
			LOADING_OFFERWALL
		}

		private final Map<UIStringIdentifier, String> uiStrings = new EnumMap<UIStringIdentifier, String>(UIStringIdentifier.class);

		public void setCustomUIString(UIStringIdentifier identifier, String text) {
			uiStrings.put(identifier, text);
		}
	}

	private final Settings settings = new Settings();

	private Fyber(String appId) {
		this.appId = appId;
	}

	public static Fyber with(String appId, Activity activity) {
		return new Fyber(appId);
	}

	public Fyber withUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public Fyber withSecurityToken(String securityToken) {
		this.securityToken = securityToken;
		return this;
	}

	/** Makes this the running session that offer wall requests are made for. */
	public Settings start() {
		started = this;
		return settings;
	}

	/** The started session, or null before start(). */
	public static Fyber getStarted() {
		return started;
	}

	public String getAppId() {
		return appId;
	}

	public String getUserId() {
		return userId;
	}
}
