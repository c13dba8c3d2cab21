// Stand-in for the Tapjoy SDK's TJEventRequest: an action shown content asks the app to perform.
package com.tapjoy;

public class TJEventRequest {
	public final int type;
	public final String identifier;
	public final int quantity;

	public TJEventRequest(int type, String identifier, int quantity) {
		this.type = type;
		this.identifier = identifier;
		this.quantity = quantity;
	}
}
