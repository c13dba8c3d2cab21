// Stand-in for the AdColony SDK's AdColonyVideoAd: "plays" a video of an active zone instantly, callbacks on the main looper.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyVideoAd extends AdColonyAd {
	private AdColonyAdListener listener;

	public AdColonyVideoAd(String zoneId) {
		super(zoneId);
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	/** An inactive zone only finishes the attempt; an active one starts and then finishes. */
	public void show() {
		final boolean active = "active".equals(AdColony.statusForZone(zoneId));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				shown = active;
				if (active) {
					listener.onAdColonyAdStarted(AdColonyVideoAd.this);
				}
				listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
			}
		});
	}
}
