// Stand-in for the Facebook SDK's SessionLoginBehavior: whether a login may try single sign-on first.
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK,
	SUPPRESS_SSO
}
