// Stand-in for the AdColony SDK's AdColonyAd: an ad of one zone.
package com.jirbo.adcolony;

public class AdColonyAd {
	final String zoneId;
	boolean shown;

	AdColonyAd(String zoneId) {
		this.zoneId = zoneId;
	}

	/** Whether the video of the last attempt played. */
	public boolean shown() {
		return shown;
	}

	/** The stand-in's videos always play to their end. */
	public boolean skipped() {
		return false;
	}
}
