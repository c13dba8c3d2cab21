/*
 * Wraps the Facebook SDK session for the game. init does nothing until enable has been called;
 * after that it creates the singleton, restores the saved id, name and friend-level cache from
 * game-state properties, and reopens any cached session. The instance is the session status
 * callback. When a session opens, it fetches the profile if no id is known, then fetches the
 * friend list, asks ApiManager for each friend's level, keeps only the friends it returns and
 * saves the levels as comma-separated text. When a session is not open, it signs out. Blocked ids
 * live in a set loaded lazily from a property and saved back as comma-separated text, and
 * friendComparator sorts friends by that set and then by name.
 */
package managers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;

import common.F;

import engine.SSActivity;

import gui.FacebookLoginPopup;
import gui.FacebookStatus;
import gui.NewSocialOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager implements Session.StatusCallback, WebDialog.OnCompleteListener {

	/**
	 * Keys of game-state properties read and written through SSActivity.dcm; the block list and
	 * level map are stored there as comma-separated text.
	 */
	public static final String PROPERTY_BLOCK_LIST = "fb_myBlockList";

	public static final String PROPERTY_FACEBOOK_NAME_KEY = "fb_myFacebookName";

	public static final String PROPERTY_NEW_FRIENDS = "fb_newFriendAdded";

	public static final String PROPERTY_FACEBOOK_ID_KEY = "fb_myFacebookId";

	public static final String PROPERTY_LEVEL_MAP = "fb_levelMapCache";

	public static final String PROPERTY_FRIENDS_COUNT = "fb_numberOfFriends";

	private static final String TAG = "FacebookManager";
		
	/**
	 * Gate for init; while false, init returns at once and instance stays null.
	 */
	private static boolean ENABLED = false;

	public static void enable() {
		ENABLED = true;
	}

	public static boolean isEnabled() {
		return ENABLED;
	}

	public static FacebookManager instance;

	/**
	 * Cached user id; set to null by signOut, and by isLoggedIn when instance exists, so readers
	 * must handle both null and empty.
	 */
	protected static String facebookId = "";

	protected static String facebookName = "";

	public UiLifecycleHelper helper;

	/**
	 * Maps friend id to level; replaced wholesale by each friend-list response with the map
	 * ApiManager.checkFriends returns.
	 */
	protected Map<String, Integer> levelMap = new HashMap<String, Integer>();

	/**
	 * Null until the first friend-list response arrives; each response replaces it with a new
	 * list.
	 */
	private static ArrayList<Friend> friends;
	
	/**
	 * Counts non-open session callbacks; reset to 0 when a session opens, and read by
	 * setLoginButton.
	 */
	private static int loginFailures = 0;
	
	public static ArrayList<Friend> getFriends() {
		return friends;
	}

	/**
	 * Blocked friend ids; null until loadBlocked runs on first use by block, unBlock or isBlocked.
	 */
	protected Set<String> blocked = null;

	/**
	 * Blocked friends sort after unblocked ones, and names order each group; for example,
	 * unblocked "Bo" against blocked "Al" scores 0 and 1, so compare returns -1 and "Bo" comes
	 * first.
	 */
	public static Comparator<Friend> friendComparator = new Comparator<FacebookManager.Friend>() {
		@Override
		public int compare(Friend lhs, Friend rhs) {
			int lscore;
			if (FacebookManager.isBlocked(lhs.id)) {
				lscore = 1;
			} else {
				lscore = 0;
			}

			int rscore;
			if (FacebookManager.isBlocked(rhs.id)) {
				rscore = 1;
			} else {
				rscore = 0;
			}

			if (lscore != rscore) {
				return lscore - rscore;
			}

			return lhs.name.compareTo(rhs.name);
		}
	};

	/**
	 * Needs SSActivity.dcm and SSActivity.instance to exist already, since the saved properties
	 * and the lifecycle helper both use them.
	 */
	public static void init() {
		if (!isEnabled()) {
			return;
		}

		F.debug(TAG, "init()");
		
		F.debug(TAG, "App KeyHash: "+SSActivity.getKeyHash());

		instance = new FacebookManager();
		facebookId = SSActivity.dcm.getGameStateProperty(
				FacebookManager.PROPERTY_FACEBOOK_ID_KEY, "");
		facebookName = SSActivity.dcm.getGameStateProperty(
				FacebookManager.PROPERTY_FACEBOOK_NAME_KEY, "");

		// The helper gets this instance as its status callback, so instance must be assigned
		// before this and before openSession.
		instance.helper = new UiLifecycleHelper(SSActivity.instance, instance);

		// Passing false tells the SDK not to show login UI, so this only reopens a session the SDK
		// has cached.
		openSession();

		// Parse the saved cache
		instance.levelMap = new HashMap<String, Integer>();
		String levelMapCache = SSActivity.dcm.getGameStateProperty(
				FacebookManager.PROPERTY_LEVEL_MAP, null);
		// Cache format is "id=level" pairs separated by commas, as written by the friend-list
		// callback; "a=3,b=7" gives a to 3 and b to 7. Pieces without exactly one "=" are logged
		// and skipped, and a non-numeric level makes Integer.valueOf throw NumberFormatException.
		if (levelMapCache != null && levelMapCache.length() > 0) {
			String[] parts = levelMapCache.split(",");
			for (String part1 : parts) {
				String[] parts2 = part1.split("=");
				if (parts2.length != 2) {
					Log.w(TAG, "parts2.length != 2, part1 = " + part1);
					continue;
				}
				instance.levelMap.put(parts2[0].trim(),
						Integer.valueOf(parts2[1].trim()));
			}
		}
	}

	/**
	 * When no session is open, this also clears the stored id and name properties, and the static
	 * id and name if instance exists.
	 */
	public static boolean isLoggedIn() {
		Session activeSession = Session.getActiveSession();
		if (activeSession != null && activeSession.isOpened()) {
			return true;
		}

		if (instance != null) {
			facebookId = null;
			facebookName = null;
		}

		SSActivity.dcm.setGameStateProperty(
				FacebookManager.PROPERTY_FACEBOOK_ID_KEY, "");
		SSActivity.dcm.setGameStateProperty(
				FacebookManager.PROPERTY_FACEBOOK_NAME_KEY, "");

		return false;
	}

	public static void setLoginButton(LoginButton loginButton) {
		loginButton.setReadPermissions(Arrays.asList("public_profile",
				"user_friends"));
		
		// After one or more failed openings, SSO through the installed app is suppressed and the
		// SDK's web login is used instead.
		if(loginFailures>=1){
			loginButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		} else {
			loginButton.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
		}
		
		loginButton.setSessionStatusCallback(instance);
	}

	public static void openSession() {
		Session session = Session.openActiveSession(SSActivity.instance, false,
				instance);
		
		if (session == null) {
			F.debug(TAG, "openActiveSession returned null");
		} else {
			F.debug(TAG, "openActiveSession() == SUCCESS");
		}
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		F.debug(TAG, String.format("call(%s, %s, %s)", session, state, exception));
		// session is dereferenced here, so the callback relies on the SDK passing a non-null
		// session.
		F.debug(TAG, String.format("%s", session.getExpirationDate()));

		Request req;
		if (state.isOpened()) {
			F.debug(TAG, "state.isOpened()");
			// The profile is only fetched when no id is cached; an id restored by init skips this
			// request.
			if (facebookId == null || facebookId.length() == 0) {
				// Request user data
				req = Request.newMeRequest(session,
						new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								if (user != null) {
									F.debug(TAG, "user is " + user);
									// The previously stored id is read before it is overwritten,
									// so a change of account can be detected below.
									String oldFacebookId = SSActivity.dcm.getGameStateProperty(FacebookManager.PROPERTY_FACEBOOK_ID_KEY, "");
									if (oldFacebookId == null) {
										oldFacebookId = "";
									}

									facebookId = user.getId();
									facebookName = user.getName();

									SSActivity.dcm.setGameStateProperty(FacebookManager.PROPERTY_FACEBOOK_ID_KEY, facebookId);
									SSActivity.dcm.setGameStateProperty(FacebookManager.PROPERTY_FACEBOOK_NAME_KEY, facebookName);

									String newFacebookId = facebookId;
									if (newFacebookId == null) {
										newFacebookId = "";
									}

									// FacebookStatus opens only when the account differs from the
									// stored one and loading has finished; the same account
									// logging in again shows nothing.
									if (!oldFacebookId.equals(newFacebookId)) {
										if(SSActivity.isLoadingCompleted()){
											FacebookStatus.open();
										}
									}
									ApiManager.setFacebookId(
											SSActivity.instance, user.getId());
								}
							}
						});
				req.executeAsync();
			}
			
			// An open session clears the failure count, so the next login button uses SSO again.
			loginFailures = 0;
			
			// Close the popup, if it's open.
			if (FacebookLoginPopup.isOpen()) {
				FacebookLoginPopup.close();
			}

			// Get the list of my friends
			new Request(session, "/me/friends", null, HttpMethod.GET,
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (response == null || response.getGraphObject() == null) {
								return;
							}
							List<String> ids = new ArrayList<String>();
							ArrayList<Friend> invites = new ArrayList<FacebookManager.Friend>();
							// The friend list is rebuilt from scratch on each response. Only ids
							// the server knows a level of count as friends.
							friends = new ArrayList<FacebookManager.Friend>();

							JSONObject json = response.getGraphObject().getInnerJSONObject();
							try {
								JSONArray array = json.getJSONArray("data");
								// Entries missing id or name are skipped; a JSON error ends the
								// loop but keeps the entries parsed so far.
								for (int i = 0; i < array.length(); i++) {
									JSONObject rec = array.getJSONObject(i);
									if (rec.has("id") && rec.has("name")) {
										String id = rec.getString("id");
										String name = rec.getString("name");
										ids.add(id);

										invites.add(new Friend(id, name));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							F.debug(TAG, String.format(
									"Got %d friends...", ids.size()));

							instance.levelMap = ApiManager.checkFriends(SSActivity.instance, facebookId, ids);
							// Iterates over a copy because matched friends are removed from
							// invites during the loop, leaving invites with ids the server did not
							// return.
							for (Friend friend : new ArrayList<Friend>(invites)) {
								if (instance.levelMap.containsKey(friend.id)) {
									friends.add(friend);
									invites.remove(friend);
								}
							}
							
							// The notification fires only when the count grows past the stored
							// one; stored 4 and now 5 notifies, while now 3 just saves 3.
							int friendAmount = friends.size();
							int oldFriendAmount = F.toInt(SSActivity.dcm.getGameStateProperty(FacebookManager.PROPERTY_FRIENDS_COUNT), 0);
							
							if(friendAmount>oldFriendAmount) addNewFriendNotification();
							SSActivity.dcm.setGameStateProperty(FacebookManager.PROPERTY_FRIENDS_COUNT, friendAmount);

							// Builds the text init parses; for example, entries a=3 and b=7 become
							// "a=3,b=7", in HashMap iteration order.
							String levelMapCache = "";
							for (Map.Entry<String, Integer> entry : instance.levelMap.entrySet()) {
								if (levelMapCache.length() > 0) {
									levelMapCache += ",";
								}
								levelMapCache += String.format("%s=%d", entry.getKey(), entry.getValue());
							}
							
							SSActivity.dcm.setGameStateProperty(FacebookManager.PROPERTY_LEVEL_MAP, levelMapCache);
						}
					}).executeAsync();
		} else {
			// Any state that is not open counts as a failure and triggers signOut.
			loginFailures++;
			F.debug(TAG, "!state.isOpened()");
			signOut();
		}
		
		// Runs in both branches, but the friend request is asynchronous, so here the icons reflect
		// the state before the new friend list arrives.
		if(NewSocialOptions.isOpen()){
			NewSocialOptions.updateNotificationIcons();
		}
	}

	/**
	 * Holds a friend's id and display name; friendComparator calls compareTo on name, so name must
	 * be non-null when sorting.
	 */
	public static class Friend {
		public String name;
		public String id;

		public Friend(GraphUser user) {
			name = user.getName();
			id = user.getId();
		}

		public Friend(String id, String name) {
			this.name = name;
			this.id = id;
		}
	}

	/**
	 * Forwards activity results to the active session, which must exist when this is called.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Session session = Session.getActiveSession();
		session.onActivityResult(SSActivity.instance, requestCode, resultCode,
				data);
	}

	/**
	 * The flag is stored as 1 or 0 by the methods below, and any positive value counts as active.
	 */
	public static boolean isNewFriendNotificationActive() {
		int iNewFriendAdded = F.toInt(SSActivity.dcm
				.getGameStateProperty(FacebookManager.PROPERTY_NEW_FRIENDS), 0);
		return (iNewFriendAdded > 0);
	}

	public static void hideNewFriendNotification() {
		SSActivity.dcm.setGameStateProperty(
				FacebookManager.PROPERTY_NEW_FRIENDS, 0);
	}
	
	/**
	 * The flag is set before the HUD and social icons refresh, so they read the new value.
	 */
	public static void addNewFriendNotification() {
		SSActivity.dcm.setGameStateProperty(
				FacebookManager.PROPERTY_NEW_FRIENDS, 1);
		SSActivity.hud.checkSocial();
		NewSocialOptions.updateNotificationIcons();
	}

	/**
	 * Shows the SDK requests dialog for the active session and reports the outcome only by toast;
	 * a completion without a "request" value is treated as cancelled.
	 */
	public static void requestFriends() {
		Bundle params = new Bundle();
		params.putString("message", "Play this game with me!");

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
				SSActivity.instance, Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								Toast.makeText(SSActivity.instance
										.getApplicationContext(),
										"Request cancelled", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(SSActivity.instance
										.getApplicationContext(),
										"Network Error", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							final String requestId = values
									.getString("request");
							if (requestId != null) {
								Toast.makeText(SSActivity.instance
										.getApplicationContext(),
										"Request sent", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(SSActivity.instance
										.getApplicationContext(),
										"Request cancelled", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}).build();
		requestsDialog.show();
	}

	/**
	 * Returns null when init has not created instance or when the id has no cached level.
	 */
	public static Integer getLevel(String id) {
		return instance == null ? null : instance.levelMap.get(id);
	}

	/**
	 * Replaces blocked with a fresh set built from the comma-separated property, trimming pieces
	 * and dropping empty ones; a missing or blank property leaves the set empty.
	 */
	protected static void loadBlocked() {
		instance.blocked = new HashSet<String>();

		String blockedStr = SSActivity.dcm.getGameStateProperty(
				FacebookManager.PROPERTY_BLOCK_LIST, null);
		if (blockedStr == null || blockedStr.trim().length() == 0) {
			return;
		}

		String parts[] = blockedStr.split(",");
		for (String part : parts) {
			part = part.trim();
			if (part.length() > 0) {
				instance.blocked.add(part);
			}
		}
	}

	/**
	 * Turns the set's toString, such as "[a, b]", into "a,b" by cutting the brackets and removing
	 * whitespace, the format loadBlocked and isBlocked split.
	 */
	protected static void saveBlocked() {
		String blockedStr = instance.blocked.toString();
		int idx1 = blockedStr.indexOf('[');
		if (idx1 >= 0) {
			blockedStr = blockedStr.substring(idx1 + 1);
		}
		int idx2 = blockedStr.lastIndexOf(']');
		if (idx2 >= 0) {
			blockedStr = blockedStr.substring(0, idx2);
		}
		blockedStr = blockedStr.replaceAll("\\s+", "");
		SSActivity.dcm.setGameStateProperty(
				FacebookManager.PROPERTY_BLOCK_LIST, blockedStr);
	}

	public static void block(String id) {
		if (instance.blocked == null) {
			loadBlocked();
		}

		// Saves and tracks the event only when the id was not already blocked.
		boolean bChanged = instance.blocked.add(id);
		if (bChanged) {
			FacebookManager.saveBlocked();
			SSActivity.trackSocialEvent("Block friend");
		}
	}

	public static void unBlock(String id) {
		if (instance.blocked == null) {
			loadBlocked();
		}

		// Saves and tracks the event only when the id was actually in the set.
		boolean bChanged = instance.blocked.remove(id);
		if (bChanged) {
			FacebookManager.saveBlocked();
			SSActivity.trackSocialEvent("Unblock friend");
		}
	}

	/**
	 * Without instance, this checks the stored property directly; with one, it uses the lazily
	 * loaded set. For example, the property "a, b" becomes "a,b" and matches "b".
	 */
	public static Boolean isBlocked(String id) {
		Boolean resultBool;
		if (instance == null) {
			if (SSActivity.dcm == null) {
				F.debug("GameActivity.dcm == null");
			}

			String blockedStr = SSActivity.dcm.getGameStateProperty(
					FacebookManager.PROPERTY_BLOCK_LIST, null);

			if (blockedStr == null) {
				resultBool = false;
			} else {
				resultBool = Arrays.asList(blockedStr.replace(" ", "").split(",")).contains(id);
			}

		} else {
			if (instance.blocked == null) {
				loadBlocked();
			}

			resultBool = instance.blocked.contains(id);
		}

		return resultBool;

	}

	/**
	 * Listener for dialogs that use this instance; it only logs the outcome, because
	 * requestFriends supplies its own listener.
	 */
	@Override
	public void onComplete(Bundle values, FacebookException error) {
		if (error != null) {
			Log.w(TAG, "onComplete with problem", error);
		} else {
			F.debug(TAG, "onComplete no problem " + values);
		}
	}
	
	/**
	 * Clears id and name in memory and in the properties, closes all windows and reopens
	 * FacebookStatus.
	 */
	private static void signOut(){
		facebookId = null;
		facebookName = null;
		SSActivity.dcm.setGameStateProperty(
				FacebookManager.PROPERTY_FACEBOOK_ID_KEY, "");
		SSActivity.dcm.setGameStateProperty(
				FacebookManager.PROPERTY_FACEBOOK_NAME_KEY, "");
		WindowManager.closeAll();
		FacebookStatus.open();
	}

	/**
	 * Falls back to the stored property when init has not run or the static id is null or blank;
	 * after signOut that property is empty as well.
	 */
	public static String getFacebookId() {
		return instance==null || (facebookId==null || facebookId.trim().equals("")) ? 
				SSActivity.dcm.getGameStateProperty(FacebookManager.PROPERTY_FACEBOOK_ID_KEY, "") : facebookId;
	}

	public static String getFacebookName() {
		return instance==null || (facebookName==null || facebookName.trim().equals("")) ? 
				SSActivity.dcm.getGameStateProperty(FacebookManager.PROPERTY_FACEBOOK_NAME_KEY, "") : facebookName;
	}
}
