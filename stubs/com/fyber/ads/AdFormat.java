// Stand-in for the Fyber SDK's AdFormat: the ad format a request was for.
package com.fyber.ads;

public enum AdFormat {
	OFFER_WALL
}
