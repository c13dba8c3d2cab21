// Stand-in for the Facebook SDK's UiLifecycleHelper: holds the activity and the session status callback it was made for.
package com.facebook;

import android.app.Activity;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}
}
