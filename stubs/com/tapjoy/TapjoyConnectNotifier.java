// Stand-in for the Tapjoy SDK's TapjoyConnectNotifier: the result of a connect request.
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
