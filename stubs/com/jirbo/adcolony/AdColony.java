// Stand-in for the AdColony SDK's AdColony: remembers the configured zones, which then always have a video ready.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {
	private static final List<String> zones = new ArrayList<String>();
	private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static String appId;
	private static boolean paused;

	/** Configures the app's zones and tells the listeners each one now has an ad. */
	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		AdColony.appId = appId;
		zones.clear();
		zones.addAll(Arrays.asList(zoneIds));
		for (AdColonyAdAvailabilityListener listener : listeners) {
			announce(listener);
		}
	}

	/** "active" for a configured zone, "unknown" before configure, "invalid" for any other zone. */
	public static String statusForZone(String zoneId) {
		if (appId == null) {
			return "unknown";
		}
		return zones.contains(zoneId) ? "active" : "invalid";
	}

	/** A listener added after configure is told about the configured zones at once. */
	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		listeners.add(listener);
		if (appId != null) {
			announce(listener);
		}
	}

	public static void pause() {
		paused = true;
	}

	public static void resume(Activity activity) {
		paused = false;
	}

	private static void announce(final AdColonyAdAvailabilityListener listener) {
		for (final String zone : zones) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onAdColonyAdAvailabilityChange(true, zone);
				}
			});
		}
	}
}
