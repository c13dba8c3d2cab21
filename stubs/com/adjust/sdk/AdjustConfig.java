// Stand-in for the Adjust SDK's AdjustConfig: holds the app token, environment and log level.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	private final String appToken;
	private final String environment;
	private LogLevel logLevel;

	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public String toString() {
		return appToken + " " + environment + (logLevel == null ? "" : " " + logLevel);
	}
}
