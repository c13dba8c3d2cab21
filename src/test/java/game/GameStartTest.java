/*
 * Starts the game activity, lets the main looper run three seconds, then checks that some grid
 * tile holds the port and that the HUD shows 5,000 cash and 20 gold. When the screenshot system
 * property names a file, the started screen is also drawn to it as a PNG.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import engine.Tile;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import objects.Port;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game as a player does and checks the new city. With -Dscreenshot=FILE it also saves
 * a picture of the started screen (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {

    @Test
    public void startsTheCityWithThePortAndTheStartingMoney() throws Exception {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        boolean portOnGrid = false;
        // Any tile holding a Port is enough; the flag is ORed over all tiles.
        for (Tile tile : Game.grid.getTiles()) {
            portOnGrid |= tile.getObject() instanceof Port;
        }
        assertTrue(portOnGrid);
        assertEquals("5,000", ((TextView) game.findViewById(R.id.hud_cash)).getText().toString());
        assertEquals("20", ((TextView) game.findViewById(R.id.hud_gold)).getText().toString());

        String screenshot = System.getProperty("screenshot");
        if (screenshot != null) {
            View root = game.getWindow().getDecorView();
            // The decor view is measured and laid out at exactly 1280 by 720 before drawing, so
            // the picture has that size whatever the display is.
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
            Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                // PNG is lossless, so the quality value of 100 has no effect; the try block closes
                // the file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
