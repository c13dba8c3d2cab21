/*
 * Tests the shop, construction, roads, expansions and the bank through the HUD and windows. A
 * GameServer started once for the class also puts smallhouse2 on sale. Each test first calls
 * startCity, which closes leftover windows, starts the game, closes the tutorial welcome and marks
 * the tutorial done. Tests that need price points or sale data call fetchServerSettings. cell
 * finds a shop grid cell by its title, and price and image read that cell's price text and badge
 * resource. startCity and fetchServerSettings are package-visible, and PaidPurchaseTest reuses
 * them.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import common.F;

import definitions.ExpansionDefinition;
import definitions.RewardDefinition;

import engine.Scene;
import engine.SSActivity;
import engine.Tile;

import game.Game;
import game.GameState;
import game.Play;

import java.util.HashMap;

import managers.WindowManager;

import objects.Fence;
import objects.Road;
import objects.SpriteHolder;
import objects.StaticUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/**
 * Shop, construction, roads, expansions and the bank, played through the HUD and the windows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private static GameServer server;

    @BeforeClass
    public static void startServer() {
        server = GameServer.start(GameServer.DEFAULT_PORT);
        // The sale setting is what gives Small house 2 its sale25 badge in the first test.
        server.setSetting("items_on_sale", "smallhouse2");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void shopTabsShowNamePriceLockAndBadges() {
        startCity();
        fetchServerSettings();
        Play.tap(R.id.hud_button_build);
        Play.tap(R.id.shop_tab_residential);

        View house = cell("Small house 1");
        assertEquals("620", price(house));
        // Small house 1 carries the new-item badge, not a sale badge.
        assertEquals(R.drawable.new_item, image(house, R.id.building_sale));
        View onSale = cell("Small house 2");
        assertEquals("465", price(onSale));
        assertEquals(R.drawable.sale25, image(onSale, R.id.building_sale));
        View locked = cell("Small house 3");
        // A locked item shows its unlock level where the price would be.
        assertEquals("Level 3", price(locked));
        assertEquals(R.drawable.building_locked, image(locked, R.id.building_lock));
        // An unlocked item's lock image is a drawable with no bitmap.
        assertNull(((BitmapDrawable) ((ImageView) house.findViewById(R.id.building_lock)).getDrawable()).getBitmap());
        Play.tap(locked);
        // Tapping a locked cell does not open the construction window.
        assertFalse(ConstructionOption.isOpen());

        Play.tap(R.id.shop_tab_commercial);
        // Prices use grouping separators, so 1100 shows as "1,100".
        assertEquals("1,100", price(cell("Farm")));
        Play.tap(R.id.shop_tab_community);
        assertEquals("Level 2", price(cell("Church")));
        Play.tap(R.id.shop_tab_decorations);
        assertEquals("110", price(cell("Statue")));
        Play.tap(R.id.shop_close);
    }

    @Test
    public void aHouseIsBuiltFromTheShopAndRunsAfterItsConstructionTime() {
        startCity();
        // Past the tutorial, buildings take their construction time.
        SSActivity.dcm.setGameStateProperty("tutorialReady", 1);
        Play.tap(R.id.hud_button_build);
        Play.tap(R.id.shop_tab_residential);
        Play.tap(cell("Small house 1"));
        Play.tap(R.id.button_ok);

        // After OK the new house is the dragged object, every window is closed, and the HUD shows
        // confirm, cancel and the drag help.
        StaticUnit house = (StaticUnit) GameState.getDraggingObject();
        assertFalse(WindowManager.isAnyWindowVisible());
        assertEquals(View.VISIBLE, Play.view(R.id.hud_confirm_icons).getVisibility());
        assertEquals(View.VISIBLE, Play.view(R.id.hud_button_cancel).getVisibility());
        assertEquals(Game.instance.getString(R.string.help_building_drag_to_empty_space), ((TextView) Play.view(R.id.hud_help)).getText().toString());
        Play.tapTile(3, 3);
        Play.tap(R.id.hud_button_confirm);

        assertNull(GameState.getDraggingObject());
        // The house costs 620 cash and grants 12 XP.
        assertEquals(5000 - 620, GameState.getAmountCash());
        assertEquals(12, GameState.getAmountXP());
        // State 2 with more than 110 seconds left means the house is still under construction.
        assertEquals(2, house.getState());
        assertTrue(house.getConstructionTimeLeftSeconds() > 110);
        // Placed at (3, 3), the house also covers (4, 4).
        assertTrue(Game.grid.getTile(3, 3).getObject() == house && Game.grid.getTile(4, 4).getObject() == house);
        HashMap<String, String> row = SSActivity.dcm.getObjectProperties(house.getId());
        assertEquals("smallhouse1", row.get("key"));
        assertEquals("2", row.get("state"));

        // Cancel takes a second house away and charges nothing.
        Play.tap(R.id.hud_button_build);
        Play.tap(cell("Small house 2"));
        Play.tap(R.id.button_ok);
        StaticUnit cancelled = (StaticUnit) GameState.getDraggingObject();
        Play.tap(R.id.hud_button_cancel);
        // Cancelling the second house charges nothing and removes it from both the units and the
        // scene's holders.
        assertEquals(5000 - 620, GameState.getAmountCash());
        assertFalse(GameState.getUnits().contains(cancelled));
        assertFalse(Scene.getHolders().contains(cancelled));
        assertEquals(View.GONE, Play.view(R.id.hud_confirm_icons).getVisibility());

        // The construction time has passed.
        row.put("constructionTimeStamp", String.valueOf(F.getYYYYMMDDHHSS(-1)));
        // The backdated construction stamp is saved, so the next start finds the construction
        // finished.
        SSActivity.dcm.saveObject(row.get("id"), row);
        Play.start();
        assertEquals(3, Game.grid.getTile(3, 3).getObject().getState());
        assertEquals("3", SSActivity.dcm.getObjectProperties(house.getId()).get("state"));
    }

    @Test
    public void roadsAreLaidOnFreeUnlockedTiles() {
        startCity();
        long roads = RewardDefinition.get("ROADS_BUILT").getCurrentValue();
        Play.tap(R.id.hud_button_road);
        assertEquals(Game.instance.getString(R.string.gui_help_roads), ((TextView) Play.view(R.id.hud_help)).getText().toString());
        // (2, 3) is tapped twice but counts once. (30, 30) lies outside the unlocked area and is
        // ignored.
        Play.tapTile(2, 2);
        Play.tapTile(2, 3);
        Play.tapTile(2, 3);
        Play.tapTile(30, 30);
        Play.tap(R.id.hud_button_confirm);
        // The tap after confirm falls outside road mode and lays nothing.
        Play.tapTile(2, 4);

        // Two roads at 10 cash each: 5000 − 20 = 4980, and the ROADS_BUILT counter rises by 2.
        assertEquals(5000 - 2 * 10, GameState.getAmountCash());
        assertEquals(roads + 2, RewardDefinition.get("ROADS_BUILT").getCurrentValue());
        assertNull(Game.grid.getTile(30, 30).getObject());
        assertNull(Game.grid.getTile(2, 4).getObject());

        // After a restart both roads are still on the grid, so they were stored.
        Play.start();
        assertTrue(Game.grid.getTile(2, 2).getObject() instanceof Road);
        assertTrue(Game.grid.getTile(2, 3).getObject() instanceof Road);
    }

    @Test
    public void anExpansionIsBoughtAndKeptAfterARestart() {
        startCity();
        // 100 XP is enough for the expansion bought here.
        SSActivity.dcm.setGameStateProperty("xp", 100L);
        Play.tap(R.id.hud_button_build);
        Play.tap(R.id.shop_tab_expansions);
        ViewGroup grid = (ViewGroup) Play.view(R.id.shop_grid);
        // Child 2 is priced in gold (10), child 3 in cash (5,000).
        assertEquals("10", price(grid.getChildAt(2)));
        assertEquals("5,000", price(grid.getChildAt(3)));
        Play.tap(grid.getChildAt(2));
        assertEquals("Buy this expansion for 10 gold?", ((TextView) Play.view(R.id.dialog_title)).getText().toString());
        Play.tap(R.id.dialog_ok);

        assertFalse(WindowManager.isAnyWindowVisible());
        // The city starts with 20 gold, so 10 are left.
        assertEquals(20 - 10, GameState.getAmountGold());
        assertEquals(Game.instance.getString(R.string.expansion_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Game.grid.getTile(23, 23).isUnlocked());
        // The unlocked area now reaches (23, 23) but not (24, 24).
        assertFalse(Game.grid.getTile(24, 24).isUnlocked());
        int fences = 0;
        for (SpriteHolder holder : Scene.getHolders()) {
            if (holder instanceof Fence && holder.isVisible()) {
                Tile tile = ((Fence) holder).getTile();
                assertTrue(tile.getCoordX() == 24 || tile.getCoordY() == 24);
                fences++;
            }
        }
        // Every visible fence lies in column 24 or row 24, and there are 2 × 24 + 1 = 49 of them.
        assertEquals(2 * 24 + 1, fences);

        Play.start();
        // The bought expansion is counted again after the restart.
        assertEquals(1, ExpansionDefinition.expansionsExecuted());
        assertTrue(Game.grid.getTile(23, 23).isUnlocked());
        assertTrue(Game.grid.isWithinBounds(23, 23));
    }

    @Test
    public void aShortfallLeadsToTheBankWhereBillingAnswersUnpaid() {
        startCity();
        fetchServerSettings();
        // Small house 1 costs 620, so 200 cash leaves a shortfall of 620 − 200 = 420.
        SSActivity.dcm.setGameStateProperty("cash", 200L);
        Play.tap(R.id.hud_button_build);
        Play.tap(R.id.shop_tab_residential);
        Play.tap(cell("Small house 1"));
        Play.tap(R.id.button_ok);
        assertNull(GameState.getDraggingObject());
        assertEquals("You need 420 more cash.", ((TextView) Play.view(R.id.text)).getText().toString());

        // The bank button opens the shop with its shop tab selected.
        Play.tap(R.id.button_bank);
        assertTrue(ShopMenu.isOpen());
        assertTrue(Play.view(R.id.shop_tab_shop).isSelected());
        ViewGroup grid = (ViewGroup) Play.view(R.id.shop_grid);
        View cashPack = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.shop_pricepoint_price)).getText().toString().equals("$1.99")) {
                cashPack = grid.getChildAt(i);
            }
        }
        assertNotNull(cashPack);
        assertEquals("25,000 cash", ((TextView) cashPack.findViewById(R.id.shop_pricepoint_amount)).getText().toString());
        Play.tap(cashPack.findViewById(R.id.shop_pricepoint_buy));
        // Without PaidPurchaseTest's shadow, billing reports the purchase as not completed and no
        // cash is added.
        assertEquals(Game.instance.getString(R.string.gui_purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(200, GameState.getAmountCash());
        Play.tap(R.id.shop_close);
    }

    @Test
    public void refusedBuildsAndExpansionsSayWhy() {
        startCity();
        // A locked item that still opens: the currency exchange office (level 12).
        Play.tap(R.id.hud_button_build);
        Play.tap(R.id.shop_tab_commercial);
        Play.tap(cell("Currency exchange office"));
        Play.tap(R.id.button_ok);
        // The item opens its construction window, but OK is refused with the unlock level and no
        // drag starts.
        assertEquals("Unlocked at level 12.", ShadowToast.getTextOfLatestToast());
        assertNull(GameState.getDraggingObject());
        Play.tap(R.id.button_cancel);

        // An invalid spot: outside the unlocked area nothing is built or charged.
        Play.tap(R.id.shop_tab_residential);
        Play.tap(cell("Small house 1"));
        Play.tap(R.id.button_ok);
        // (30, 30) lies outside the unlocked area.
        Play.tapTile(30, 30);
        Play.tap(R.id.hud_button_confirm);
        assertEquals(Game.instance.getString(R.string.gui_cannot_build_here), ShadowToast.getTextOfLatestToast());
        assertEquals(5000, GameState.getAmountCash());
        assertNull(Game.grid.getTile(30, 30).getObject());
        Play.tap(R.id.hud_button_cancel);

        // Expansions: the island (owned), the first (locked at level 1), the second before the first.
        Play.tap(R.id.hud_button_build);
        Play.tap(R.id.shop_tab_expansions);
        ViewGroup grid = (ViewGroup) Play.view(R.id.shop_grid);
        Play.tap(grid.getChildAt(0));
        assertEquals(Game.instance.getString(R.string.expansion_already_owned), ShadowToast.getTextOfLatestToast());
        Play.tap(grid.getChildAt(2));
        assertEquals(Game.instance.getString(R.string.expansion_is_locked), ShadowToast.getTextOfLatestToast());
        // XP is raised to 925 so that the second expansion is refused because the first is not
        // owned, not because of the level.
        SSActivity.dcm.setGameStateProperty("xp", 925L);
        Play.tap(grid.getChildAt(4));
        assertEquals(Game.instance.getString(R.string.expansion_buy_other_first), ShadowToast.getTextOfLatestToast());
        // None of the refusals opens a confirmation dialog, and no expansion is executed.
        assertFalse(Dialog.isOpen());
        assertEquals(0, ExpansionDefinition.expansionsExecuted());
        Play.tap(R.id.shop_close);
    }

    /** Starts the city with no window left from an earlier test, and closes the tutorial's welcome. */
    static void startCity() {
        // Closes any window left open from an earlier test before the start.
        WindowManager.closeAll();
        Play.start();
        // The welcome window only appears on some starts, so it is closed only when it is visible.
        if (WindowManager.isVisible(Tutorial.class.getName())) {
            Play.tap(R.id.tutorial_button);
        }
        // These tests start past the tutorial, whose later steps would open over the shop.
        SSActivity.dcm.setGameStateProperty("tutorialReady", 1);
    }

    /** Plays until the game has fetched the server's settings and price points (every 30 seconds). */
    static void fetchServerSettings() {
        // Idles at most 120 steps and stops as soon as price points have been stored.
        for (int i = 0; i < 120 && SSActivity.dcm.getPricePoints().isEmpty(); i++) {
            Play.idle(1);
        }
        // The player dismisses whatever popped up meanwhile (cross-promotion, sale, rewards).
        WindowManager.closeAll();
    }

    private static View cell(String title) {
        ViewGroup grid = (ViewGroup) Play.view(R.id.shop_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Cells are matched by their building_title text, and the first match is returned.
            if (((TextView) grid.getChildAt(i).findViewById(R.id.building_title)).getText().toString().equals(title)) {
                return grid.getChildAt(i);
            }
        }
        // A missing title fails the test and names the title it looked for.
        throw new AssertionError("no shop cell " + title);
    }

    private static String price(View cell) {
        return ((TextView) cell.findViewById(R.id.building_currency_value)).getText().toString();
    }

    private static int image(View cell, int id) {
        // Returns the resource id the cell's image drawable was created from, so badges can be
        // compared with R.drawable ids.
        return Shadows.shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
