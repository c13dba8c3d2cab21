// Stand-in for the Facebook SDK's FacebookException: the unchecked error passed to dialog and request callbacks.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
