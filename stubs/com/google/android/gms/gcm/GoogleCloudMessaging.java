// Stand-in for Google Cloud Messaging: registers without a network and derives the registration id from sender id and package.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/** The same sender and package always give the same id; a blank sender id fails like the service does. */
	public String register(String senderId) throws IOException {
		if (senderId == null || senderId.trim().length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		String seed = senderId.trim() + ":" + context.getPackageName();
		return "standin-" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
	}
}
