package objects;

import static org.junit.Assert.assertEquals;

import com.sparklingsociety.cigbasis.R;

import game.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Tenants and city stats: a new city in its tutorial, where houses check their tenants
 * on every update.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TenantsTest {

    @Test
    public void housesGainAndLoseTenantsAndTheHudShowsTheCity() {
        Play.start();
        Play.tap(R.id.tutorial_button);
        // Without a road the new, full house empties.
        ProductionTest.build("smallhouse1", 5, 5);
        Play.idle(12);
        assertEquals("0", Play.text(R.id.hud_population));

        // The stored tenants come back with the house.
        Play.start();
        assertEquals("0", Play.text(R.id.hud_population));

        // With a road, the port's jobs and a statue's points it fills until its people outnumber the points.
        ProductionTest.road(4, 6, 7);
        ProductionTest.build("statue", 9, 9);
        Play.idle(5);
        assertEquals("6", Play.text(R.id.hud_population));
        assertEquals("45", Play.text(R.id.hud_jobs));
        assertEquals("4", Play.text(R.id.hud_happiness));
    }
}
