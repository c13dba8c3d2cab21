// Stand-in for the Google Mobile Ads SDK's InterstitialAd: loads at once and closes at once after show(), callbacks on the main looper.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {
	/** Ad unit ids of the interstitials the user has seen, oldest first. */
	public static final List<String> shown = new ArrayList<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** In-app purchase ads are not offered by the stand-in, so the listener is not kept. */
	public void setPlayStorePurchaseParams(Activity purchaseListener, String publicKey) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Fails with ERROR_CODE_INVALID_REQUEST without an ad unit id. The listener is read when the event is delivered. */
	public void loadAd(AdRequest request) {
		final boolean valid = adUnitId != null && adUnitId.trim().length() > 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = valid;
				if (adListener == null) {
					return;
				}
				if (valid) {
					adListener.onAdLoaded();
				} else {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	/** Shows a loaded ad once; the user "closes" it right away. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		shown.add(adUnitId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}
		});
	}
}
