/*
 * Starts the Fyber SDK for the current user and preloads one offer wall intent, which
 * showOfferwall later launches. init does nothing when the app id or token is null or blank.
 * Otherwise it builds the user id, starts the SDK, requests the offer wall asynchronously and sets
 * the app's own strings for the SDK's dialogs. The intent is kept in a static field that
 * onAdAvailable fills, so showOfferwall returns false until an offer wall has been delivered.
 */
package managers;

import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.Fyber.Settings;
import com.fyber.Fyber.Settings.UIStringIdentifier;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.sparklingsociety.sslib.R;

import common.F;

import engine.SSActivity;

public class FyberManager {
	
	/**
	 * Request code passed to startActivityForResult when the offer wall is launched.
	 */
	public static final int OFFERWALL_REQUEST_CODE = 8420874;
	/**
	 * Null until the requester reports an available ad; set back to null if init throws.
	 */
	static Intent offerWallIntent;
	
	public static void init(String appID, String security_token){
		// Blank or missing credentials skip setup entirely, leaving offerWallIntent unset.
		if(appID==null || security_token==null || appID.trim().equals("") || security_token.trim().equals("")){
			
		}else{
			try {
				String spUserId = SSActivity.game.getUserKey();
				Integer userid = SSActivity.game.getNumericUserId();
				// A numeric user id, when present, replaces the user key, written as "id:" plus
				// the number; 42 gives "id:42".
				if(userid!=null)		spUserId = "id:" + userid;
				Settings settings = Fyber.with(appID, SSActivity.instance).withUserId(spUserId).withSecurityToken(security_token).start();
				RequestCallback requestCallback = new RequestCallback() {
					public void onRequestError(final RequestError requestError) {
						F.debug("Fybermanager", "Something went wrong with the request: " + requestError.getDescription());
					}
					public void onAdAvailable(final Intent intent) {
						F.debug("Fybermanager", "Offers are available");
						offerWallIntent = intent;
					}
					public void onAdNotAvailable(final AdFormat adFormat) {
						F.debug("Fybermanager", "No ad available");
					}
				};
				// The request completes asynchronously, so offerWallIntent is still null when init
				// returns.
				OfferWallRequester.create(requestCallback).closeOnRedirect(true).request(SSActivity.instance);
				
				// Replaces the SDK's dialog and loading texts with app string resources; several
				// identifiers share the same resource.
				settings.setCustomUIString(UIStringIdentifier.DISMISS_ERROR_DIALOG, SSActivity.instance.getResources().getString(R.string.cancel));
				settings.setCustomUIString(UIStringIdentifier.ERROR_DIALOG_TITLE, SSActivity.instance.getResources().getString(R.string.social_code_error));
				settings.setCustomUIString(UIStringIdentifier.ERROR_LOADING_OFFERWALL, SSActivity.instance.getResources().getString(R.string.register_error));
				settings.setCustomUIString(UIStringIdentifier.ERROR_LOADING_OFFERWALL_NO_INTERNET_CONNECTION, SSActivity.instance.getResources().getString(R.string.no_internet_connection));
				settings.setCustomUIString(UIStringIdentifier.ERROR_PLAY_STORE_UNAVAILABLE, SSActivity.instance.getResources().getString(R.string.register_error));
				settings.setCustomUIString(UIStringIdentifier.GENERIC_ERROR, SSActivity.instance.getResources().getString(R.string.social_code_error));
				settings.setCustomUIString(UIStringIdentifier.LOADING_INTERSTITIAL, SSActivity.instance.getResources().getString(R.string.social_loading));
				settings.setCustomUIString(UIStringIdentifier.LOADING_OFFERWALL, SSActivity.instance.getResources().getString(R.string.social_loading));
			} catch (Exception e) {
				Log.e("FyberManager", String.valueOf(e));
				offerWallIntent = null;
			}

		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Returns true only when a preloaded intent exists and starting the activity does not throw;
	 * nothing here clears the intent, so later calls reuse it.
	 */
	public static boolean showOfferwall() {
		if(offerWallIntent==null){
			return false;
		}
		try {
			SSActivity.instance.startActivityForResult(offerWallIntent, OFFERWALL_REQUEST_CODE);
		} catch (Exception e) {
			Log.e("FyberManager", String.valueOf(e));
			return false;
		}
		return true;
	}
}
