// Stand-in for the Vungle SDK's VunglePub: after init a video is always playable and plays to the end at once; events on the main looper.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
	/** Length of the stand-in video. */
	public static final int VIDEO_DURATION_MILLIS = 15000;

	private static final VunglePub instance = new VunglePub();

	private final AdConfig globalAdConfig = new AdConfig();
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private String appId;
	private boolean paused;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		this.appId = appId;
	}

	public boolean isAdPlayable() {
		return appId != null;
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners.clear();
		listeners.addAll(Arrays.asList(eventListeners));
	}

	/** May be called from any thread. Without init the listeners get onAdUnavailable instead. */
	public void playAd(AdConfig config) {
		final boolean playable = isAdPlayable();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventListener listener : new ArrayList<EventListener>(listeners)) {
					if (!playable) {
						listener.onAdUnavailable("Vungle was not initialised");
						continue;
					}
					listener.onAdStart();
					listener.onVideoView(true, VIDEO_DURATION_MILLIS, VIDEO_DURATION_MILLIS);
					listener.onAdEnd(true);
				}
			}
		});
	}

	public boolean isPaused() {
		return paused;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}
}
