/*
 * Sends attribution events and revenue to the Adjust SDK, but only when an app token string is
 * configured. init must run first: it sets a static enabled flag, and each tracking method returns
 * early until it is set. Each named event token is sent at most once per game state, with a
 * per-token flag, and a successful send allows the rate-game dialog. Revenue events carry 70% of
 * the amount and add it to a running total kept in game state.
 */
package managers;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

import common.F;

import engine.SSActivity;

import gui.RateGame;

public class AdjustManager {
	private static boolean enabled = false;
	 
	public static void init(){
		String appToken = SSActivity.string("ADJUST_APP_TOKEN");		
		// A null, empty or whitespace-only token leaves enabled false, so every later tracking
		// call does nothing.
		if(appToken == null || appToken.trim().equals("")){
			return;
		}

		String environment = "production";
		
		// Create adjust config object
		AdjustConfig config = new AdjustConfig(SSActivity.instance, appToken, environment);
		config.setLogLevel(LogLevel.WARN);

		// Initialize Adjust
		Adjust.onCreate(config);
		enabled = true;
	}
	
	private static boolean isEnabled(){
		return enabled;
	}
	
	public static void trackEvents(String[] tokens){
		if(!isEnabled()){
			return;
		}
		
		// Each token goes through trackEvent's own checks, so empty or already-sent tokens are
		// skipped one by one without stopping the rest.
		for(String token : tokens){
			trackEvent(token);
		}
	}
	
	public static void trackRevenue(double euroCents){
		if(!isEnabled() || SSActivity.game == null || SSActivity.dcm == null){
			return;
		}
		
		Integer userId = SSActivity.game.getNumericUserId();
		String userKey = SSActivity.game.getUserKey();
		if(userId == null || userKey == null || userKey.trim().equals("")){
			F.debug(AdjustManager.class.getSimpleName(), "userId or userKey is empty");
			return;			
		}
		
		// Only pass 70% of the revenue
		double revenue = (euroCents * 0.7);
		
		// Sum the currency
		String dbProperty = "adjustTrackingTotalRevenueInEuroCents";
		int totalRevenue = F.toInt(SSActivity.dcm.getGameStateProperty(dbProperty), 0);
		// The cast truncates the sum on every call. For example, 199 cents gives 139.3, and a
		// stored total of 0 becomes 139, so fractions are lost across calls.
		totalRevenue = (int)(totalRevenue + revenue);
		SSActivity.dcm.setGameStateProperty(dbProperty, totalRevenue);		
		
		// Create event
		AdjustEvent event = new AdjustEvent("revenue");
		event.addPartnerParameter("userId", userId + "");
		event.addPartnerParameter("userKey", userKey);
		
		event.addCallbackParameter("userId", userId + "");
		event.addCallbackParameter("userKey", userKey);
		
		// Set revenue
		event.setRevenue(revenue, "EUR");
		
		// Track event
		Adjust.trackEvent(event);
	}
	
	private static void trackEvent(String token){
		if(!isEnabled()){
			return;
		}
		
		// Check if event token is not empty
		if(token == null || token.trim().equals("")){
			F.debug(AdjustManager.class.getSimpleName(), "Empty token");
			return;
		}
		
		// Check if userId and user key are set
		Integer userId = SSActivity.game.getNumericUserId();
		String userKey = SSActivity.game.getUserKey();
		if(userId == null || userKey == null || userKey.trim().equals("")){
			F.debug(AdjustManager.class.getSimpleName(), "userId or userKey is empty");
			return;			
		}
						
		// Track each event only once
		String dbProperty = "adjustEventTracked_" + token;
		int eventTracked = F.toInt(SSActivity.dcm.getGameStateProperty(dbProperty), 0);
		
		// Only a stored value of exactly 1 counts as sent; the flag is written only after
		// Adjust.trackEvent returns.
		if(eventTracked == 1){
			F.debug(AdjustManager.class.getSimpleName(), "Event '" + token + "' already tracked");
			return;
		}
				
		// Create event
		AdjustEvent event = new AdjustEvent(token);
		event.addPartnerParameter("userId", userId + "");
		event.addPartnerParameter("userKey", userKey);
		
		event.addCallbackParameter("userId", userId + "");
		event.addCallbackParameter("userKey", userKey);
		
		// Track event
		Adjust.trackEvent(event);
		
		// Register tracking done
		SSActivity.dcm.setGameStateProperty(dbProperty, 1);
		
		// Allow rate this app dialog
		RateGame.allow();
	}
	
	public static void onActivityPause(){
		Adjust.onPause();
	}
	
	public static void onActivityResume(){
		Adjust.onResume();
	}	
}
