/*
 * Tests for the Building window and HUD actions on one house. The city is set up by writing rows
 * to the database instead of using the shop. cityWithHouse starts the game, sets the XP for level
 * 12, saves a house row and a road row, then starts again so both are loaded. Tests tap the house,
 * press buttons, and then check the stored row (row), the grid tiles and the reward counters
 * (count). expireAndRestart backdates a timer stamp and restarts, so the timer's end is handled
 * when the game loads. In the asserts, state "3" is a running building, "4" an upgrading one and
 * "5" a demolishing one.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.sparklingsociety.cigbasis.R;

import common.F;

import definitions.LevelDefinition;
import definitions.RewardDefinition;

import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Play;

import java.util.HashMap;

import managers.DataManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.GridObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The player's jobs on a running small house at (12, 14) with a road at (14, 14), started as a player
 * starts them: a tap on the house, then the Building window's or the HUD's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingTest {

    /**
     * The row id and grid object id of the house; tapHouse and BuildingOrderTest rely on the house
     * being at (12, 14).
     */
    static final int HOUSE = 9001;
    private static final int ROAD = 9002;

    /**
     * A level-12 city (tutorial over, orders running) with the house and the road. Windows still
     * open from the first start (the welcome message) are closed, as the player does.
     */
    static void cityWithHouse(String houseLevel) {
        // The first start creates the database that the rows below are written into.
        Play.start();
        // Sets the XP to the amount level 12 needs, so level locks do not block the actions
        // tested.
        SSActivity.dcm.setGameStateProperty("xp", LevelDefinition.getXpNeededForLevel(12));
        save(HOUSE, "smallhouse1", 12, houseLevel);
        save(ROAD, "road", 14, "0");
        // The second start loads the saved rows, so the house and the road become grid objects.
        Play.start();
        Play.idle(3);
        WindowManager.closeAll();
    }

    /**
     * Writes a minimal object row: state 3, the given x, a fixed gridY of 14, and the level. It is
     * saved under the id as a string, so the house sits at (12, 14) and the road at (14, 14).
     */
    private static void save(int id, String key, int x, String level) {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("id", String.valueOf(id));
        row.put("key", key);
        row.put("state", "3");
        row.put("gridX", String.valueOf(x));
        row.put("gridY", "14");
        row.put("currentLevel", level);
        SSActivity.dcm.saveObject(String.valueOf(id), row);
    }

    /**
     * Returns null once the object has been deleted; the demolish and store tests rely on this.
     */
    static HashMap<String, String> row(int id) {
        return SSActivity.dcm.getObjectProperties(id);
    }

    /** Puts a stored timer stamp in the past and restarts the game over the same database. */
    private static void expireAndRestart(String stamp) {
        HashMap<String, String> house = row(HOUSE);
        // The stamp is set to a time in the past, so the timer has ended when the game reloads.
        house.put(stamp, String.valueOf(F.getYYYYMMDDHHSS(-1)));
        SSActivity.dcm.saveObject(String.valueOf(HOUSE), house);
        Play.start();
        Play.idle(2);
    }


    /**
     * Tests read a reward counter before and after an action and expect it to rise by one.
     */
    private static long count(String reward) {
        return RewardDefinition.get(reward).getCurrentValue();
    }

    static void tapHouse() {
        Play.tapTile(12, 14);
    }

    @Test
    public void inspectShowsTheTenantsAndTheUpgradeOffer() {
        cityWithHouse("0");
        tapHouse();

        assertTrue(Building.isOpen());
        assertEquals(ObjectManager.getName("smallhouse1"), Play.text(R.id.building_window_title));
        String summary = Play.text(R.id.building_window_summary);
        // The summary shows the house's resident capacity (28) and its upgrade level, 0 of 5, and
        // its text includes the upgrade price, 264.
        assertTrue(summary, summary.contains("of 28\nUpgrade level 0 of 5\n"));
        assertTrue(summary, summary.contains("264"));
        assertTrue(summary, summary.endsWith("Each level adds room for 6 residents"));
    }

    @Test
    public void upgradeChargesAndRaisesTheLevelWhenItsTimerEnds() {
        cityWithHouse("0");
        long upgrades = count("UPGRADES");
        tapHouse();
        Play.tap(R.id.building_window_upgrade);

        // The city starts with 5000 cash, so the upgrade leaves 5000 − 264 = 4736.
        assertEquals(5000 - 264, GameState.getAmountCash());
        assertEquals("4", row(HOUSE).get("state"));
        assertEquals(upgrades + 1, count("UPGRADES"));

        // After the backdated upgrade timer runs out on load, the house runs again at level 1.
        expireAndRestart("upgradeTimeStamp");
        assertEquals("3", row(HOUSE).get("state"));
        assertEquals("1", row(HOUSE).get("currentLevel"));
    }

    @Test
    public void speedUpFinishesTheTimerForCashOrGold() {
        cityWithHouse("0");
        long speedUps = count("SPEEDUP_MAX");
        tapHouse();
        Play.tap(R.id.building_window_upgrade);
        tapHouse();
        // While the house upgrades, the window offers to finish at once for 900 cash.
        assertEquals("Finish now (900 cash)", Play.text(R.id.building_window_speedup));
        Play.tap(R.id.building_window_speedup);

        // Both charges together: 5000 − 264 − 900 = 3836.
        assertEquals(5000 - 264 - 900, GameState.getAmountCash());
        assertEquals("3", row(HOUSE).get("state"));
        assertEquals("1", row(HOUSE).get("currentLevel"));
        assertEquals(speedUps + 1, count("SPEEDUP_MAX"));

        tapHouse();
        Play.tap(R.id.building_window_upgrade);
        tapHouse();
        // The second upgrade's speed-up is offered for 1 gold.
        assertEquals("Finish now (1 gold)", Play.text(R.id.building_window_speedup_gold));
        Play.tap(R.id.building_window_speedup_gold);

        // The city starts with 20 gold, so 19 are left.
        assertEquals(20 - 1, GameState.getAmountGold());
        assertEquals("2", row(HOUSE).get("currentLevel"));
        assertEquals(speedUps + 2, count("SPEEDUP_MAX"));
    }

    @Test
    public void demolishFromTheWindowRemovesTheHouseWhenItsTimerEnds() {
        cityWithHouse("0");
        long demolished = count("DEMOLISH");
        tapHouse();
        Play.tap(R.id.building_window_demolish);
        Play.tap(R.id.dialog_ok);

        // Confirming the dialog starts the demolition (state 5) instead of removing the house at
        // once.
        assertEquals("5", row(HOUSE).get("state"));
        assertEquals(demolished + 1, count("DEMOLISH"));

        expireAndRestart("demolishTimeStamp");
        // When the demolish timer ends on load, both the row and the grid tile are cleared.
        assertNull(row(HOUSE));
        assertNull(Game.grid.getTile(12, 14).getObject());
    }

    @Test
    public void destroyModeRemovesMarkedRoadsAtOnceAndStartsDemolishingTheRest() {
        cityWithHouse("0");
        // In destroy mode each tap marks a building, and confirm acts on everything marked.
        Play.tap(R.id.hud_button_destroy);
        tapHouse();
        Play.tapTile(14, 14);
        Play.tap(R.id.hud_button_confirm);

        assertNull(row(ROAD));
        assertNull(Game.grid.getTile(14, 14).getObject());
        assertEquals("5", row(HOUSE).get("state"));
        // The game returns to DEFAULT mode after the confirm.
        assertEquals(SSActivity.Mode.DEFAULT, SSActivity.instance.getMode());
        tapHouse();
        assertTrue(Play.text(R.id.building_window_summary).startsWith("Demolition time left"));
    }

    @Test
    public void moveTakesTheHouseToTheTappedSpotForFree() {
        cityWithHouse("0");
        tapHouse();
        Play.tap(R.id.building_window_move);
        Play.tapTile(17, 17);
        Play.tap(R.id.hud_button_confirm);

        assertEquals("17", row(HOUSE).get("gridX"));
        assertEquals("17", row(HOUSE).get("gridY"));
        assertEquals("3", row(HOUSE).get("state"));
        assertEquals(5000, GameState.getAmountCash());
        // The house covers more than one tile: placed at (17, 17) it also fills (18, 18).
        assertEquals(HOUSE, (int) Game.grid.getTile(18, 18).getObject().getId());
        assertNull(Game.grid.getTile(12, 14).getObject());
    }

    @Test
    public void storedHouseComesBackFreeAndRunningAtItsLevel() {
        // Level 2, so the test can check that storing keeps the level.
        cityWithHouse("2");
        tapHouse();
        Play.tap(R.id.building_window_store);
        Play.tap(R.id.dialog_ok);

        // Storing deletes the grid row and moves the building into the warehouse's own records.
        assertNull(row(HOUSE));
        assertNull(Game.grid.getTile(12, 14).getObject());
        assertTrue(WareHouse.isOpen());
        assertEquals(1, ((DataManager) SSActivity.dcm).warehouse.getAllRecords().size());
        // Closed, the warehouse opens again from the HUD.
        Play.tap(R.id.warehouse_close);
        assertFalse(WareHouse.isOpen());
        Play.tap(R.id.hud_button_warehouse);

        // Tapping the first warehouse entry starts a drag, which is placed and confirmed like a
        // new building.
        Play.tap(((ViewGroup) Play.view(R.id.warehouse_list)).getChildAt(0));
        Play.tapTile(17, 17);
        Play.tap(R.id.hud_button_confirm);

        // The id is read from the placed object, because the test does not rely on the restored
        // house keeping HOUSE.
        GridObject house = (GridObject) Game.grid.getTile(17, 17).getObject();
        assertEquals(3, house.getState());
        assertEquals(2, house.getCurrentUpgradeLevel());
        assertEquals("2", row(house.getId()).get("currentLevel"));
        assertEquals(0, ((DataManager) SSActivity.dcm).warehouse.getAllRecords().size());
        assertEquals(5000, GameState.getAmountCash());
    }

    @Test
    public void shortfallsOccupiedSpotsAndBusyBuildingsAreRefused() {
        cityWithHouse("0");
        // Not enough cash for the upgrade: the bank with the shortfall, nothing charged.
        SSActivity.dcm.setGameStateProperty("cash", 100L);
        tapHouse();
        Play.tap(R.id.building_window_upgrade);
        assertTrue(GoToBank.isOpen());
        // The upgrade costs 264 and the city has 100 cash, so the bank reports 264 − 100 = 164
        // missing.
        assertEquals("You need 164 more cash.", Play.text(R.id.text));
        assertEquals(100, GameState.getAmountCash());
        assertEquals("3", row(HOUSE).get("state"));
        Play.tap(R.id.button_cancel);

        // A move onto the road is refused; the house is still dragged and cancel puts it back.
        tapHouse();
        Play.tap(R.id.building_window_move);
        // The house spans two tiles in x, so at (13, 14) it would cover (14, 14), where the road
        // is.
        Play.tapTile(13, 14);
        Play.tap(R.id.hud_button_confirm);
        assertEquals(SSActivity.instance.getString(R.string.gui_cannot_build_here), ShadowToast.getTextOfLatestToast());
        // After the refusal the house is still being dragged (state 1) until cancel puts it back.
        assertEquals(1, GameState.getDraggingObject().getState());
        Play.tap(R.id.hud_button_cancel);
        assertEquals("12", row(HOUSE).get("gridX"));
        assertEquals(HOUSE, (int) Game.grid.getTile(12, 14).getObject().getId());

        // A road offers no upgrade.
        Play.tapTile(14, 14);
        assertEquals(View.GONE, Play.view(R.id.building_window_upgrade).getVisibility());
        Play.tap(R.id.building_window_close);

        // While upgrading, the window offers no store, and storing does nothing.
        SSActivity.dcm.setGameStateProperty("cash", 5000L);
        tapHouse();
        Play.tap(R.id.building_window_upgrade);
        tapHouse();
        assertEquals(View.GONE, Play.view(R.id.building_window_store).getVisibility());
        ((GridObject) Game.grid.getTile(12, 14).getObject()).putInWareHouse();
        assertEquals("4", row(HOUSE).get("state"));
        assertEquals(0, ((DataManager) SSActivity.dcm).warehouse.getAllRecords().size());
    }
}
