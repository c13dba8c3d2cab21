// Stand-in for the Facebook SDK's Session: logs the stand-in user in at once and keeps a 60-day token in the app's preferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;

public class Session {
	private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
	private static final String PREFS = "com.facebook.standin.session";
	private static final String KEY_EXPIRES = "expires";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final Context context;
	private final Date expirationDate;
	private SessionState state = SessionState.OPENED;

	private Session(Context context, Date expirationDate) {
		this.context = context;
		this.expirationDate = expirationDate;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * With allowLoginUI the stand-in user logs in at once (there is no login screen) and gets a new
	 * token. Without it only a saved, unexpired token reopens the session; otherwise null is returned
	 * and the callback is not called.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		long expires = prefs.getLong(KEY_EXPIRES, 0);
		if (!allowLoginUI && expires <= now) {
			return null;
		}
		if (allowLoginUI) {
			expires = now + TOKEN_LIFETIME_MILLIS;
			prefs.edit().putLong(KEY_EXPIRES, expires).apply();
		}
		activeSession = new Session(activity.getApplicationContext(), new Date(expires));
		if (callback != null) {
			callback.call(activeSession, activeSession.state, null);
		}
		return activeSession;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	/** Logins finish inside openActiveSession, so no login activity result is ever pending. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	/** Closes the session and forgets the saved token (the login button's log-out). */
	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_EXPIRES).apply();
	}
}
