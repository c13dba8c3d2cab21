/*
 * Tests for push messages, the reminder alarm and the Settings window, played through a
 * Robolectric activity against a local GameServer. The server is shared by the whole class, and
 * every test starts from CityLifecycleTest.install. Methods run in name order, so a_ runs first
 * and b_ second; the other tests run after those two. The static helpers drive the flows shared by
 * the tests. push sends a broadcast, leaveUntilTheAlarm and theAlarmGoesOff fire the scheduled
 * reminder and return the notification manager, and openSettings, applausePlays and roadHelp read
 * the UI and the sound state.
 */
package game;

import static game.CityLifecycleTest.ok;
import static game.Play.text;
import static game.CityLifecycleTest.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import com.sparklingsociety.cigbasis.R;

import common.F;
import data.DataCollection;
import engine.SSActivity;

import gui.Settings;
import gui.Tutorial;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import managers.GCMManager;
import managers.SoundManager;
import managers.WindowManager;

import objects.StaticUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.GameServer;

import ssp.SspAccount;
import ssp.SspGameLeaderboard;

/**
 * Pushes through the manifest's push receiver and the reminder alarm set when the game is
 * left (first: the game registers for pushes once per process). The Settings window.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    /**
     * One server for the whole class, started before the first test and stopped after the last.
     */
    static GameServer server;

    @BeforeClass
    public static void startServer() {
        server = GameServer.start(GameServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newInstall() {
        // Runs before every test, so the database state one test leaves behind does not reach the
        // next.
        CityLifecycleTest.install();
    }

    /**
     * Sends the push as a system broadcast with the GCM RECEIVE action and the app's package as
     * its category, so the manifest's receiver gets it. The id extra is what the game compares to
     * drop old pushes. The kind argument picks the extra, for example "message" or "gift", and
     * content is its value.
     */
    static void push(String id, String kind, String content) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.sparklingsociety.cigbasis");
        RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra("id", id).putExtra("fbid", "1001").putExtra("name", "Ann").putExtra(kind, content));
        // Lets the receiver's work and any UI updates run before the caller asserts.
        Play.idle(1);
    }

    /** Leaves the game and lets the alarm it set go off. */
    static NotificationManager leaveUntilTheAlarm(ActivityController<Game> game) throws Exception {
        // Pausing is what makes the game schedule its reminder alarm.
        game.pause();
        return theAlarmGoesOff(game);
    }

    static NotificationManager theAlarmGoesOff(ActivityController<Game> game) throws Exception {
        AlarmManager alarms = (AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE);
        // Fires the PendingIntent of the next alarm recorded by Robolectric's alarm shadow
        // directly, without moving the clock. An alarm must be scheduled, because
        // peekNextScheduledAlarm returns null when there is none.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        Play.idle(1);
        // The notification manager is returned so that callers can list what was posted through
        // its shadow.
        return (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void a_pushMessagesAndGiftsAreStoredOnce() throws Exception {
        Play.start();
        // Polls for at most 100 idle steps until the registration id has been stored in the game
        // state.
        for (int i = 0; i < 100 && SSActivity.dcm.getGameStateProperty(GCMManager.PROPERTY_GCM_REGISTRATION_ID) == null; i++) {
            Play.idle(1);
        }
        // The stored id must equal what GoogleCloudMessaging.register gives for the configured
        // sender id.
        assertEquals(GoogleCloudMessaging.getInstance(Game.instance).register(Game.instance.getString(R.string.GCM_SENDER_ID)),
            SSActivity.dcm.getGameStateProperty(GCMManager.PROPERTY_GCM_REGISTRATION_ID));
        // The social badge stays hidden until a friend message arrives.
        assertEquals(View.GONE, Play.view(R.id.hud_social_badge).getVisibility());

        // Id 5 is the first id seen, so this message is stored and shows the badge.
        push("5", "message", "Hi");
        assertEquals("Hi", SSActivity.dcm.getFriendMessages().get(0).message);
        assertEquals(View.VISIBLE, Play.view(R.id.hud_social_badge).getVisibility());
        push("6", "gift", "gold");
        assertEquals(1, SSActivity.dcm.countGifts());

        // Ids not above the last one are ignored
        push("5", "message", "Hi");
        // Id 4 is below the last id, 6, so this gift is dropped just like the repeated 5.
        push("4", "gift", "gold");
        assertEquals(1, SSActivity.dcm.getFriendMessages().size());
        assertEquals(1, SSActivity.dcm.countGifts());
    }

    @Test
    public void b_leavingTheGameRemindsOfReadyShops() throws Exception {
        // setup() takes the activity through create, start and resume.
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        Play.idle(1);
        NotificationManager notifications = leaveUntilTheAlarm(game);
        // Shops are ready at this point, so the first notification posted carries the
        // commercial-buildings text.
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(game.get().getString(R.string.notification_commercial_buildings_ready), reminder.extras.getString(Notification.EXTRA_TEXT));

        // The process has ended and no city is loaded: the stored city answers.
        GameState.clearUnits();
        // Clearing the notifications first means the count below sees only what this alarm posts.
        notifications.cancelAll();
        assertEquals(1, shadowOf(theAlarmGoesOff(game)).getAllNotifications().size());

        // Profit hours away reminds of nothing.
        for (DataCollection.Record record : SSActivity.dcm.getObjects()) {
            // Every stored object row gets a profitTimeStamp 3 × 3600 = 10800 seconds ahead and is
            // saved back under its own id. No shop is then ready when the alarm fires.
            HashMap<String, String> row = record.getProperties();
            row.put("profitTimeStamp", String.valueOf(F.addSeconds(F.getYYYYMMDDHHSS(), 3 * 3600)));
            SSActivity.dcm.saveObject(row.get("id"), row);
        }
        notifications.cancelAll();
        assertTrue(shadowOf(theAlarmGoesOff(game)).getAllNotifications().isEmpty());
    }

    static void openSettings() {
        // Calls CityLifecycleTest.ok before tapping the HUD's settings button.
        ok();
        Play.tap(R.id.hud_button_settings);
    }

    /** Plays an effect; true when the sound pool played it. */
    static boolean applausePlays() throws Exception {
        Sfx.applause();
        // The sound pool is a private static field of SoundManager, so it is read by reflection
        // with a null receiver.
        Field field = SoundManager.class.getDeclaredField("pool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(null);
        // Reports the applause resource as loaded to the shadow pool after the play request has
        // been made.
        shadowOf(pool).notifyResourceLoaded(R.raw.applause, true);
        boolean played = shadowOf(pool).wasResourcePlayed(R.raw.applause);
        // Clearing the played record means the next call of this helper judges only its own play.
        shadowOf(pool).clearPlayed();
        return played;
    }

    @Test
    public void musicAndSoundButtonsSwitchThemOffForGood() throws Exception {
        // Collects the shadow of every MediaPlayer the game creates, in creation order.
        final ArrayList<ShadowMediaPlayer> music = new ArrayList<ShadowMediaPlayer>();
        // ShadowMediaPlayer only accepts data sources it has media info for, so every source gets
        // an empty MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music.add(shadow));
        Play.start();
        assertEquals(ShadowMediaPlayer.State.STARTED, music.get(0).getState());
        assertTrue(applausePlays());

        openSettings();
        assertEquals(SSActivity.string("option_music_on"), text(R.id.button_music));
        Play.tap(R.id.button_music);
        Play.tap(R.id.button_sfx);
        assertEquals(SSActivity.string("option_music_off"), text(R.id.button_music));
        assertEquals(SSActivity.string("option_sfx_off"), text(R.id.button_sfx));
        // Turning the music off moves the player to END, the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, music.get(0).getState());
        assertFalse(applausePlays());
        Play.tap(R.id.close);

        Play.start();
        openSettings();
        assertEquals(SSActivity.string("option_music_off"), text(R.id.button_music));
        assertEquals(SSActivity.string("option_sfx_off"), text(R.id.button_sfx));
        // After the restart no new player was created, because the music setting is still off.
        assertEquals(1, music.size());
        assertFalse(applausePlays());
    }

    @Test
    public void pushNotificationsButtonStopsTheReminders() throws Exception {
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        openSettings();
        Play.tap(R.id.button_pushnotifications);
        assertEquals(SSActivity.string("option_push_notifications_off"), text(R.id.button_pushnotifications));
        // The setting is stored in the game state as the string "0".
        assertEquals("0", SSActivity.dcm.getGameStateProperty("pushNotifications"));
        // With pushes off, leaving the game and firing the alarm posts no reminder.
        assertTrue(shadowOf(leaveUntilTheAlarm(game)).getAllNotifications().isEmpty());
    }

    @Test
    @Config(qualifiers = "fr")
    public void languageButtonSwitchesTheLocale() {
        Play.start();
        openSettings();
        // Under the "fr" qualifier the current language, English, is named in French.
        assertEquals("anglais", text(R.id.button_language_text));
        Play.tap(R.id.button_language);
        LinearLayout languages = (LinearLayout) Play.view(R.id.popup_list);
        // The list holds two languages: English at index 0, as the tap further down shows, and
        // German at index 1.
        assertEquals(2, languages.getChildCount());
        assertEquals("Deutsch", ((TextView) languages.getChildAt(1)).getText().toString());
        Play.tap(languages.getChildAt(1));

        // Settings' own texts and the HUD's are German, also after a restart.
        assertEquals("Deutsch", text(R.id.button_language_text));
        assertEquals("Musik: an", text(R.id.button_music));
        // The flag image is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.lang_de, shadowOf(((ImageView) Play.view(R.id.button_language_image)).getDrawable()).getCreatedFromResId());
        Play.tap(R.id.close);
        Play.start();
        // After the restart the HUD's road help is still German, so the choice was stored.
        assertTrue(roadHelp().startsWith("Tippe auf freie Felder"));

        openSettings();
        Play.tap(R.id.button_language);
        Play.tap(((LinearLayout) Play.view(R.id.popup_list)).getChildAt(0));
        assertEquals("en", SSActivity.dcm.getGameStateProperty("language"));
        // Switching back also changes the activity's resource configuration, not just the stored
        // property.
        assertEquals("en", Game.instance.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The window stays open while its texts are redrawn in the new language.
        assertTrue(Settings.isOpen());
        assertEquals("English", text(R.id.button_language_text));
        assertEquals(R.drawable.lang_en, shadowOf(((ImageView) Play.view(R.id.button_language_image)).getDrawable()).getCreatedFromResId());
        assertEquals("Music: on", text(R.id.button_music));
        Play.tap(R.id.close);
        assertTrue(roadHelp().startsWith("Tap free tiles"));
    }

    /** The HUD's help in road mode. */
    static String roadHelp() {
        ok();
        // Entering road mode shows the help text, and cancel leaves the mode again so the HUD is
        // back to normal for the caller.
        Play.tap(R.id.hud_button_road);
        String help = text(R.id.hud_help);
        Play.tap(R.id.hud_button_cancel);
        return help;
    }

    @Test
    public void newGameStartsTheFirstCityAgainUnlessCancelled() throws Exception {
        Play.start();
        // Builds a statue first, so that the new game has something to remove.
        StaticUnit statue = CityLifecycleTest.build(R.id.shop_tab_decorations, "statue");
        Tutorial.quit();
        openSettings();
        Play.tap(R.id.button_newgame);
        // Cancelling the confirmation dialog keeps Settings open and the city untouched.
        Play.tap(R.id.dialog_cancel);
        assertTrue(Settings.isOpen());
        assertTrue(GameState.getUnits().contains(statue));

        Play.tap(R.id.button_newgame);
        Play.tap(R.id.dialog_ok);
        // The new game is started after one idle step.
        Play.idle(1);
        // The city is reset: the statue is gone, the port is back as the only object row, cash is
        // 5000, and the tutorial window is shown.
        assertNull(unit("statue"));
        assertNotNull(unit("port"));
        assertEquals(1, SSActivity.dcm.getObjectCount());
        assertEquals(5000, GameState.getAmountCash());
        assertFalse(Settings.isOpen());
        assertTrue(WindowManager.isVisible(Tutorial.class.getName()));
    }

    @Test
    public void logoutButtonOnlyWhileLoggedIn() {
        // The account stand-in is signed in from the start.
        Play.start();
        // Logs in to the leaderboard so that the logout button has an account to drop.
        SspGameLeaderboard.login("ann");
        openSettings();
        Play.tap(R.id.button_logout_ssp);
        Play.tap(R.id.dialog_ok);
        // Logging out clears both static instances and closes every window.
        assertNull(SspAccount.instance);
        assertNull(SspGameLeaderboard.instance);
        assertFalse(WindowManager.isAnyWindowVisible());

        openSettings();
        // With no account logged in, Settings hides the logout button.
        assertEquals(View.GONE, Play.view(R.id.button_logout_ssp).getVisibility());
    }
}
