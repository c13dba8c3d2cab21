/*
 * Wraps the AdColony SDK for a single rewarded video zone. init configures the SDK and registers
 * two listeners: one records zone availability and notifies the game, the other hands out the
 * reward once a video has played to its end. Until init succeeds, showAdColonyVideoAd just returns
 * false. The two activity methods pass pause and resume on to the SDK.
 */
package managers;


import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

import common.F;

import engine.SSActivity;

/**
 * All state is static and covers a single zone. Callbacks assume SSActivity.game is set.
 */
public class AdColonyManager {
    
    private static AdColonyVideoAd video;
    static boolean initComplete;
    private static boolean isAvailable;
    private static String zoneId;
    private static Runnable callback;

    /**
     * Needs all of these: init finished, the latest availability callback said true, the video
     * object exists, a zone is set, and the SDK reports that zone as "active" in any letter case.
     * Before the first availability callback, isAvailable is false, so this returns false.
     */
    public static boolean isVideoAvailable () {
            return initComplete && isAvailable && video != null && zoneId != null 
                    && AdColony.statusForZone(zoneId).equalsIgnoreCase("active");
    }

    /**
     * The callback is stored only when a video is actually shown; the return value tells the
     * caller whether that happened.
     */
    public static boolean showAdColonyVideoAd(Runnable callback) {
        boolean available = isVideoAvailable();
        if (available) {
            AdColonyManager.callback = callback;
            video.show();
        }
        return available;
    }
    
    public static void init(String appId, String zoneId) {
        // Stored even when init returns early, but initComplete then stays false, so
        // isVideoAvailable still reports false.
        AdColonyManager.zoneId = zoneId;
        if (appId == null || appId.trim().equals("") || zoneId == null || zoneId.trim().equals("")) {
            return;
        }
        AdColony.configure(SSActivity.instance, "version:" + SSActivity.getVersion() + ",store:google", appId, zoneId);
        video = new AdColonyVideoAd(zoneId);
        video.withListener(new AdColonyAdListener() {
            @Override public void onAdColonyAdStarted(AdColonyAd ad) {}

            @Override
            public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
                // Once the video has played to its end, hand the pending callback to the game,
                // otherwise report the video as watched. A video that didn't play rewards nothing.
                if (ad.shown() && !ad.skipped()) {
                    if (AdColonyManager.callback != null) {
                        SSActivity.game.addTask(AdColonyManager.callback);
                    }
                    else {
                        SSActivity.game.videoAdWatched();
                    }
                }
                // Cleared in every case, so a skipped video drops its callback and the next show
                // starts fresh.
                AdColonyManager.callback = null;
            }
        });
        // Set before the availability listener is registered, so isVideoAvailable can turn true
        // from the first availability callback onward.
        initComplete = true;
        AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
            @Override
            public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
                AdColonyManager.isAvailable = available;
                F.debug("** AdColony video is " + (!isAvailable ? "NOT" : "") + "available");
                SSActivity.game.onVideoAvailabilityChanged();
            }

        });
    }
        
    /**
     * Must be called from the activity's pause and resume so the SDK follows the activity
     * lifecycle.
     */
    public static void onActivityPause() {
        AdColony.pause();
    }
    
    public static void onActivityResume() {
         AdColony.resume(SSActivity.instance);
    }
}
