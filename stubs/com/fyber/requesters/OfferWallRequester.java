// Stand-in for the Fyber SDK's OfferWallRequester: answers on the main looper with an Intent describing the offer wall.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;

public class OfferWallRequester {
	private final RequestCallback callback;
	private boolean closeOnRedirect;

	private OfferWallRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static OfferWallRequester create(RequestCallback callback) {
		return new OfferWallRequester(callback);
	}

	public OfferWallRequester closeOnRedirect(boolean closeOnRedirect) {
		this.closeOnRedirect = closeOnRedirect;
		return this;
	}

	/** Without a started Fyber session the callback gets a RequestError instead. */
	public void request(Context context) {
		final Fyber fyber = Fyber.getStarted();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (fyber == null) {
					callback.onRequestError(new RequestError("Fyber was not started"));
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("appId", fyber.getAppId());
				intent.putExtra("userId", fyber.getUserId());
				intent.putExtra("closeOnRedirect", closeOnRedirect);
				callback.onAdAvailable(intent);
			}
		});
	}
}
