package managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sparklingsociety.sslib.R;

import common.F;
import common.SequenceGenerator;

import engine.MetaData;
import engine.SSActivity;

import gui.SparkSocPromo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** Deals with adv */
@SuppressLint("DefaultLocale")
public class AdManager {
    /**
     * Offerwall networks this manager can pick from. getOfferwall only returns one that is also in
     * availableOfferwalls.
     */
    public enum Offerwall{
    	TAPJOY, SPONSORPAY
    }
    
    public enum VideoProvider{
    	ADCOLONY, VUNGLE
    }
	
    public enum InterstitialType{
		LOADINGSCREEN, LEVELUP, INGAME, CANCEL_PURCHASE
	}
    
    /**
     * Process-wide counters, reset only when the process restarts. INTERSTITIALS_SHOWN counts ad
     * network interstitials against the per-session cap. LAST_INGAME_INTERSTITIAL holds seconds
     * since start of game, with 0 meaning none shown yet.
     */
    private static long INTERSTITIALS_SHOWN = 0L;
    private static long LAST_INGAME_INTERSTITIAL = 0L;

    // Ad view
    private static AdView ADMOB_ADVIEW;
    
    // Available offerwall
    private static ArrayList<Offerwall> availableOfferwalls;
    
    // Available video providers
    private static ArrayList<VideoProvider> availableVideoProviders;
   
    
    /** ----------------------------------------------------------------------------------------------
	 * Initialize AdManager
	 * ---------------------------------------------------------------------------------------------- */
    public static void init(){
    	// The lists are assigned on a background task, so they stay null until it runs. Every
    	// reader checks for null first, and the lists start empty. The networks set up before
    	// this call are registered after it, on the main thread, behind their own set-up callbacks.
    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Init Ad Manager
		    	Log.d("AdManager", "init()");
		    		    	
		    	// Init available offerwall list
		    	availableOfferwalls = new ArrayList<AdManager.Offerwall>();
		    	
				// Init video providers
				availableVideoProviders = new ArrayList<AdManager.VideoProvider>();
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (AdColonyManager.initComplete) availableVideoProviders.add(VideoProvider.ADCOLONY);
				if (VungleManager.initComplete) availableVideoProviders.add(VideoProvider.VUNGLE);
				if (TapJoyManager.isOfferwallEnabled()) availableOfferwalls.add(Offerwall.TAPJOY);
				if (FyberManager.offerWallIntent != null) availableOfferwalls.add(Offerwall.SPONSORPAY);
				SSActivity.game.onVideoAvailabilityChanged();
			}
		};
		F.execute(task);
	}
    
    /**
     * Promotes one of our own apps on the loading screen. Users below level 10 never see it, and
     * about half of the remaining calls return without showing anything.
     */
    public static void addSparkSocBanner(final Context c, final RelativeLayout sparksocbanner){
    	// Don't show SparkSoc advertisements to new users
		    	
    	if(SSActivity.game != null && SSActivity.game.getUserLevel() < 10)
    		return; 
    	    	
        // Should we try to show a sparksoc banner?
    	if(F.getRandom(0, 100) < 50)
    		return;
    	               
        // Should we wait till loading is finished?
    	if(!SparkSocAppManager.isDataLoaded()){
            Thread t = new Thread(){
            	public void run() {	
            		while(!SparkSocAppManager.isDataLoaded()){
            			try {
							sleep(200);
							F.debug("sleep");
						} catch (InterruptedException e) {}  
            		}
            		SSActivity.executeOnUiThread(new Runnable() {
            			public void run() {
            				addSparkSocBanner(c, sparksocbanner);
            			}
            		});
            	}            	
            };
            // start() polls on a thread of its own, every 200 ms, until the data is loaded, and
            // then comes back here on the UI thread.
            t.start();
            return;
        }
    	
        // Start adding the banner
    	if(sparksocbanner != null){
    		// Get app
            final SparkSocAppManager.SparkSocApp app = SparkSocAppManager.getLoadingScreenApp();
                    	
    		// Clears earlier views so repeated calls replace the banner instead of stacking it.
    		sparksocbanner.removeAllViews();                
    		
            if (app != null) {                        
                final ImageView view = new ImageView(c);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	app.openInAppStore(SparkSocAppManager.ReferrerSource.LOADINGSCREEN);
                    	SSActivity.trackClickEvent("SparkSoc loadingscreen game promo");
                    }
                });
                                
                // The image is fetched off the UI thread; the banner is added on it once the
                // fetch has ended.
                F.execute(new AsyncTask<Void, Void, Void>() {
                    private Bitmap bmp;

                    protected Void doInBackground(Void... params) {
                        try (InputStream in = new URL(app.getLargeImageUrl()).openStream()) {
                        	bmp = BitmapFactory.decodeStream(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        try {
                        	// If the stream can't be read or decoded, bmp is null and the size math
                        	// below throws. The catch then leaves the banner without an image.
                        	view.setImageBitmap(bmp);
                        	
                        	// The banner is a third of the screen height, and its width keeps the
                        	// image's aspect ratio. For example, a 1920 px screen gives a height
                        	// of 640, and a 300x200 image then gets a width of 640 * 300 / 200 =
                        	// 960.
                        	int height =  MetaData.getScreenHeightPixels(SSActivity.instance) / 3;
                        	int width = height * bmp.getWidth() / bmp.getHeight();
                        	        	
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);                            
                            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                            sparksocbanner.addView(view, lp);
                            sparksocbanner.setVisibility(View.VISIBLE);
                            
                            SSActivity.trackWindowEvent(app.getDisplayName() + " banner on loadingscreen");
                            SSActivity.trackPageview("SparkSoc loadingscreen game promo");                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                            		
            }else{
            	// No app to promote, hide the banner
                sparksocbanner.setVisibility(View.GONE);                    
            }        
    	}
    }
    
    public static void addLoadingscreenBanner(Context c, LinearLayout smartbanner){
    }        
    
    
    /** ----------------------------------------------------------------------------------------------
	 * Show different type of adv
	 * ---------------------------------------------------------------------------------------------- */
    public static void showInterstitial(InterstitialType type){
    	// Don't show an interstitial if cancelling an in app purchase
    	if(type == InterstitialType.CANCEL_PURCHASE)
        	return;
    	
    	if(!MetaData.isNetworkAvailable()){
    		return;
    	}
    	
    	if(ApiManager.disableAds()){
    		return;
    	}
    	
    	if(SSActivity.isBeta()){
    		return;
    	}    	
    	    	    
    	// Don't show intersitials if another window is visible
        if(WindowManager.isAnyWindowVisible())
        	return;
        
    	// No interstitials for the first X minutes
        if(SSActivity.game != null && !SSActivity.game.mayShowInterstital())
        	return;
    	
    	// Dont show interstitials while youre on loading screen, except for the start interstitial
        if(SSActivity.isLoadingscreenVisible() && type != InterstitialType.LOADINGSCREEN)
        	return;
            	
    	// Define limit of number of interstitials per session
        int maxInterstitials = F.toInt(SSActivity.dcm.getApiProperty("max_interstitials"), 3);
        // Only ad network interstitials raise this counter, so cross promo interstitials never
        // count toward the cap.
        if(INTERSTITIALS_SHOWN >= maxInterstitials){
        	F.debug("INTERSTITIALS_SHOWN (" + INTERSTITIALS_SHOWN + ") >= maxInterstitials (" + maxInterstitials + ")");
        	return;
        }
    	    	
        // Check if conditions are correct to show adv
    	boolean showInterstitial = false;
    	// Minimum total minutes played before any interstitial. The default of 5 applies unless
    	// the type sets its own value below.
    	int minMinutes = 5;
    	
    	if(type == InterstitialType.LEVELUP){
    		minMinutes = F.toInt(SSActivity.dcm.getApiProperty("level_interstitial_minutes"), 3);
    		
    		int levelsPerInterstitial = F.toInt(SSActivity.dcm.getApiProperty("level_interstitial_amount"), 3);    		
    		int level = SSActivity.game.getUserLevel();
    		// With the default of 3, levels 3, 6, 9 and so on qualify.
    		showInterstitial = (level % levelsPerInterstitial == 0);
    	}else if(type == InterstitialType.INGAME){
    		// Don't show interstitials if another window is visible
    		if(WindowManager.isAnyWindowVisible())
    			return;
    			
    		// Don't show ingame interstitials if the user just started the app
            if(SSActivity.getSecondsSinceStartOfGame() == 0)
            	return;
    		    		            
    		minMinutes = F.toInt(SSActivity.dcm.getApiProperty("ingame_interstitial_minutes"), 5);
            
            int secondsToFirstInterstitial = F.toInt(SSActivity.dcm.getApiProperty("ingame_interstitial_seconds_to_first"), 30);
            int secondsBetweenInterstitials = F.toInt(SSActivity.dcm.getApiProperty("ingame_interstitial_interval"), 180);
                                                
            long secondsInThisSession = SSActivity.getSecondsSinceStartOfGame();    		
    		// The first in-game interstitial may come once 30 seconds of the session have passed,
    		// then at most one every 180 seconds (defaults).
    		showInterstitial = (LAST_INGAME_INTERSTITIAL == 0L && secondsInThisSession >= secondsToFirstInterstitial)
    					    || (LAST_INGAME_INTERSTITIAL > 0L && secondsInThisSession - LAST_INGAME_INTERSTITIAL >= secondsBetweenInterstitials);
    		
    		if(showInterstitial){
    			// The time is recorded before the minutes-played check below. If that check then
    			// vetoes the show, the interval still restarts from now.
    			LAST_INGAME_INTERSTITIAL = SSActivity.getSecondsSinceStartOfGame();
    		}
        }else if(type == InterstitialType.LOADINGSCREEN){
        	minMinutes = F.toInt(SSActivity.dcm.getApiProperty("start_interstitial_minutes"), 5);
            
    		// Show a start interstitial every X sessions
    		int loadingscreensShown = F.toInt(SSActivity.dcm.getGameStateProperty("loadingscreensShown"), 0);
            // The value is clamped to 0..100 so the division below can't divide by zero: 0
            // disables start interstitials. With the default of 25, 100 / 25 = 4 loading screens
            // must pass before one is shown.
            int sessionsPerInterstitial = F.toInt(SSActivity.dcm.getApiProperty("start_interstitial_sessions"), 25);
            sessionsPerInterstitial = Math.max(0, Math.min(100, sessionsPerInterstitial));
            if(sessionsPerInterstitial > 0){
            	showInterstitial = (loadingscreensShown >= 100 / sessionsPerInterstitial);
            }
            
            if(showInterstitial){
            	// The counter restarts after a show and otherwise grows by one. It is stored in
            	// game state, so it carries over between sessions.
            	loadingscreensShown = 0;
            }else{
            	loadingscreensShown++;
            }
            
            SSActivity.dcm.setGameStateProperty("loadingscreensShown", loadingscreensShown);
    	} 
    	
    	// Final gate for every type: even an eligible interstitial waits until the user has played
    	// minPlayed minutes in total.
    	if(showInterstitial && SSActivity.game != null && SSActivity.game.getTotalMinutesPlayed() >= minMinutes){
    		showInterstitial = true;
    	}else{
    		showInterstitial = false;
    	}       	    	    	
    	
    	// Special case for showing an interstitial when canceling in app purchase dialog
    	if(type == InterstitialType.CANCEL_PURCHASE){
			if(LAST_INGAME_INTERSTITIAL == 0L 
				|| SSActivity.getSecondsSinceStartOfGame() - LAST_INGAME_INTERSTITIAL > 60L){
				// Show interstitial
				showInterstitial = true;
				LAST_INGAME_INTERSTITIAL = SSActivity.getSecondsSinceStartOfGame();
			}			
        }
        
        // Show the correct interstitial
        if(showInterstitial){                    	
        	// Only in-game and level-up interstitials may be replaced by a cross promo app.
        	if(type == InterstitialType.INGAME || type == InterstitialType.LEVELUP){
        		// Check for cross promo app
            	SparkSocAppManager.SparkSocApp promoApp = SparkSocAppManager.getPromoApp();
                if(promoApp != null){                	
                	// Lookup of app succeeded	            	
                	int adnetworkPercentage = F.toInt(SSActivity.dcm.getApiProperty("interstitial_adnetwork_percentage"), 75);
                	
            		// Paying users, and otherwise a random share of users, get the cross promo interstitial                	
                	if(ApiManager.isPayingUser() || F.getRandom(0, 100) > adnetworkPercentage){
	    	            try {	                	
	    	            	SparkSocPromo.show(promoApp);
	    	            	SparkSocAppManager.promoAppInterstitialShown(promoApp);	
	    	            	
	    	            	// Cross promo interstitial shown, no more interstitials need to be shown
	    	            	return;
	    	            } catch (Exception e) {
	    	            	e.printStackTrace();
	    	            }	            		
                	}
                }
        	}
            
        	// Only show ad network ads when user is not yet payed
            if(!ApiManager.isPayingUser()){
            	// Show the adnetwork interstitial since the cross promo interstitial did not succeed
            	INTERSTITIALS_SHOWN++;
                String admobProperty = "ADMOB_DEFAULT_INTERSTITIAL";                
                String AD_UNIT_ID = SSActivity.string(admobProperty);

                if(AD_UNIT_ID != null && !AD_UNIT_ID.trim().equals("")){
                    F.debug("AdManager", "*** " + admobProperty + ": " + AD_UNIT_ID);

                    // Create interstitial                    
                    final InterstitialAd interstitial = new InterstitialAd(SSActivity.instance);            
                    interstitial.setPlayStorePurchaseParams(SSActivity.instance, null);
                    interstitial.setAdUnitId(AD_UNIT_ID.trim());

                    // Create ad request.                
                    final AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();

                    // Begin loading your interstitial.
                    SSActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    AdManager.showInterstitial(InterstitialType.CANCEL_PURCHASE);
                                }

                                @Override
                                public void onAdLoaded() {
                                    // Once shown, the listener is replaced so this load callback
                                    // can't run again. The new listener drops itself when the ad
                                    // closes.
                                    interstitial.show();

                                    // Release the listener when the ad is closed
                                    interstitial.setAdListener(new AdListener() {
                                        public void onAdClosed() {
                                            interstitial.setAdListener(null);
                                        }
                                    });
                                }

                            });
                            interstitial.loadAd(adRequest);
                        }
                    });                

                }
            }
        }                        
    }
    
    /**
     * Alternates between "A" and "B" per property name on each call, and the first call picks one
     * at random. A stored value other than A or B (case-insensitive) is returned and stored again
     * unchanged.
     */
    private static String getAorB(String propertyName){
    	// Check if the property is already in database
    	String lastVersionUsed = SSActivity.dcm.getGameStateProperty("admobPropertyLastVersionUsed_" + propertyName);
    	if(lastVersionUsed == null || lastVersionUsed.equals("")){
    		// Start with A or B, depending on random result
    		if(F.getRandom(0, 10) < 5){
    			lastVersionUsed = "A";
    		}else{
    			lastVersionUsed = "B";
    		}
    	}else{    		
    		// Get the last version used from database and switch to the opposite version
    		if(lastVersionUsed.equalsIgnoreCase("A")){
    			lastVersionUsed = "B";
    		}else if(lastVersionUsed.equalsIgnoreCase("B")){
    			lastVersionUsed = "A";
    		}    		
    	}
    	
    	// Store the last version used in database
    	SSActivity.dcm.setGameStateProperty("admobPropertyLastVersionUsed_" + propertyName, lastVersionUsed);
    	
    	// Return the last version used here
    	return lastVersionUsed;
    }
    
    
    /** ----------------------------------------------------------------------------------------------
	 * Video ads
	 * ---------------------------------------------------------------------------------------------- */        
    private static void coolDownVideo(){
		// Timeout on watching videos
    	 long now = F.getYYYYMMDDHHSS();
	    // Read back in isVideoAvailable and compared there through F.getSecondsDiff.
	    SSActivity.dcm.setGameStateProperty("lastVideoWatchedTimeStamp", now);         
	}
    
    /**
     * A video is offered only when more than 30 + cooldown seconds (90 by default) have passed
     * since the last one. A missing or zero timestamp counts as never watched. AdColony is checked
     * first here.
     */
    public static boolean isVideoAvailable(){    	
        if(AdManager.availableVideoProviders != null){                	
            long averagePlayForAdTime = 30L;
            
			// Seconds to wait before new tokens are earned
			long coolDownSecondsBetweenVideos = F.toLong(SSActivity.dcm.getApiProperty("video_rewards_timeout_seconds", "60"), 60);
            
            // Check if last video watched time stamp less than (average video length + coolDownSecondsBetweenVideos) seconds ago
            long now = F.getYYYYMMDDHHSS();
            long lastVideoWatchedTime = F.toLong(SSActivity.dcm.getGameStateProperty("lastVideoWatchedTimeStamp"), 0);
            if(lastVideoWatchedTime <= 0L || F.getSecondsDiff(lastVideoWatchedTime, now) >= averagePlayForAdTime + coolDownSecondsBetweenVideos){
	    		// Check for specified video provider in list
	    		if(AdManager.availableVideoProviders.contains(VideoProvider.ADCOLONY) && AdColonyManager.isVideoAvailable()){
	    			return true;    			
	    		}else if(AdManager.availableVideoProviders.contains(VideoProvider.VUNGLE) && VungleManager.isVideoAvailable()){
	    			return true;
	    		}
            }
        }        

        return false;
    }
    
    /**
     * Tries Vungle first, then AdColony. The cooldown starts only when a show call reports
     * success.
     */
    public static void showVideo(Runnable onComplete){    	
        if(AdManager.availableVideoProviders != null){ 
        	// Check for specified video provider in list
            boolean isVungleVideoAvailable = (AdManager.availableVideoProviders.contains(VideoProvider.VUNGLE) && VungleManager.isVideoAvailable());                
            
            if(isVungleVideoAvailable && VungleManager.showVungleVideoAd(onComplete)){
                // Track in analytics
            	SSActivity.trackWindowEvent("Show Vungle Video");
                SSActivity.trackPageview("Vungle Video");
                
                // Cool down video, user needs to watch a new one before giving new tokens again
                coolDownVideo();
            
            }else if(AdManager.availableVideoProviders.contains(VideoProvider.ADCOLONY) && AdColonyManager.isVideoAvailable() && AdColonyManager.showAdColonyVideoAd(onComplete)){
                // Track in analytics
            	SSActivity.trackWindowEvent("Show AdColony Video");
                SSActivity.trackPageview("AdColony Video");
                
                // Cool down video, user needs to watch a new one before giving new tokens again
                coolDownVideo();
            }
        }
    } 
    
    
    /** ----------------------------------------------------------------------------------------------
	 * Offerwalls
	 * ---------------------------------------------------------------------------------------------- */
    public static boolean isOfferwallEnabled() {
    	return availableOfferwalls != null 
    			&& availableOfferwalls.size() > 0;
	}
    
    /**
     * Returns the first name in the "activeOfferwalls" property, matched case-insensitively, that
     * is also available, so the order of names sets the priority. SponsorPay is skipped while an
     * offerwall sale runs. Returns null when nothing matches.
     */
    public static Offerwall getOfferwall(){
    	Offerwall offerwall = null;
    	if(isOfferwallEnabled()){
    		// Get the active offerwalls
    		String activeOfferwalls = SSActivity.dcm.getApiProperty("activeOfferwalls", null);
    		// A null property falls back to both networks, with TapJoy first.
    		if(activeOfferwalls == null)
        		activeOfferwalls = "TapJoy|SponsorPay";
        	
    		// Avoid ANR
    		SSActivity.keepAlive();
            
    		// Loop through available offerwalls
    		String[] arr = activeOfferwalls.split("\\|");
        	for(String offerwallName : arr){        		
                if (availableOfferwalls.contains(Offerwall.TAPJOY) && offerwallName.toUpperCase().contains("TAPJOY")) {
                    return Offerwall.TAPJOY;

                }else if(!ApiManager.isOfferwallSale() && availableOfferwalls.contains(Offerwall.SPONSORPAY) && offerwallName.toUpperCase().contains("SPONSORPAY")) {
                    return Offerwall.SPONSORPAY;
                }
            }
    	}
    	
    	return offerwall;
    }
    
    public static void showOfferwall(){    	
    	// Closes every game window before the offerwall opens.
    	WindowManager.closeAll();
    	
    	Offerwall offerwall = getOfferwall();
    	if(offerwall == Offerwall.TAPJOY){
    		SSActivity.trackWindowEvent("Tapjoy Offerwall");
	    	SSActivity.trackPageview("Tapjoy Offerwall");
    		TapJoyManager.showOfferwall();
    	}else if(offerwall == Offerwall.SPONSORPAY){
    		SSActivity.trackWindowEvent("SponsorPay Offerwall");
	    	SSActivity.trackPageview("SponsorPay Offerwall");
    		FyberManager.showOfferwall();
    	}
    }       
    
    public static int getOfferwallImageResourceId(){
    	Offerwall offerwall = getOfferwall();
    	if(offerwall == Offerwall.SPONSORPAY){
    		return R.drawable.icon_offerwall_sponsorpay;
    	}else if(offerwall == Offerwall.TAPJOY){
    		return R.drawable.icon_offerwall_tapjoy;
    	}else{
    		// A transparent image is used when no offerwall is available.
    		return R.drawable.transparent;
    	}
    }
    

    /** ----------------------------------------------------------------------------------------------
	 * Global events
	 * ---------------------------------------------------------------------------------------------- */
    public static void onInterstitialClose(){
    	// Restarts the in-game interval from the moment an interstitial closes.
    	LAST_INGAME_INTERSTITIAL = SSActivity.getSecondsSinceStartOfGame();
    }
    
    public static void onActivityPause(){
    	// Adcolony
    	AdColonyManager.onActivityPause();  
    	
    	// Vungle
    	VungleManager.onActivityPause();
    	
    	// Tapjoy
    	TapJoyManager.onActivityPause();        
    	
    	// Admob
    	if (ADMOB_ADVIEW != null)
            ADMOB_ADVIEW.pause();
    }
    
    public static void onActivityResume(){
    	// Adcolony
    	AdColonyManager.onActivityResume();
    	
    	// Vungle
    	VungleManager.onActivityResume();
    	
    	// Admob
    	if (ADMOB_ADVIEW != null)
            ADMOB_ADVIEW.resume();
    }
    
    public static void onActivityStop(){
    	// Nothing to be implemented yet
    }
    
    public static void onActivityDestroy(){
    	// Tapjoy
    	TapJoyManager.onActivityDestroy();       	
    	
    	// Admob
        if (ADMOB_ADVIEW != null)
            ADMOB_ADVIEW.destroy();
    }
    
    public static void onBackPressed(){
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Fyber
    	FyberManager.onActivityResult(requestCode, resultCode, data);
    }


/** ----------------------------------------------------------------------------------------------
 * Winner algorithm
 * ----------------------------------------------------------------------------------------------- */
public static String getSequenceWinner(String name, ArrayList<String> items){
	// Default weight factor per item is 1
	return getSequenceWinner(name, items, null);
}

/**
 * Each item's weight is stored in game state under the item name itself, and a missing entry
 * defaults to 1. Weights in weightFactors are used by position. Items beyond its end take their
 * weight from the API, falling back to the stored one, and are appended to that list, so the
 * caller's list grows. For example, items [a, b] with weights [2] use 2 for a and look up b. Only
 * API-derived weights can set wfHasChanged. Returns null when items is empty or no weight is above
 * 0.
 */
public static  String getSequenceWinner(String name, ArrayList<String> items, ArrayList<Integer> weightFactors){                
	boolean wfHasChanged = false;
	boolean hasItems = false;
	int index = 0;
	// Create sequence generator object, create unique list of items and their weight factors	
	for(String item : items){
		// Get old weight factor from DB
		int oldWeight = F.toInt(SSActivity.dcm.getGameStateProperty(item), 1);                    
		                    
		// Get the weight factor from the API
		if(weightFactors == null)
			weightFactors = new ArrayList<Integer>();
			
		int currentWeight = oldWeight;
		if(weightFactors.size() == 0 || index >= weightFactors.size()){
			currentWeight = F.toInt(SSActivity.dcm.getApiProperty(item), oldWeight);        

			if(oldWeight != currentWeight)
				wfHasChanged = true;            
				
			weightFactors.add(currentWeight);
		}else{
			currentWeight = weightFactors.get(index);
		}
        
        // Store the new weight factor in the DB
		SSActivity.dcm.setGameStateProperty(item, currentWeight);
            
		// Minimum one should have a weight factor > 0
		if(currentWeight > 0)
			hasItems = true;                    
		
		index++;
	}
	           
	String winner = null;
	if(hasItems){
	    // Generate a sequence
	    SequenceGenerator generator = new SequenceGenerator(name, items, weightFactors, wfHasChanged);
	    winner = generator.getItem();
	}
	
	return winner;
}

}
