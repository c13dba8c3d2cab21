// Stand-in for the Facebook SDK's WebDialog: an app-requests dialog that invites every friend of the stand-in user at once.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog {
	private static long lastRequestId = 0;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, listener);
		}
	}

	private final Session session;
	private final OnCompleteListener listener;

	private WebDialog(Session session, OnCompleteListener listener) {
		this.session = session;
		this.listener = listener;
	}

	/**
	 * Completes on the main looper: with an open session the values hold a new "request" id and
	 * "to[0]".."to[n]" for the invited friends; without one the listener gets a FacebookException.
	 */
	public void show() {
		final Bundle values;
		final FacebookException error;
		if (session != null && session.isOpened()) {
			values = new Bundle();
			values.putString("request", String.valueOf(++lastRequestId));
			for (int i = 1; i < Request.STAND_IN_USERS.length; i++) {
				values.putString("to[" + (i - 1) + "]", Request.STAND_IN_USERS[i][0]);
			}
			error = null;
		} else {
			values = null;
			error = new FacebookException("No open session");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(values, error);
				}
			}
		});
	}
}
