/*
 * Exercises the game's ad code under Robolectric against a class-wide game server. The server's
 * settings decide whether ads are disabled, whether the user pays and what share of interstitials
 * come from a network. Each test sets these, starts or restarts a city, advances the loop with
 * Play.idle, and reads what the ad library classes recorded: offerwalls shown, interstitials
 * shown, started activities and zone states. Video time stamps in the game state are rewound
 * directly, so cool-downs and limits pass without waiting. Play.continueTheClock runs before every
 * test.
 */
package managers;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.fyber.Fyber;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.sparklingsociety.cigbasis.R;
import com.tapjoy.TapjoyConnect;
import com.vungle.publisher.VunglePub;

import common.F;

import definitions.LevelDefinition;

import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Play;

import gui.OfferwallDialog;
import gui.SaleNotification;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.GameServer;

/** Videos, offerwalls and interstitials through the ad network stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void continueTheClock() {
        Play.continueTheClock();
    }
    /**
     * setSetting values persist until changed, so every test first calls settings() to fix all
     * five.
     */
    private static GameServer server;

    @BeforeClass
    public static void startServer() {
        server = GameServer.start(GameServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }


    /** A city with the server's settings, restarted with the tutorial done and 10 minutes played. */
    private static void startPlayed() {
        // The first start creates the city. The properties edited next take effect at the second
        // start.
        Play.start();
        Play.idle(31);
        WindowManager.closeAll();
        SSActivity.dcm.setGameStateProperty("tutorialReady", 1);
        SSActivity.dcm.setGameStateProperty("totalMinutesPlayed", 10);
        // The daily "more games" window has been seen today, so it does not stand in the way.
        SSActivity.dcm.setGameStateProperty("lastMoreGamesStamp", common.F.getYYYYMMDDHHSS());
        Play.start();
        Play.idle(2);
        WindowManager.closeAll();
    }

    private static View in(int id) {
        ViewGroup layer = Game.instance.getWindowLayer();
        return layer.getChildAt(layer.getChildCount() - 1).findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) in(id)).getText().toString();
    }

    /** The title of the window the first quest of the HUD's strip opens. */
    private static String tapFirstQuest() {
        Play.idle(1);
        Play.tap(((ViewGroup) Play.view(R.id.hud_quests)).getChildAt(0));
        return text(R.id.popup_title);
    }

    /** The loop's level-up window follows. */
    private static void reachLevel(int level) {
        // Setting xp to exactly the level's threshold makes the loop raise the level during the
        // idle.
        SSActivity.dcm.setGameStateProperty("xp", LevelDefinition.getXpNeededForLevel(level));
        Play.idle(2);
    }

    /** No sale, no currency grant. */
    private static void settings(String disableAds, String payingUser, String adNetworkPercentage) {
        server.setSetting("offerwall_sale", "0");
        server.setSetting("add_currency_id", "0");
        server.setSetting("disable_ads", disableAds);
        server.setSetting("paying_user", payingUser);
        server.setSetting("interstitial_adnetwork_percentage", adNetworkPercentage);
    }

    private static Intent nextStarted() {
        return Shadows.shadowOf(Game.instance).getNextStartedActivity();
    }

    /** Moves a stored time stamp the given seconds into the past. */
    private static void rewind(String property, int seconds) {
        // A missing stamp reads as 0, and the result is written back under the same property.
        long stamp = F.toLong(SSActivity.dcm.getGameStateProperty(property), 0);
        SSActivity.dcm.setGameStateProperty(property, F.addSeconds(stamp, -seconds));
    }

    @Test
    public void watchesVideosForGoldWithinTheLimitAndTheCoolDown() {
        settings("1", "0", "100");
        startPlayed();
        // The one-video quantity string is the title the video quest's window shows.
        String watch = Game.instance.getResources().getQuantityString(R.plurals.reward_watch_videos, 1, "1");
        for (int watched = 0; watched < 4; watched++) {
            assertEquals(watch, tapFirstQuest());
            assertEquals(Game.instance.getString(R.string.click_to_watch_video), text(R.id.popup_ok));
            Play.tap(in(R.id.popup_ok));
            // The idle covers the video's playback. Each video adds 1 gold, so after video n (from
            // 0) gold is 21 + n, starting from 20.
            Play.idle(13);
            assertEquals(21 + watched, GameState.getAmountGold());
            WindowManager.closeAll();

            // Inside the cool-down no video is offered
            assertFalse(AdManager.isVideoAvailable());
            assertNotEquals(watch, tapFirstQuest());
            WindowManager.closeAll();
            // Moving the stamp 91 seconds back ends the cool-down.
            rewind("lastVideoWatchedTimeStamp", 91);
        }

        // Four within two hours is the limit
        assertTrue(AdManager.isVideoAvailable());
        assertNotEquals(watch, tapFirstQuest());
        WindowManager.closeAll();
        // Moving the limit's check stamp back by more than two hours brings the quest back.
        rewind("timeVideoRewardCheck", 2 * 3600 + 1);
        assertEquals(watch, tapFirstQuest());
    }

    @Test
    public void setsUpTheNetworksFromTheResourcesAndPassesTheLifecycleOn() {
        settings("1", "0", "100");
        // A full activity lifecycle, unlike Play.start, lets onCreate, pause and resume reach each
        // network's setup and lifecycle hooks.
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        Play.idle(1);
        assertEquals("active", AdColony.statusForZone(Game.instance.getString(R.string.ADCOLONY_ZONE_ID)));
        assertTrue(VunglePub.getInstance().isAdPlayable());
        assertNotNull(TapjoyConnect.getTapjoyConnectInstance());
        assertEquals(Game.instance.getString(R.string.FYBER_APP_ID), Fyber.getStarted().getAppId());
        assertTrue(AdManager.isVideoAvailable());
        assertTrue(AdManager.isOfferwallEnabled());
        // Adjust records its onCreate call with the app token, the production environment and the
        // WARN log level.
        assertTrue(Adjust.recorded.contains("onCreate app-standin-adjust production WARN"));

        game.pause();
        assertTrue(VunglePub.getInstance().isPaused());
        game.resume();
        assertFalse(VunglePub.getInstance().isPaused());
    }

    @Test
    public void opensTheFirstActiveOfferwallAndAddsTheGoldItEarns() {
        // The server's default settings name Tapjoy first.
        settings("1", "0", "100");
        startPlayed();
        // After this idle the offerwall dialog opens by itself, and "yes" shows the first
        // network's wall.
        Play.idle(120);
        assertTrue(OfferwallDialog.isOpen());
        Play.tap(in(R.id.button_yes));
        String tapjoy = Game.instance.getString(R.string.TAPJOY_CURRENCY_ID);
        assertEquals(Arrays.asList(tapjoy), TapjoyConnect.getTapjoyConnectInstance().offerWallsShown);

        // The server reports the gold earned and a sale, whose banner opens Tapjoy's offerwall
        server.setSetting("offerwall_sale", "1");
        server.setSetting("add_currency_id", "1");
        server.setSetting("add_gold", "30");
        // The idle lets the game pick up the changed settings, giving 20 + 30 = 50 gold.
        Play.idle(31);
        assertEquals(50, GameState.getAmountGold());
        WindowManager.closeAll();
        Play.idle(2);
        assertTrue(SaleNotification.isOpen());
        Play.tap(in(R.id.button));
        assertEquals(Arrays.asList(tapjoy, tapjoy), TapjoyConnect.getTapjoyConnectInstance().offerWallsShown);

        // Without a sale the first active network is Fyber's when the server names it first.
        server.setSetting("offerwall_sale", "0");
        // Pipe-separated, in order of preference.
        server.setSetting("activeOfferwalls", "SponsorPay|TapJoy");
        Play.idle(31);
        AdManager.showOfferwall();
        // Fyber's wall starts as an activity for result, carrying its request code and an appId
        // extra.
        ShadowActivity.IntentForResult wall = Shadows.shadowOf(Game.instance).getNextStartedActivityForResult();
        assertEquals(FyberManager.OFFERWALL_REQUEST_CODE, wall.requestCode);
        assertEquals(Game.instance.getString(R.string.FYBER_APP_ID), wall.intent.getStringExtra("appId"));
    }

    @Test
    public void showsInterstitialsAtALevelUpAndTheLoadingScreenWithPromosInTheirPlace() {
        settings("0", "0", "100");
        startPlayed();
        // InterstitialAd.shown is a static list, so counts are taken relative to its size here.
        int shown = InterstitialAd.shown.size();
        reachLevel(3);
        // Closing the level-up window lets the network interstitial show.
        Play.tap(in(R.id.popup_ok));
        assertEquals(shown + 1, InterstitialAd.shown.size());

        // A promo app in the network's place; the open level-up window holds the in-game one back
        server.setSetting("interstitial_adnetwork_percentage", "-1");
        reachLevel(6);
        Play.idle(31);
        Play.tap(in(R.id.popup_ok));
        // The popup names the promo app, and its OK opens that app's store page with a
        // loadingscreen referrer; the network count stays unchanged.
        assertEquals("Harbor Tycoon", text(R.id.popup_title));
        Play.tap(in(R.id.popup_ok));
        assertEquals("https://play.google.com/store/apps/details?id=org.example.harbortycoon&referrer=utm_source%3Dloadingscreen",
                nextStarted().getDataString());
        assertEquals(shown + 1, InterstitialAd.shown.size());

        // Every fifth loading screen has an interstitial
        for (int start = 0; start < 4; start++) {
            assertEquals(shown + 1, InterstitialAd.shown.size());
            WindowManager.closeAll();
            Play.start();
        }
        assertEquals(shown + 2, InterstitialAd.shown.size());

        // From level 10 about every second one has a promo banner, which opens the store
        reachLevel(10);
        View banner = null;
        // Restarts up to 30 times, stopping once the banner is visible, since only some loading
        // screens have it.
        for (int start = 0; start < 30 && (banner == null || banner.getVisibility() != View.VISIBLE); start++) {
            WindowManager.closeAll();
            Play.start();
            banner = Play.view(R.id.loadingscreen_banner);
        }
        Play.tap(((ViewGroup) banner).getChildAt(0));
        assertTrue(nextStarted().getDataString().endsWith("&referrer=utm_source%3Dloadingscreen"));
    }

    @Test
    public void refusesNetworkInterstitialsWithAWindowOpenAndToPayingUsers() {
        settings("0", "0", "100");
        startPlayed();
        int shown = InterstitialAd.shown.size();
        Play.tap(R.id.hud_button_social);
        // While the social panel is open, no network interstitial shows; closing the panel lets
        // one show within the next idle.
        Play.idle(32);
        assertEquals(shown, InterstitialAd.shown.size());
        Play.tap(in(R.id.close));
        Play.idle(2);
        assertEquals(shown + 1, InterstitialAd.shown.size());

        // A paying user gets the promo only (the open panel keeps the offerwall dialog's check)
        server.setSetting("paying_user", "1");
        Play.tap(R.id.hud_button_social);
        Play.idle(31);
        Play.tap(in(R.id.close));
        reachLevel(3);
        Play.tap(in(R.id.popup_ok));
        assertEquals("Harbor Tycoon", text(R.id.popup_title));
        assertEquals(shown + 1, InterstitialAd.shown.size());
    }
}
