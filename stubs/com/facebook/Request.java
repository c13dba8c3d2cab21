// Stand-in for the Facebook SDK's Request: answers "me" and "me/friends" from the stand-in's own user list, on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers only the Graph paths "me" and "me/friends", with or without a leading slash, from
 * STAND_IN_USERS (first row as the user, the other rows as friends) on the main looper, where the
 * Facebook SDK calls the Graph API over the network; the parameters Bundle and HTTP method are
 * ignored, and any other path or an unopened session gives a Response whose Graph object is null.
 */
public class Request {
	/** The stand-in Graph: the first entry is the logged-in user, the rest are their friends ({id, name}). */
	public static final String[][] STAND_IN_USERS = {
		{"100001", "Sam Player"},
		{"100002", "Alex Builder"},
		{"100003", "Robin Mayor"},
		{"100004", "Kim Harbour"},
		{"100005", "Jo Parker"},
		{"100006", "Lee Skyline"},
	};

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;
	private GraphUserCallback userCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request(session, "me", null, HttpMethod.GET, null);
		request.userCallback = callback;
		return request;
	}

	/** Builds the answer now and delivers it on the main looper. A closed session gets no Graph object. */
	public void executeAsync() {
		GraphObject result = null;
		if (session != null && session.isOpened()) {
			String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
			if (path.equals("me")) {
				result = user(STAND_IN_USERS[0]);
			} else if (path.equals("me/friends")) {
				result = friends();
			}
		}
		final Response response = new Response(result);
		final GraphObject answer = result;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userCallback != null) {
					userCallback.onCompleted(answer instanceof GraphUser ? (GraphUser) answer : null, response);
				} else if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private static GraphObject friends() {
		JSONArray data = new JSONArray();
		for (int i = 1; i < STAND_IN_USERS.length; i++) {
			data.put(user(STAND_IN_USERS[i]).getInnerJSONObject());
		}
		return wrap(put(new JSONObject(), "data", data));
	}

	private static GraphUser user(String[] idAndName) {
		final JSONObject json = put(put(new JSONObject(), "id", idAndName[0]), "name", idAndName[1]);
		return new GraphUser() {
			@Override
			public String getId() {
				return json.optString("id", null);
			}

			@Override
			public String getName() {
				return json.optString("name", null);
			}

			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}

			@Override
			public String toString() {
				return json.toString();
			}
		};
	}

	private static GraphObject wrap(final JSONObject json) {
		return new GraphObject() {
			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}
		};
	}

	private static JSONObject put(JSONObject json, String key, Object value) {
		try {
			return json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
