// Stand-in for the Facebook SDK's FacebookOperationCanceledException: the user cancelled a dialog or login.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
