/*
 * Wraps the Tapjoy SDK for offerwall and interstitial content. init requests a connection with the
 * given id and key, plus a segmentation flag marking paying users, and only the success callback
 * stores the connect instance, sets the user id and preloads all four interstitial events. Every
 * public method checks that instance first, so calls made before a successful connect do nothing
 * or return false. Four static TJEvent fields, one per AdManager.InterstitialType, hold the
 * preloaded content, and showing one type replaces its event with a freshly sending one. A single
 * shared callback pauses sound while content is on screen, then resumes it and notifies AdManager
 * when the content closes.
 */
package managers;

import android.util.Log;

import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyLog;

import common.F;

import engine.SSActivity;

import java.util.Hashtable;

public class TapJoyManager {
	final private static String TAG = "TapJoyManager";

	/**
	 * Assigned only in connectSuccess, so null means no successful connect yet.
	 */
	private static TapjoyConnect instance = null;
	/**
	 * The four event fields stay null until initInterstitial first runs after a successful
	 * connect.
	 */
	private static TJEvent interstitialInGame;
	private static TJEvent interstitialLoadingscreen;
	private static TJEvent interstitialLevelUp;
	private static TJEvent interstitialCancelPurchase;

	private static boolean DEBUGMODE = true;
	/**
	 * True only when connected and ApiManager returns a currency id that is not blank, so "   "
	 * gives false.
	 */
	public static boolean isOfferwallEnabled() {
		boolean result = false;
		if (instance != null) {
			String currencyID = ApiManager.getTapjoyCurrencyId(SSActivity.instance);
			if (currencyID != null && !currencyID.trim().equals("")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns true as soon as the request is issued; it does not report whether the offerwall
	 * actually opened.
	 */
	public static boolean showOfferwall() {
		boolean result = false;
		if(instance != null) {
			// The user id is refreshed before each show, so offers are tied to the game's current
			// user.
			checkUserId();
			instance.showOffersWithCurrencyID(ApiManager.getTapjoyCurrencyId(SSActivity.instance), false);
			result = true;
		}
		return result;
	}

	/**
	 * False for any type not matched below and for every type before a successful connect.
	 */
	public static boolean isIncentivisedInterstitialAvailable(AdManager.InterstitialType type) {
		boolean result = false;
		if(instance != null) {
			if(type == AdManager.InterstitialType.CANCEL_PURCHASE) {
				result = interstitialCancelPurchase.isContentReady();
			} else if(type == AdManager.InterstitialType.INGAME) {
				result = interstitialInGame.isContentReady();
			} else if(type == AdManager.InterstitialType.LEVELUP) {
				result = interstitialLevelUp.isContentReady();
			} else if(type == AdManager.InterstitialType.LOADINGSCREEN) {
				result = interstitialLoadingscreen.isContentReady();
			}
		}
		return result;
	}

	/**
	 * Shared by all four events. Because auto-present is turned off in initInterstitial, content
	 * only reaches the screen through showIncentivisedInterstitial.
	 */
	private static final TJEventCallback callback = new TJEventCallback() {
		@Override
		public void sendEventCompleted(TJEvent event, boolean contentAvailable) {
			F.debug(TAG, "Tapjoy event send completed");
		}

		@Override
		public void sendEventFail(TJEvent event, TJError error) {
			F.debug(TAG, "There was a problem sending the event" + error.code + ": " + error.message);
		}

		@Override
		public void contentDidShow(TJEvent event) {
			F.debug(TAG, "Tapjoy event content did show");
			// Sound stays paused while the content is visible and resumes in contentDidDisappear.
			SoundManager.pause();
		}

		@Override
		public void contentDidDisappear(TJEvent event) {
			F.debug(TAG, "Tapjoy event content did disappear");
			SoundManager.resume();
			// Lets AdManager react once an interstitial has been closed.
			AdManager.onInterstitialClose();
		}

    @Override
    public void didRequestAction(TJEvent event, TJEventRequest request) {
        F.debug(TAG, "Developer should initiate action of type " + request.type + " with identifier " + request.identifier + " " + request.quantity);
    }

    @Override
    public void contentIsReady(TJEvent event, int offerCount) {
        F.debug(TAG,"contentIsReady");
    }
    };

  /**
   * Only the branch matching the given type can fire. Its content is shown only when already
   * preloaded, so a not-ready type shows nothing.
   */
  public static void showIncentivisedInterstitial(AdManager.InterstitialType type) {
		if(instance != null) {
			checkUserId();
			if(type == AdManager.InterstitialType.CANCEL_PURCHASE && interstitialCancelPurchase.isContentReady()) {
				interstitialCancelPurchase.showContent();
			}
			if(type == AdManager.InterstitialType.INGAME && interstitialInGame.isContentReady()) {
				interstitialInGame.showContent();
			}
			if(type == AdManager.InterstitialType.LEVELUP && interstitialLevelUp.isContentReady()) {
				interstitialLevelUp.showContent();
			}
			if(type == AdManager.InterstitialType.LOADINGSCREEN && interstitialLoadingscreen.isContentReady()) {
				interstitialLoadingscreen.showContent();
			}
			// Runs whether or not anything was shown, replacing this type's event with a new one
			// that starts preloading again.
			initInterstitial(type);
		}
	}

	public static void init(String id, String key) {
		// A blank id or key leaves Tapjoy off, so instance stays null and every other method does
		// nothing.
		if(id == null || id.trim().equals("") || key == null || key.trim().equals("")) {
			return;
		}
		TapjoyLog.enableLogging(DEBUGMODE);
		// Skips the request once connected. A second init before connectSuccess has run still
		// sends another request, because instance is still null then.
		if(instance == null) {
			Hashtable<String, Object> segments = new Hashtable<String, Object>();
			// Sends whether the user has paid as a segmentation parameter under the key the SDK
			// reads from the flags table.
			segments.put("iap", ApiManager.isPayingUser());
			Hashtable<String, Object> flags = new Hashtable<String, Object>();
			flags.put("segmentation_params", segments);
		    TapjoyConnect.enableLogging(DEBUGMODE);
		    TapjoyConnect.requestTapjoyConnect(SSActivity.instance, id, key, flags, new TapjoyConnectNotifier(){
		        @Override
		        public void connectFail() {
		            Log.i(TAG,"The connect call failed");
		            return;
		        }
		        @Override
		        public void connectSuccess() {
		            // instance must be set first, since checkUserId and initInterstitial both
		            // return early while it is null.
		            instance = TapjoyConnect.getTapjoyConnectInstance();
		            checkUserId();
		            initInterstitial(null);
		            Log.i(TAG,"The Connect call succeeded ");
		        }
		    });
		}
	}

	/**
	 * Prefers the numeric id with an "id:" prefix, so user 42 becomes "id:42"; without one, the
	 * game's user key is sent as is.
	 */
	private static void checkUserId() {
		if(instance == null) {
			return;
		}
		String tjUserId = SSActivity.game.getUserKey();
		Integer userid = SSActivity.game.getNumericUserId();
		if(userid != null) {
			tjUserId = "id:"+userid;
		}
		instance.setUserID(tjUserId);
	}

	/**
	 * A null type loads all four events, as on connect. A specific type reloads only that one.
	 */
	private static void initInterstitial(AdManager.InterstitialType type) {
		if(instance == null) {
			return;
		}
		if(type == null || type == AdManager.InterstitialType.INGAME) {
			interstitialInGame = new TJEvent(SSActivity.instance, "ingame", callback);
			// Content is preloaded but not shown on arrival; showContent is called later, only
			// when the game asks.
			interstitialInGame.enableAutoPresent(false);
			interstitialInGame.enablePreload(true);
			interstitialInGame.send();
		}

		if(type == null || type == AdManager.InterstitialType.LOADINGSCREEN) {
			interstitialLoadingscreen = new TJEvent(SSActivity.instance, "loadingscreen", callback);
			interstitialLoadingscreen.enableAutoPresent(false);
			interstitialLoadingscreen.enablePreload(true);
			interstitialLoadingscreen.send();
		}

		if(type == null || type == AdManager.InterstitialType.CANCEL_PURCHASE) {
			interstitialCancelPurchase = new TJEvent(SSActivity.instance, "cancel_purchase", callback);
			interstitialCancelPurchase.enableAutoPresent(false);
			interstitialCancelPurchase.enablePreload(true);
			interstitialCancelPurchase.send();
		}

		if(type == null || type == AdManager.InterstitialType.LEVELUP) {
			interstitialLevelUp = new TJEvent(SSActivity.instance, "level_up", callback);
			interstitialLevelUp.enableAutoPresent(false);
			interstitialLevelUp.enablePreload(true);
			interstitialLevelUp.send();
		}
	}

	// Tapjoy Pay-Per-Action
	public static void PPAcomplete(String PPAId) {
		if(instance == null) {
			return;
		}
		// Reports the named pay-per-action as completed to Tapjoy.
		instance.actionComplete(PPAId);
		F.debug("TapJoy","PPAcomplete: "+PPAId);
	}

	public static void onActivityDestroy() {
		if(instance == null) {
			return;
		}
		// Tells Tapjoy the session is ending; nothing is sent if the connect never succeeded.
		instance.sendShutDownEvent();
	}

	public static void onActivityPause() {
		if(instance == null) {
			return;
		}
		// Forwards the activity pause to Tapjoy when connected.
		instance.appPause();
	}
}
