// Stand-in for the Tapjoy SDK's TapjoyConnect: connects at once and records the user id, completed actions and offer wall opens.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TapjoyConnect {
	private static TapjoyConnect instance;
	private static boolean logging;

	private final String appId;
	private final Hashtable<String, Object> flags;
	private String userId;
	private boolean paused;
	private boolean shutDown;
	/** Completed pay-per-action ids, oldest first. */
	public final List<String> completedActions = new ArrayList<String>();
	/** Currency ids of the offer walls that were asked for, oldest first (the stand-in opens no screen). */
	public final List<String> offerWallsShown = new ArrayList<String>();

	private TapjoyConnect(String appId, Hashtable<String, Object> flags) {
		this.appId = appId;
		this.flags = flags;
	}

	public static void enableLogging(boolean enable) {
		logging = enable;
	}

	/** Connects on the main looper; a blank app id or secret key fails the connect. */
	public static void requestTapjoyConnect(Context context, final String appId, String secretKey,
			final Hashtable<String, Object> flags, final TapjoyConnectNotifier notifier) {
		final boolean valid = appId != null && appId.trim().length() > 0 && secretKey != null && secretKey.trim().length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (valid) {
					instance = new TapjoyConnect(appId, flags);
					notifier.connectSuccess();
				} else {
					notifier.connectFail();
				}
			}
		});
	}

	/** The connected instance, or null before a successful connect. */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void actionComplete(String actionId) {
		completedActions.add(actionId);
	}

	public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
		offerWallsShown.add(currencyId);
	}

	public void appPause() {
		paused = true;
	}

	public void sendShutDownEvent() {
		shutDown = true;
	}
}
