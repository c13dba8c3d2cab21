// Stand-in for the Adjust SDK's AdjustEvent: an event token with partner/callback parameters and an optional revenue.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
	private final String eventToken;
	private final Map<String, String> partnerParameters = new LinkedHashMap<String, String>();
	private final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
	private Double revenue;
	private String currency;

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void addPartnerParameter(String key, String value) {
		partnerParameters.put(key, value);
	}

	public void addCallbackParameter(String key, String value) {
		callbackParameters.put(key, value);
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	/** For example "revenue 139.3 EUR partner={userId=4, userKey=k} callback={userId=4, userKey=k}". */
	@Override
	public String toString() {
		return eventToken + (revenue == null ? "" : " " + revenue + " " + currency)
				+ " partner=" + partnerParameters + " callback=" + callbackParameters;
	}
}
