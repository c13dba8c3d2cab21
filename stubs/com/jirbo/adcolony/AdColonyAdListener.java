// Stand-in for the AdColony SDK's AdColonyAdListener: told when a video starts and when the attempt to play it ends.
package com.jirbo.adcolony;

public interface AdColonyAdListener {
	void onAdColonyAdStarted(AdColonyAd ad);

	void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
