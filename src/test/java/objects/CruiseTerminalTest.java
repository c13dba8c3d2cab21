/*
 * Plays the cruise terminal's gift round trip against a local game server that knows two friends:
 * sending a ship and then collecting one sent back. The server is started once for the class,
 * seeded with the two friends, and stopped after it. The helpers read views from the topmost
 * window, tap the terminal's centre and fetch friend rows after a one-second idle. The single test
 * depends on its own order: the login must come before the terminal shows, and the send must come
 * before the cool-down checks and the push gift.
 */
package objects;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import engine.SSActivity;

import game.Game;
import game.Play;
import game.PushReceiver;

import managers.WindowManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** Ships to and from Facebook friends; one test, as the terminal is a process-wide instance. */
@RunWith(RobolectricTestRunner.class)
public class CruiseTerminalTest {
    /**
     * Shared by every test in the class; the single test reads the gifts it recorded.
     */
    private static GameServer server;

    @BeforeClass
    public static void startServer() {
        server = GameServer.start(GameServer.DEFAULT_PORT);
        server.addPlayer("100002", 7);
        server.addPlayer("100003", 5);
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the class, so the server stays up across the whole scenario.
        server.stop();
    }

    /**
     * Finds a view in the most recently added child of the window layer, so it targets whichever
     * window opened last rather than any earlier one.
     */
    private static View in(int id) {
        ViewGroup layer = Game.instance.getWindowLayer();
        return layer.getChildAt(layer.getChildCount() - 1).findViewById(id);
    }

    private static void tapTerminal() {
        CruiseTerminal terminal = CruiseTerminal.instance;
        // Taps the centre of the terminal's sprite in scene coordinates, e.g. x + width / 2.
        Play.tapScene(terminal.getX() + terminal.getWidth() / 2, terminal.getY() + terminal.getHeight() / 2);
    }

    private static View row(int index) {
        // Lets one second pass first so the list has laid out its rows before getChildAt is asked
        // for one.
        Play.idle(1);
        return ((ListView) in(R.id.friends_list)).getChildAt(index);
    }

    @Test
    public void sendsAShipToAFriendAndCollectsOneSentBack() {
        Play.start();
        WindowManager.closeAll();
        // Before any login the terminal is hidden, and a tap on its spot opens no window.
        assertFalse(CruiseTerminal.instance.isVisible());
        tapTerminal();
        assertFalse(WindowManager.isAnyWindowVisible());

        Play.tap(R.id.hud_button_social);
        Play.tap(in(R.id.login_button));
        Play.idle(1);
        WindowManager.closeAll();
        // After logging in through the social button the terminal is shown at grid (7, 8).
        assertTrue(CruiseTerminal.instance.isVisible());
        assertEquals(7, CruiseTerminal.instance.getGridX());
        assertEquals(8, CruiseTerminal.instance.getGridY());

        // Send: the ship sails off and Alex is on cool-down
        tapTerminal();
        assertEquals("Alex Builder (Level 7)", ((TextView) row(0).findViewById(R.id.name_text)).getText().toString());
        // Sending records a gift on the server from the player 100001 to the first friend and
        // closes the window.
        Play.tap(row(0).findViewById(R.id.send_button));
        assertEquals("{to=100002, from=100001, name=Sam Player, gift=ship}", server.getGifts().get(0).toString());
        assertFalse(WindowManager.isAnyWindowVisible());
        // Eleven seconds let the ship sail off before the terminal is opened again.
        Play.idle(11);
        WindowManager.closeAll();
        tapTerminal();
        // The friend just sent to shows the wait marker instead of a send button, while the second
        // friend can still be sent to.
        assertEquals(View.GONE, row(0).findViewById(R.id.send_button).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.wait).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.send_button).getVisibility());
        Play.tap(in(R.id.close));

        // Receive: Robin's ship gift arrives by push
        new PushReceiver().onReceive(Game.instance, new Intent().putExtra("id", "1").putExtra("fbid", "100003")
                .putExtra("name", "Robin Mayor").putExtra("gift", "ship"));
        Play.idle(11);
        WindowManager.closeAll();
        // The pushed gift puts the facebook icon on the terminal; accepting it in the description
        // window turns that into the collect icon.
        assertEquals(CruiseTerminal.ICON_FACEBOOK, CruiseTerminal.instance.getIcon().getImagePath());
        tapTerminal();
        assertTrue(((TextView) in(R.id.description)).getText().toString().contains("Robin Mayor"));
        Play.tap(in(R.id.ok_button));
        Play.idle(11);
        WindowManager.closeAll();
        assertEquals(CruiseTerminal.ICON_COLLECT, CruiseTerminal.instance.getIcon().getImagePath());
        tapTerminal();
        // Collecting leaves no gift stored, and a second later the terminal shows its idle icon.
        assertEquals(0, SSActivity.dcm.countGifts());
        Play.idle(1);
        assertEquals("images/icon_zzz.png", CruiseTerminal.instance.getIcon().getImagePath());
    }
}
