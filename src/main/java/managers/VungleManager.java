/*
 * Plays Vungle video ads under a daily limit stored in the game state. Two game state properties
 * hold the day of the last check and the number of videos started that day, and dateCheck resets
 * the count whenever the day differs, before each read. isVideoAvailable compares that count with
 * a cap from the API properties and asks Vungle whether an ad is playable. showVungleVideoAd
 * counts the view, stores the caller's callback and plays the ad. The listener registered in init
 * then hands that callback to the game once a video completes. init must run first, or no video is
 * ever reported available.
 */
package managers;

import android.os.AsyncTask;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import common.F;

import engine.SSActivity;

public class VungleManager {
    /**
     * Set once the SDK has been initialised with a non-blank publisher id and never cleared
     * afterwards.
     */
    static boolean initComplete = false;

    /**
     * A missing day, read as the default 0, or any stored day other than today resets the count to
     * 0 and stores today.
     */
    private static void dateCheck() {
        // Add check for day change
        long dateToday = F.getYYYYMMDD();
        long dateDb = F.toLong(SSActivity.dcm.getGameStateProperty("todayVungleVideoCheck"), 0);
        if(dateDb == 0L || dateToday != dateDb) {
            F.debug("Vungle dateCheck set 0");
            SSActivity.dcm.setGameStateProperty("todayVungleVideoCheck", dateToday);
            SSActivity.dcm.setGameStateProperty("vungleVideosWatchedToday", 0);
        }
    }

    /**
     * Every read goes through dateCheck, so a count from an earlier day is never returned.
     */
    private static int videosWatchedToday() {
        dateCheck();
        int result = F.toInt(SSActivity.dcm.getGameStateProperty("vungleVideosWatchedToday"), 0);
        F.debug("** vungle videos: " + result);
        return result;
    }

    /**
     * The view is counted when the ad is requested, not when it completes, so a video closed early
     * still uses up the day's cap.
     */
    private static void videoWatched() {
        int videos = videosWatchedToday();
        SSActivity.dcm.setGameStateProperty("vungleVideosWatchedToday", (videos + 1));
        videos = videosWatchedToday();
    }

    public static boolean isVideoAvailable() {
        boolean result = false;
        // Defaults to 2 when the API property is missing. With a cap of 2 and 2 videos already
        // counted, this returns false without asking Vungle.
        int dailyCap = F.toInt(SSActivity.dcm.getApiProperty("vungle_daily_cap"), 2);
        if(videosWatchedToday() >= dailyCap) {
            F.debug("Daily Vungle video limit reached (" + dailyCap + ")");
        } else {
            if(initComplete && VunglePub.getInstance().isAdPlayable()) {
                F.debug("Vungle is available");
            } else {
                F.debug("Vungle not available");
            }
            result = (initComplete && VunglePub.getInstance().isAdPlayable());
        }
        return result;
    }

    private static Runnable callback;
    /**
     * Returns true once the ad is requested; completion arrives later through onVideoView.
     */
    public static boolean showVungleVideoAd(Runnable _callback) {
        boolean result = false;
        if(isVideoAvailable()) {
            callback = _callback;
            videoWatched();
            // The reward follows a view to the end (onVideoView). A later call replaces a
            // pending callback.
            // Ad configuration and playAd run inside doInBackground.
            F.execute(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    AdConfig globalAdConfig = VunglePub.getInstance().getGlobalAdConfig();
                    globalAdConfig.setSoundEnabled(true);
                    globalAdConfig.setOrientation(Orientation.autoRotate);
                    globalAdConfig.setIncentivized(false);
                    globalAdConfig.setBackButtonImmediatelyEnabled(false);
                    VunglePub.getInstance().playAd(globalAdConfig);
                    return null;
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * A blank publisher id leaves initComplete false, so isVideoAvailable always returns false.
     */
    public static void init(String publisherId) {
        if (publisherId == null || publisherId.trim().equals("")) {
            F.debug("*** Vungle.appId empty");
            return;
        }
        VunglePub.getInstance().init(SSActivity.instance, publisherId);
        initComplete = true;
        F.debug("*** Vungle.initComplete");

        VunglePub.getInstance().setEventListeners(new EventListener(){
            @Override
            public void onAdPlayableChanged(boolean isAdPlayable) {
            }

            @Override
            public void onAdEnd(boolean wasSuccessfulView) {
            }

            @Override
            public void onAdStart() {
            }

            // Lets the game refresh any video offer it shows once Vungle reports no ad.
            @Override
            public void onAdUnavailable(String reason) {
                F.debug("** Vungle video is NOT available");
                SSActivity.game.onVideoAvailabilityChanged();
            }

            @Override
            public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
                // A video watched to its end hands the pending callback to the game, otherwise
                // reports the video as watched. One closed early rewards nothing.
                if(isCompletedView) {
                    if(callback != null) {
                        SSActivity.game.addTask(callback);
                    } else {
                        SSActivity.game.videoAdWatched();
                    }
                }
                // Cleared after every view, completed or not, so a stored callback can never fire
                // for a later video.
                callback = null;
            }
        });
    }

    /**
     * Forwards activity lifecycle events to the Vungle SDK.
     */
    public static void onActivityPause() {
        VunglePub.getInstance().onPause();
    }

    public static void onActivityResume() {
        VunglePub.getInstance().onResume();
    }
}
