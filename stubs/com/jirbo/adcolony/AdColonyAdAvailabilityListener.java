// Stand-in for the AdColony SDK's AdColonyAdAvailabilityListener: told when a zone gets or loses an ad.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
