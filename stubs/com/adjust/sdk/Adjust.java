// Stand-in for the Adjust SDK's Adjust: records the lifecycle calls and tracked events in a static list instead of sending them.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
	/** What the stand-in was told, oldest first, e.g. "onCreate token production", "onPause", "trackEvent revenue ...". */
	public static final List<String> recorded = new ArrayList<String>();

	private static AdjustConfig config;

	public static void onCreate(AdjustConfig adjustConfig) {
		config = adjustConfig;
		recorded.add("onCreate " + adjustConfig);
	}

	public static void onPause() {
		recorded.add("onPause");
	}

	public static void onResume() {
		recorded.add("onResume");
	}

	/** Events before onCreate are dropped, as the SDK has no app token to send them with. */
	public static void trackEvent(AdjustEvent event) {
		if (config == null) {
			return;
		}
		recorded.add("trackEvent " + event);
	}
}
