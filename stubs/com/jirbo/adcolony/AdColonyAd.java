// Stand-in for the AdColony SDK's AdColonyAd: an ad of one zone.
package com.jirbo.adcolony;

public class AdColonyAd {
	final String zoneId;

	AdColonyAd(String zoneId) {
		this.zoneId = zoneId;
	}
}
