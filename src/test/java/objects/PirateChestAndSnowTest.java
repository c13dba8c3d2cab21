package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import common.F;

import definitions.RewardDefinition;

import engine.GameActivity;
import engine.Scene;

import game.Game;
import game.GameState;
import game.Play;

import managers.OrdersTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pirate chest and the snow in the running game.
 */
@RunWith(RobolectricTestRunner.class)
public class PirateChestAndSnowTest {


    private static void start() {
        Play.continueTheClock();
        Play.start();
    }

    private static PirateChest chest() {
        for (SpriteHolder holder : Scene.getHolders()) {
            if (holder instanceof PirateChest) {
                return (PirateChest) holder;
            }
        }
        return null;
    }

    @Test
    public void theChestShowsOnItsScheduleAndATapOnItGivesCash() {
        start();
        // the stored schedule says now; the game reads it when it starts again
        Game.dcm.setGameStateProperty("nextPirateChestTimeStamp", F.getYYYYMMDDHHSS());
        Play.start();
        OrdersTest.settle();
        PirateChest chest = chest();
        assertTrue(chest.isVisible());

        RewardDefinition chests = RewardDefinition.get("PIRATE_CHESTS");
        long cash = GameState.getAmountCash();
        Play.tapScene(chest.getX() - chest.getWidth() / 2 - 2, chest.getY() + chest.getHeight() / 2);
        assertEquals(cash, GameState.getAmountCash());
        assertEquals(0, chests.getCurrentValue());

        Play.tapScene(chest.getX() + chest.getWidth() / 2, chest.getY() + chest.getHeight() / 2);
        assertTrue(GameState.getAmountCash() >= cash + 500 && GameState.getAmountCash() <= cash + 2500);
        assertEquals(1, chests.getCurrentValue());
        long next = F.toLong(Game.dcm.getGameStateProperty("nextPirateChestTimeStamp"), 0);
        assertTrue(Math.abs(F.getSecondsDiff(F.getYYYYMMDDHHSS(), next) - 4 * 3600) < 5);
        OrdersTest.settle();
        assertFalse(chest.isVisible());
    }

    /**
     * With enable_snow or at Christmas the game's start lets 300 flakes fall; neither can be set
     * by a test, so one flake is made as the start makes them.
     */
    @Test
    public void aSnowflakeFallsAndStartsAgainAboveTheTop() {
        start();
        SnowFlake flake = new SnowFlake();
        int last = flake.getY();
        boolean restarted = false;
        for (int i = 0; i < 70 && !restarted; i++) {
            Play.idle(1);
            restarted = flake.getY() < last;
            last = flake.getY();
        }
        assertTrue(restarted);
        // It started again just above the top (the 8 px flake at most 1.4 times its size) and has
        // fallen for under a second since.
        assertTrue(last >= -12 && last < GameActivity.getBackgroundTotalHeight() / 10);
        Play.idle(1);
        assertTrue(flake.getY() > last);
    }
}
