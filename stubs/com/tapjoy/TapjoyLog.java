// Stand-in for the Tapjoy SDK's TapjoyLog: the SDK's logging switch.
package com.tapjoy;

public class TapjoyLog {
	private static boolean enabled;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}
}
