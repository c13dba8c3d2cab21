package game;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import engine.Engine;
import engine.Tile;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the running game as a player does: starts it, taps views and the scene, lets time pass.
 */
public final class Play {

    /**
     * The uptime an earlier test in this JVM reached: each test's clock starts anew, while the
     * game loop's interval timers are statics that count from that earlier time.
     */
    private static long uptime;

    private Play() {
    }

    /** Starts (or, over the same database, restarts) the game activity and lets it settle. */
    public static Game start() {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        idle(1);
        return game;
    }

    /** Runs the main looper, and with it the game loop, for the given seconds. */
    public static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        uptime = Math.max(uptime, SystemClock.uptimeMillis());
    }

    /** Moves the clock past the time an earlier test in this JVM reached. */
    public static void continueTheClock() {
        idle((int) (uptime / 1000) + 1);
    }

    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public static View view(int id) {
        return Game.instance.findViewById(id);
    }

    /** A click on a view of the HUD or an open window; a second tap on the same button waits out its debounce. */
    public static void tap(int id) {
        tap(view(id));
    }

    public static void tap(View view) {
        try {
            Thread.sleep(210);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the scene at a scene point, through the scene view's touch handling. */
    public static void tapScene(int sceneX, int sceneY) {
        View scene = ((ViewGroup) ((ViewGroup) Game.instance.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        float x = sceneX - Engine.viewport.x;
        float y = sceneY - Engine.viewport.y;
        long now = SystemClock.uptimeMillis();
        scene.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        scene.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A tap in the middle of a tile's diamond. */
    public static void tapTile(int coordX, int coordY) {
        Tile tile = Game.grid.getTile(coordX, coordY);
        tapScene(tile.getTopCorner().x, (tile.getTopCorner().y + tile.getBottomCorner().y) / 2);
    }
}
