/*
 * Drives the social panel through the running game under Robolectric. A game server started once
 * for the class holds three friends at levels 7, 5 and 3. Each test starts a fresh city, logs in
 * through the Facebook session if asked, and then taps HUD buttons and rows of the topmost window.
 * Intents handed straight to PushReceiver deliver incoming messages and gifts. Assertions check
 * views, stored game-state properties and what the server recorded. Every helper reads the last
 * child of the window layer, so each lookup targets the newest open window.
 */
package gui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.sparklingsociety.cigbasis.R;

import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Play;
import game.PushReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import managers.WindowManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/** The social panel, with the Facebook stand-in (user 100001 "Sam Player") and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * All tests of the class share this server, and the messages and gifts it records accumulate.
     * That is why tests compare against the last entry or against a size taken beforehand.
     */
    private static GameServer server;

    @BeforeClass
    public static void startServer() {
        // These levels produce the "(Level n)" suffixes and the first listing order, 7, 5, 3.
        server = GameServer.start(GameServer.DEFAULT_PORT);
        server.addPlayer("100002", 7);
        server.addPlayer("100003", 5);
        server.addPlayer("100004", 3);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new city, logged out (the stand-in's session outlives a test). */
    private static void start(boolean logIn) {
        // getActiveSession is null before any login, hence the check; clearing the token is what
        // lets start(false) begin logged out.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        Play.start();
        WindowManager.closeAll();
        if (logIn) {
            // The login runs through the panel's own button, and the idle gives it a turn of the
            // loop before the windows are closed.
            Play.tap(R.id.hud_button_social);
            Play.tap(in(R.id.login_button));
            Play.idle(1);
            WindowManager.closeAll();
        }
    }

    /**
     * Searches only the topmost window, so ids that several windows share (close, name_text,
     * items_list) resolve to the newest one. With no window open, getChildAt(-1) returns null and
     * the lookup throws a NullPointerException.
     */
    private static View in(int id) {
        ViewGroup layer = Game.instance.getWindowLayer();
        return layer.getChildAt(layer.getChildCount() - 1).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The idle lets the list lay out its rows first. getChildAt counts on-screen rows, so index is
     * a display position, and it returns null past the last row.
     */
    private static View row(int listId, int index) {
        Play.idle(1);
        return ((ListView) in(listId)).getChildAt(index);
    }

    /**
     * Reads textId from each on-screen row in display order, which is the order the list
     * assertions compare.
     */
    private static List<String> texts(int listId, int textId) {
        Play.idle(1);
        ListView list = (ListView) in(listId);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i).findViewById(textId)));
        }
        return texts;
    }

    /**
     * Builds an intent shaped like a push: message id, sender's Facebook id, the name "Friend
     * <fbid>" and one payload key. For example, push("2", "100003", "message", "Send me a ship")
     * shows the sender as "Friend 100003".
     */
    private static void push(String id, String fbid, String key, String value) {
        Intent intent = new Intent().putExtra("id", id).putExtra("fbid", fbid).putExtra("name", "Friend " + fbid).putExtra(key, value);
        new PushReceiver().onReceive(Game.instance, intent);
    }

    /**
     * Map.toString yields the {key=value, ...} form the tests assert, in the map's own key order.
     */
    private static String last(List<Map<String, String>> sent) {
        return sent.get(sent.size() - 1).toString();
    }

    @Test
    public void logsInAndListsTheFriendsWhoPlayWithBlocking() {
        start(false);
        Play.tap(R.id.hud_button_social);
        Play.tap(in(R.id.login_button));
        Play.idle(1);
        assertTrue(FacebookStatus.isOpen());
        assertEquals("Sam Player", text(in(R.id.name_text)));
        assertNotNull(((ImageView) in(R.id.profile_picture)).getDrawable());
        assertEquals("100001", SSActivity.dcm.getGameStateProperty("fb_myFacebookId"));
        // Logging in registers the player with the server at level 1.
        assertEquals(Integer.valueOf(1), server.getPlayerLevel("100001"));

        Play.tap(in(R.id.close));
        assertEquals(View.VISIBLE, in(R.id.friends_notification).getVisibility());
        Play.tap(in(R.id.option_friends));
        assertEquals(Arrays.asList("Alex Builder (Level 7)", "Robin Mayor (Level 5)", "Kim Harbour (Level 3)"),
                texts(R.id.friends_list, R.id.name_text));
        // Blocking row 0 (100002, level 7) moves that friend to the bottom and lists the others by
        // ascending level. It also stores "100002" as the block list.
        Play.tap(row(R.id.friends_list, 0).findViewById(R.id.block_button));
        assertEquals(Arrays.asList("Kim Harbour (Level 3)", "Robin Mayor (Level 5)", "Alex Builder (Level 7)"),
                texts(R.id.friends_list, R.id.name_text));
        assertEquals("100002", SSActivity.dcm.getGameStateProperty("fb_myBlockList"));

        // Row 2 is now the blocked friend. Unblocking puts it back on top and empties the stored
        // block list.
        Play.tap(row(R.id.friends_list, 2).findViewById(R.id.unblock_button));
        assertEquals(Arrays.asList("Alex Builder (Level 7)", "Kim Harbour (Level 3)", "Robin Mayor (Level 5)"),
                texts(R.id.friends_list, R.id.name_text));
        assertEquals("", SSActivity.dcm.getGameStateProperty("fb_myBlockList"));
    }

    @Test
    public void sendsAGiftFromTheFriendsList() {
        start(true);
        Play.tap(R.id.hud_button_social);
        Play.tap(in(R.id.option_friends));
        // Row 0 is the level-7 friend 100002, the gift's recipient.
        Play.tap(row(R.id.friends_list, 0).findViewById(R.id.gift_button));
        // Row 1 of the gift list is 10 gold at a price of 8. Starting from 20 gold, the player is
        // left with 20 - 8 = 12.
        View tenGold = row(R.id.items_list, 1);
        assertEquals("Give 10 for 8", text(tenGold.findViewById(R.id.gift_text)));
        ((ListView) in(R.id.items_list)).performItemClick(tenGold, 1, 1);
        assertEquals("{to=100002, from=100001, name=Sam Player, gift=G10}", last(server.getGifts()));
        assertEquals(12, GameState.getAmountGold());
    }

    @Test
    public void writesAMessageToAFriend() {
        start(true);
        Play.tap(R.id.hud_button_social);
        Play.tap(in(R.id.option_friends));
        // Row 1 is 100003, which matches the "to" field below.
        Play.tap(row(R.id.friends_list, 1).findViewById(R.id.message_button));
        ((TextView) in(R.id.message_text)).setText("Meet me at the harbour");
        Play.tap(in(R.id.send_button));
        assertEquals("{to=100003, from=100001, name=Sam Player, message=Meet me at the harbour}", last(server.getMessages()));
        // After sending, the options panel is the open window.
        assertTrue(NewSocialOptions.isOpen());
    }

    @Test
    public void readsRepliesToAndDeletesReceivedMessages() {
        start(true);
        // Pushed oldest first; the list below shows the newest first.
        push("1", "100004", "message", "Nice city!");
        push("2", "100003", "message", "Send me a ship");
        Play.tap(R.id.hud_button_social);
        assertEquals(View.VISIBLE, in(R.id.messages_notification).getVisibility());
        Play.tap(in(R.id.option_messages));
        assertEquals(Arrays.asList("Send me a ship", "Nice city!"), texts(R.id.items_list, R.id.message_text));
        // Opening the message list marks every message as read.
        assertEquals(0, SSActivity.dcm.countUnreadMessages());

        Play.tap(row(R.id.items_list, 0));
        assertEquals("Friend 100003", text(in(R.id.sender_text)));
        assertEquals("Send me a ship", text(in(R.id.message_text)));
        Play.tap(in(R.id.close));
        Play.tap(in(R.id.option_messages));
        // Row 1 is the older message, from 100004. Deleting it leaves one stored message.
        Play.tap(row(R.id.items_list, 1).findViewById(R.id.delete_button));
        assertEquals(Arrays.asList("Send me a ship"), texts(R.id.items_list, R.id.message_text));
        assertEquals(1, SSActivity.dcm.countAllMessages());
        // The reply goes to the sender of the remaining message, 100003.
        Play.tap(row(R.id.items_list, 0).findViewById(R.id.reply_button));
        ((TextView) in(R.id.message_text)).setText("On its way");
        Play.tap(in(R.id.send_button));
        assertEquals("{to=100003, from=100001, name=Sam Player, message=On its way}", last(server.getMessages()));
    }

    @Test
    public void acceptsAndRejectsTheGiftsTheHudButtonOpens() {
        start(true);
        push("1", "100002", "gift", "C500");
        push("2", "100003", "gift", "G5");
        // With gifts pending, the HUD social button opens the gift list instead of the options.
        Play.tap(R.id.hud_button_social);
        assertTrue(NewSocialGiftsList.isOpen());
        assertEquals("500", text(row(R.id.items_list, 0).findViewById(R.id.gift_text)));
        Play.tap(row(R.id.items_list, 0).findViewById(R.id.accept_button));
        // Accepting C500 (shown as "500") adds 500 to the starting 5,000 cash.
        assertEquals(5500, GameState.getAmountCash());
        // The confirmation popup has to be dismissed before the next row can be tapped.
        Play.tap(in(R.id.popup_ok));
        // Rejecting G5 leaves gold at its starting 20 and removes the last stored gift.
        Play.tap(row(R.id.items_list, 0).findViewById(R.id.reject_button));
        assertEquals(20, GameState.getAmountGold());
        assertEquals(0, SSActivity.dcm.countGifts());
    }

    @Test
    public void invitesFriendsAndOpensThePublishersPage() {
        start(true);
        Play.tap(R.id.hud_button_social);
        Play.tap(in(R.id.option_invite));
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
        Play.tap(R.id.hud_button_social);
        Play.tap(in(R.id.option_facebook));
        // Robolectric records the view intent instead of opening a browser. Its data is the
        // publisher page from the string resources.
        Intent browser = Shadows.shadowOf(Game.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Game.instance.getString(R.string.FACEBOOK_URL_SPARKSOC), browser.getDataString());
    }

    @Test
    public void refusesWhatTheSocialRulesForbid() {
        // Logged out: the login popup instead of the friends
        start(false);
        Play.tap(R.id.hud_button_social);
        Play.tap(in(R.id.option_friends));
        // The login done next is what the rest of this test relies on.
        assertTrue(FacebookLoginPopup.isOpen());
        assertFalse(NewSocialFriendsList.isOpen());
        Play.tap(in(R.id.login_button));
        Play.idle(1);
        WindowManager.closeAll();

        // An empty message is not sent
        int sent = server.getMessages().size();
        Play.tap(R.id.hud_button_social);
        Play.tap(in(R.id.option_friends));
        // Row 2 is 100004, blocked here for the last section; after it moves to the bottom, row 0
        // is an unblocked friend.
        Play.tap(row(R.id.friends_list, 2).findViewById(R.id.block_button));
        Play.tap(row(R.id.friends_list, 0).findViewById(R.id.message_button));
        // Sending with the text left empty makes no server call, shows an error toast and keeps
        // the write window open.
        Play.tap(in(R.id.send_button));
        assertEquals(sent, server.getMessages().size());
        assertEquals(Game.instance.getString(R.string.social_code_error), ShadowToast.getTextOfLatestToast());
        assertTrue(NewSocialWriteMessage.isOpen());

        // The blocked friend's (Kim's) message and gift are not shown
        Play.tap(in(R.id.close));
        // Both pushes come from the blocked 100004 and reuse id 1. The badge stays hidden, and
        // neither push reaches the message list or the gift list.
        push("1", "100004", "message", "Hello?");
        push("1", "100004", "gift", "G10");
        assertEquals(View.GONE, Play.view(R.id.hud_social_badge).getVisibility());
        Play.tap(in(R.id.option_messages));
        assertEquals(Game.instance.getString(R.string.social_you_have_no_messages), ShadowToast.getTextOfLatestToast());
        WindowManager.closeAll();
        Play.tap(R.id.hud_button_social);
        assertFalse(NewSocialGiftsList.isOpen());
    }

    @Test
    public void updatesPostedFromAnotherThreadLeaveTheWindowsThatClosedAlone() throws Exception {
        start(true);
        Play.tap(R.id.hud_button_social);
        assertTrue(NewSocialOptions.isOpen());
        // A non-UI thread calls the panel refreshers while the options window is open, and join
        // waits for it to finish. Closing the windows and then idling runs what the thread left
        // for the loop, and the options window must stay closed.
        Thread reload = new Thread(new Runnable() {
            public void run() {
                NewSocialOptions.updateNotificationIcons();
                NewSocialGiftsList.reloadItems(true);
            }
        });
        reload.start();
        reload.join();
        WindowManager.closeAll();
        Play.idle(1);
        assertFalse(NewSocialOptions.isOpen());
    }
}
