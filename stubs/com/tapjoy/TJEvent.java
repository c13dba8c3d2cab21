// Stand-in for the Tapjoy SDK's TJEvent: a placement whose content is ready once sent, shown and dismissed at once; callbacks on the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJEvent {
	/** contentIsReady status for content that has been loaded. */
	public static final int CONTENT_READY = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String name;
	private final TJEventCallback callback;
	private boolean autoPresent;
	private boolean preload;
	private boolean contentReady;

	public TJEvent(Context context, String name, TJEventCallback callback) {
		this.name = name;
		this.callback = callback;
	}

	public void enableAutoPresent(boolean autoPresent) {
		this.autoPresent = autoPresent;
	}

	public void enablePreload(boolean preload) {
		this.preload = preload;
	}

	/** Fails without a Tapjoy connection; otherwise the content becomes ready (and shows itself with auto-present). */
	public void send() {
		final boolean connected = TapjoyConnect.getTapjoyConnectInstance() != null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					callback.sendEventFail(TJEvent.this, new TJError(0, "Tapjoy is not connected"));
					return;
				}
				contentReady = true;
				callback.sendEventCompleted(TJEvent.this, true);
				callback.contentIsReady(TJEvent.this, CONTENT_READY);
				if (autoPresent) {
					showContent();
				}
			}
		});
	}

	public boolean isContentReady() {
		return contentReady;
	}

	/** Shows ready content once: the user sees it and dismisses it right away. */
	public void showContent() {
		if (!contentReady) {
			return;
		}
		contentReady = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.contentDidShow(TJEvent.this);
				callback.contentDidDisappear(TJEvent.this);
			}
		});
	}
}
