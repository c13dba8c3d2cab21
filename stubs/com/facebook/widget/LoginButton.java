// Stand-in for the Facebook SDK's LoginButton: a button that logs the stand-in user in (or out) through Session.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicking toggles login: an open active session is closed, its token cleared and CLOSED reported,
 * otherwise Session.openActiveSession runs with login UI allowed; unlike the Facebook SDK's
 * button, the read permissions and login behavior are stored but never used for the login.
 */
public class LoginButton extends Button {
	private List<String> readPermissions = new ArrayList<String>();
	private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
	private Session.StatusCallback sessionStatusCallback;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		updateText();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLogin();
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}

	public void setLoginBehavior(SessionLoginBehavior behavior) {
		loginBehavior = behavior;
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}

	/** Logs in when no session is open, otherwise closes it and reports CLOSED to the callback. */
	private void toggleLogin() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
			if (sessionStatusCallback != null) {
				sessionStatusCallback.call(session, SessionState.CLOSED, null);
			}
		} else {
			Session.openActiveSession(activity(), true, sessionStatusCallback);
		}
		updateText();
	}

	private Activity activity() {
		Context context = getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}

	private void updateText() {
		Session session = Session.getActiveSession();
		setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
	}
}
