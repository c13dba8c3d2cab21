// Stand-in for the Facebook SDK's SessionState: the open/closed state reported to Session.StatusCallback.
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
