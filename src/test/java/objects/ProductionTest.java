/*
 * Drives production, city levels and the time warp through the running game: it builds from the
 * shop, lays roads, taps tiles and checks cash, gold, icons and stored properties. city resets a
 * game to a chosen XP, cash and gold with its tutorial marked done, and build and road place
 * things through the same buttons a player uses. passTime fakes elapsed time by moving every
 * stored timer stamp back and restarting, so the game reloads the timers from storage. After any
 * passTime, objects held from before the restart must be fetched again from the grid, which the
 * tests do before reading icons. build, road and passTime are also used by other tests, so their
 * behaviour is shared.
 */
package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sparklingsociety.cigbasis.R;

import common.F;

import data.DataCollection;

import engine.SSActivity;
import engine.Scene;

import game.Game;
import game.GameState;
import game.Play;

import gui.Building;
import gui.ConstructionOption;
import gui.LevelUp;

import java.util.HashMap;

import managers.WindowManager;

import vehicles.Boat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Production, city stats, levels and the time warp, played through the running game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductionTest {

    @Before
    public void continueTheClock() {
        // Runs before each test so the game clock advances while the test idles.
        Play.continueTheClock();
    }


    /**
     * The only stored properties passTime moves; any other timer would keep its real value.
     */
    private static final String[] STAMPS = {"constructionTimeStamp", "upgradeTimeStamp", "demolishTimeStamp", "profitTimeStamp"};

    /** A new city past its tutorial, at the level of the given XP, with the given cash and gold. */
    public static void city(long xp, long cash, long gold) {
        // Windows are closed both before and after the start so that no window left over from a
        // previous start, or opened by the new one, catches the later taps.
        WindowManager.closeAll();
        Play.start();
        WindowManager.closeAll();
        SSActivity.dcm.setGameStateProperty("tutorialReady", 1);
        SSActivity.dcm.setGameStateProperty("xp", xp);
        // Records the level reached by the given XP as already shown, so only levels gained later
        // bring up the level-up window; the level-up test depends on this.
        SSActivity.dcm.setGameStateProperty("lastLevelShown", GameState.getLevel());
        SSActivity.dcm.setGameStateProperty("cash", cash);
        SSActivity.dcm.setGameStateProperty("gold", gold);
    }

    /** Builds a key from the shop's construction window at grid (x, y). */
    public static StaticUnit build(String key, int x, int y) {
        // Goes through the construction window, the placing tap and the HUD confirm, then returns
        // whatever object now sits on the tapped tile.
        ConstructionOption.open(key);
        Play.tap(R.id.button_ok);
        Play.tapTile(x, y);
        Play.tap(R.id.hud_button_confirm);
        return (StaticUnit) Game.grid.getTile(x, y).getObject();
    }

    /** Lays roads on a row of tiles from (x0, y) to (x1, y). */
    public static void road(int x0, int x1, int y) {
        WindowManager.closeAll();
        Play.tap(R.id.hud_button_road);
        // Both ends are included: road(4, 6, 6) lays (4, 6), (5, 6) and (6, 6).
        for (int x = x0; x <= x1; x++) {
            Play.tapTile(x, y);
        }
        Play.tap(R.id.hud_button_confirm);
    }

    /** Lets the given seconds pass: every stored timer stamp moves that far back, then the game restarts. */
    static void passTime(int seconds) {
        for (DataCollection.Record record : SSActivity.dcm.getObjects()) {
            HashMap<String, String> row = record.getProperties();
            for (String stamp : STAMPS) {
                // A missing or unparsable stamp reads as 0 and is left alone, as are zero stamps,
                // so unset timers are not turned into past times.
                long value = F.toLong(row.get(stamp), 0);
                if (value > 0) {
                    row.put(stamp, String.valueOf(F.addSeconds(value, -seconds)));
                }
            }
            // Each record is saved back by its own id even when no stamp in it changed.
            SSActivity.dcm.saveObject(row.get("id"), row);
        }
        WindowManager.closeAll();
        // The restart makes the game reload objects and their moved timers from storage.
        Play.start();
    }

    static String stored(int id, String property) {
        return SSActivity.dcm.getObjectProperties(id).get(property);
    }


    @Test
    public void commercialProfitIsCollectedByATapAfterItsProfitTime() {
        city(0, 5000, 20);
        StaticUnit shop = build("newsstand", 5, 5);
        road(4, 6, 6);
        int id = shop.getId();
        passTime(30);

        long cash = GameState.getAmountCash();
        // Thirty seconds after building, the shop has no profit ready, so a tap opens its window
        // and pays nothing.
        Play.tapTile(5, 5);
        assertTrue(Building.isOpen());
        assertEquals(cash, GameState.getAmountCash());
        WindowManager.closeAll();

        passTime(1500);
        // passTime restarted the game, so the shop is looked up again on the grid.
        shop = (StaticUnit) Game.grid.getTile(5, 5).getObject();
        assertEquals(Commercial.ICON_PROFIT, shop.getIcon().getImagePath());
        cash = GameState.getAmountCash();
        Play.tapTile(5, 5);
        assertEquals(cash + 70, GameState.getAmountCash());
        assertEquals("1", SSActivity.dcm.getGameStateProperty("PROFIT_COLLECTED"));
        // The stored profit stamp was rewritten by the collection rather than left at its
        // moved-back value.
        assertTrue(F.toLong(stored(id, "profitTimeStamp"), 0) > F.getYYYYMMDDHHSS(1400));
        assertFalse(Building.isOpen());
    }

    @Test
    public void goldMineGoldIsCollectedByATapAfterItsProfitTime() {
        city(925, 5000, 20);
        StaticUnit mine = build("gold_mine", 5, 5);
        road(5, 7, 8);
        int id = mine.getId();
        passTime(1350);

        long gold = GameState.getAmountGold();
        // The mine sits at (5, 5) but a tap on (6, 6) reaches it, so it covers more than one tile.
        Play.tapTile(6, 6);
        assertTrue(Building.isOpen());
        assertEquals(gold, GameState.getAmountGold());

        passTime(21600);
        mine = (StaticUnit) Game.grid.getTile(5, 5).getObject();
        assertEquals("images/icon_gold.png", mine.getIcon().getImagePath());
        gold = GameState.getAmountGold();
        Play.tapTile(6, 6);
        assertEquals(gold + 1, GameState.getAmountGold());
        assertFalse(Building.isOpen());
        // Collecting the single gold also renewed the mine's profit stamp.
        assertTrue(F.toLong(stored(id, "profitTimeStamp"), 0) > F.getYYYYMMDDHHSS(21500));
    }

    @Test
    public void exchangeOfficeUpgradesAndTurnsCashIntoGoldFromItsWindow() {
        city(13630, 5250000, 20);
        StaticUnit office = build("currency_exchange_office", 5, 5);
        int id = office.getId();
        passTime(3250);

        // The window opens on the first tap; a level above the office's offers its upgrade.
        WindowManager.closeAll();
        long cash = GameState.getAmountCash();
        Play.tapTile(6, 6);
        // The second option with its dialog confirmation starts the upgrade, which costs 2,500,000
        // cash.
        Play.tap(R.id.option2);
        Play.tap(R.id.dialog_ok);
        assertEquals(4, Game.grid.getTile(5, 5).getObject().getState());
        assertEquals(cash - 2500000, GameState.getAmountCash());
        // With 16% of the upgrade left, finishing it costs 20% of the full price.
        passTime(18144);
        WindowManager.closeAll();
        Play.tapTile(6, 6);
        assertEquals("Finish now (7,000,000 cash)", Play.text(R.id.building_window_speedup));
        // Passes the remaining 3456 s, so the upgrade has had its full 21600 s.
        passTime(6 * 3600 - 18144);

        WindowManager.closeAll();
        cash = GameState.getAmountCash();
        Play.tapTile(6, 6);
        Play.tap(R.id.option1);
        assertEquals(cash - 2500000, GameState.getAmountCash());
        // Paying 2,500,000 through the first option stores a pending output of 3 gold for this
        // office under a key built from its id.
        assertEquals("3", SSActivity.dcm.getGameStateProperty("CURRENCY_EXCHANGE_OFFICE_" + id + "_goldOutput"));

        long gold = GameState.getAmountGold();
        Play.tapTile(6, 6);
        assertTrue(Building.isOpen());
        passTime(12 * 3600);
        Play.tapTile(6, 6);
        // After twelve hours the tap pays out the 3 gold and the stored output drops back to "0".
        assertEquals(gold + 3, GameState.getAmountGold());
        assertEquals("0", SSActivity.dcm.getGameStateProperty("CURRENCY_EXCHANGE_OFFICE_" + id + "_goldOutput"));

        // Too little cash: the bank opens with the shortfall and nothing is exchanged.
        WindowManager.closeAll();
        Play.tapTile(6, 6);
        Play.tap(R.id.option1);
        cash = GameState.getAmountCash();
        // The expected shortfall is computed from the cash left after both payments, so the test
        // does not depend on the exact balance.
        assertEquals(Game.string(R.string.you_need_more_cash, F.numberFormat(2500000 - cash, false)), Play.text(R.id.text));
        assertEquals("0", SSActivity.dcm.getGameStateProperty("CURRENCY_EXCHANGE_OFFICE_" + id + "_goldOutput"));
    }

    @Test
    public void portProfitIsCollectedWhileItsBoatIsDocked() {
        city(100, 5000, 20);
        road(10, 12, 7);
        // Keeps the last Boat among the scene's holders; the city's port supplies it without
        // anything being built.
        Boat boat = null;
        for (SpriteHolder holder : Scene.getHolders()) {
            if (holder instanceof Boat) {
                boat = (Boat) holder;
            }
        }
        Play.idle(10);
        assertEquals(Boat.State.AT_SEA, boat.getState());
        long cash = GameState.getAmountCash();
        // While the boat is at sea, a tap on the port at (11, 5) opens its window and pays
        // nothing.
        Play.tapTile(11, 5);
        assertEquals(cash, GameState.getAmountCash());
        assertTrue(Building.isOpen());
        WindowManager.closeAll();

        // Nine hundred idle seconds bring the boat into port, and the tap then collects 380 cash;
        // ten seconds later the boat is back at sea.
        Play.idle(900);
        assertEquals(Boat.State.IN_PORT, boat.getState());
        WindowManager.closeAll();
        cash = GameState.getAmountCash();
        Play.tapTile(11, 5);
        assertEquals(cash + 380, GameState.getAmountCash());
        Play.idle(10);
        assertEquals(Boat.State.AT_SEA, boat.getState());
    }

    @Test
    public void buildingXpRaisesTheLevelAndTheLevelUpWindowPaysItOnce() {
        city(95, 5000, 20);
        build("smallhouse1", 5, 5);
        long cash = GameState.getAmountCash();
        // The house's XP takes the city from 95 XP to level 2; within three seconds the HUD, the
        // level-up popup and a 10,000 cash reward all show it.
        Play.idle(3);
        assertEquals("2", Play.text(R.id.hud_level));
        assertTrue(WindowManager.isVisible(LevelUp.class.getName()));
        assertEquals(Game.string(R.string.popup_level_up, 2), Play.text(R.id.popup_title));
        assertEquals(cash + 10000, GameState.getAmountCash());

        Play.tap(R.id.popup_ok);
        WindowManager.closeAll();
        // After the restart the window does not come back, because lastLevelShown was stored as
        // "2".
        Play.start();
        Play.idle(3);
        assertFalse(WindowManager.isVisible(LevelUp.class.getName()));
        assertEquals("2", SSActivity.dcm.getGameStateProperty("lastLevelShown"));
    }

    @Test
    public void timeWarpChargesGoldAndMovesTheTimersOnce() {
        city(0, 5000, 1);
        StaticUnit shop = build("newsstand", 5, 5);
        road(4, 6, 6);
        // While the shop is still being built it reports state 2 and the time-warp button is
        // shown.
        assertEquals(2, shop.getState());
        assertEquals(View.VISIBLE, Play.view(R.id.hud_button_timewarp).getVisibility());

        // One gold short: the bank opens with the shortfall and no time passes.
        Play.tap(R.id.hud_button_timewarp);
        Play.tap(R.id.button_buy);
        // With 1 gold the bank window reports a shortfall of 1, and the shop's state stays at 2.
        assertEquals(Game.string(R.string.you_need_more_gold, "1"), Play.text(R.id.text));
        Play.idle(1);
        assertEquals(2, shop.getState());

        WindowManager.closeAll();
        SSActivity.dcm.setGameStateProperty("gold", 2);
        Play.tap(R.id.hud_button_timewarp);
        Play.tap(R.id.button_buy);
        Play.idle(1);
        // With 2 gold the warp finishes the construction, makes profit ready, uses all the gold
        // and hides its button.
        assertEquals(3, shop.getState());
        assertEquals(Commercial.ICON_PROFIT, shop.getIcon().getImagePath());
        assertEquals(0, GameState.getAmountGold());
        assertEquals(View.GONE, Play.view(R.id.hud_button_timewarp).getVisibility());
    }
}
