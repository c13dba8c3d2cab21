/*
 * Drives the whole game activity against a local game server: first start and quit, restoring a
 * saved city, the periodic loop's saving, settings and popups, the daily reward, sale banners and
 * the tutorial. One server serves every test in the class and keeps any setting a test gives it.
 * Each test begins as a new install that closes leftover windows, resets the tutorial and moves
 * the system clock on. The static helpers tap through popups, buy and place buildings and lay
 * roads, so each test reads as a player's actions.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sparklingsociety.cigbasis.R;

import common.Alert;
import common.F;

import definitions.LevelDefinition;

import engine.SSActivity;
import engine.Scene;

import gui.DailyReward;
import gui.GridViewObjects;
import gui.SaleNotification;
import gui.ShopMenu;
import gui.Tutorial;
import gui.component.TwoWayGridView;

import interfaces.Buildable;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import managers.DataManager;
import managers.OrderManager;
import managers.WindowManager;

import objects.Cloud;
import objects.StaticUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import server.GameServer;

/**
 * Start and quit, save and restore, the loop and the windows it opens, the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class CityLifecycleTest {

    /**
     * Shared by all tests in the class: a setting placed on it stays until a test sets it back.
     */
    static GameServer server;
    static int installs;
    static final ArrayList<String> tutorialSteps = new ArrayList<String>();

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
        install();
    }

    /** A new install in a process that ran other tests: their windows and tutorial go; the clock goes on. */
    static void install() {
        WindowManager.closeAll();
        Tutorial.reset();
        // Each install advances the clock one day more than the last, so three installs move it 1,
        // 2 and 3 days, six days in all.
        ShadowSystemClock.advanceBy(Duration.ofDays(++installs));
    }


    /** Lets the loop run and taps away the tutorial steps (noted) and popups it opens. */
    static void ok() {
        // Repeats while the last round found a window to answer; each round idles two seconds
        // first, so a window opened in reply to a tap is caught in the next round. Tutorial
        // messages are recorded in the order they appear.
        for (boolean tapped = true; tapped; ) {
            Play.idle(2);
            if (WindowManager.hasFocus(Tutorial.class.getName())) {
                tutorialSteps.add(Play.text(R.id.tutorial_message));
                Play.tap(R.id.tutorial_button);
            } else if (WindowManager.hasFocus("gui.Reward") || WindowManager.hasFocus("gui.LevelUp")) {
                Play.tap(R.id.popup_ok);
            } else if (WindowManager.hasFocus("gui.SparkSocGames")) {
                Play.tap(R.id.popup_cancel);
            } else {
                tapped = false;
            }
        }
    }

    /** Buys a building on a shop tab and places it where the game puts it. */
    static StaticUnit build(int tab, String key) throws Exception {
        ok();
        Play.tap(R.id.hud_button_build);
        ok();
        Play.tap(tab);
        // A building's position in the shop grid is its index in the private static KEYS list,
        // read by reflection; a key missing from that list gives position -1.
        Field keys = GridViewObjects.class.getDeclaredField("KEYS");
        keys.setAccessible(true);
        ((TwoWayGridView) Play.view(R.id.shop_grid)).performItemClick(null, ((List<?>) keys.get(null)).indexOf(key), 0);
        Play.tap(R.id.button_ok);
        // The unit is taken from the dragging object while it is still being placed, before the
        // confirm tap.
        StaticUnit unit = (StaticUnit) GameState.getDraggingObject();
        Play.tap(R.id.hud_button_confirm);
        return unit;
    }

    /** Lays roads on tiles given as x, y pairs. */
    static void road(int... tiles) {
        Play.tap(R.id.hud_button_road);
        // Tiles come in x, y pairs; with an odd count, the last y index falls outside the array
        // and throws.
        for (int i = 0; i < tiles.length; i += 2) {
            Play.tapTile(tiles[i], tiles[i + 1]);
        }
        Play.tap(R.id.hud_button_confirm);
    }

    static StaticUnit unit(String key) {
        for (Buildable unit : GameState.getUnits()) {
            if (unit.getKey().equals(key)) {
                return (StaticUnit) unit;
            }
        }
        return null;
    }

    @Test
    public void firstStartMakesANewCityAndQuitStoresTheExit() {
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        Play.idle(1);
        assertNotNull(unit("port"));
        assertNotNull(unit("cruiseterminal"));
        assertEquals(5000, GameState.getAmountCash());
        assertEquals(20, GameState.getAmountGold());
        assertTrue(WindowManager.isVisible(Tutorial.class.getName()));
        assertEquals(game.get().getCloudAmount(), Scene.getHolders().stream().filter(holder -> holder instanceof Cloud).count());

        // A pause drops the part of a minute played so far
        Play.idle(40);
        // Worked example: 40 s, a pause, then 40 s more make 80 s played, yet the count stays 0
        // because the first 40 s are dropped; 20 s more complete a minute after the resume and
        // make it 1.
        game.pause().resume();
        Play.idle(40);
        assertEquals(0, Game.getTotalMinutesPlayedStatic());
        Play.idle(20);
        assertEquals(1, Game.getTotalMinutesPlayedStatic());

        game.pause().stop().destroy();
        assertNotNull(SSActivity.dcm.getGameStateProperty("datetimeOfLastExit"));
    }

    @Test
    public void restartShowsTheSameCity() throws Exception {
        Play.start();
        StaticUnit house = build(R.id.shop_tab_residential, "smallhouse1");
        road(house.getGridX(), house.getGridY() + 2);
        StaticUnit statue = build(R.id.shop_tab_decorations, "statue");
        StaticUnit stored = build(R.id.shop_tab_decorations, "statue");
        ok();
        Play.tapTile(stored.getGridX(), stored.getGridY());
        // The second statue goes to storage, confirmed by the dialog; the first statue is
        // upgraded, which puts it in state 4.
        Play.tap(R.id.building_window_store);
        Play.tap(R.id.dialog_ok);
        WindowManager.closeAll();
        Play.tapTile(statue.getGridX(), statue.getGridY());
        Play.tap(R.id.building_window_upgrade);
        assertEquals(4, statue.getState());
        // At level 12 the house gets an order
        GameState.addXP(LevelDefinition.getXpNeededForLevel(12));
        ok();
        ok();

        // Compared before the restarted loop changes anything
        String city = city();
        // A second activity over the same stored data, compared at once with no idling, so the
        // snapshot shows what was restored and not what the loop changed afterwards.
        Robolectric.buildActivity(Game.class).setup();
        assertEquals(city, city());
        // The restored order points at a unit of the restored city, and the warehouse holds one
        // record, matching the one stored statue.
        assertTrue(GameState.getUnits().contains(OrderManager.getOrders().get(0).getHouse()));
        assertEquals(1, ((DataManager) SSActivity.dcm).warehouse.getAllRecords().size());
    }

    /** Every unit's row (less tenant counts), currencies, XP and the order. */
    static String city() {
        // Sorted sets and maps make the string independent of the order in which units and
        // properties arrive, so equal cities give equal strings.
        TreeSet<String> rows = new TreeSet<String>();
        for (Buildable unit : GameState.getUnits()) {
            HashMap<String, String> row = ((StaticUnit) unit).getObjectProperties();
            row.remove("currentTenants");
            row.remove("currentEmployees");
            rows.add(new TreeMap<String, String>(row).toString());
        }
        OrderManager.Order order = OrderManager.getOrders().get(0);
        return rows + " " + GameState.getAmountCash() + " " + GameState.getAmountGold() + " " + GameState.getAmountXP()
            + " " + order.getHouse().getId() + order.getCurrency() + order.getAmountRequested();
    }

    @Test
    public void loopSavesToTheServerFetchesSettingsAndOpensOneWindowAtATime() {
        Play.start();
        ok();
        // A purchase waits locally, and the server holds settings for a sorry message, a currency
        // gift of 500 cash and a price point's gold; the loop picks all of them up.
        SSActivity.dcm.addPurchase("gold_pack", "order1", "data", "signature");
        server.setSetting("sorry_id", "1");
        server.setSetting("sorry_message", "Sorry for the outage");
        server.setSetting("add_currency_id", "1");
        server.setSetting("add_cash", "500");
        server.setSetting("p1.name", "gold_pack");
        server.setSetting("gold_pack.gold_value", "50");

        // After 31 s the loop has saved the city to the server, moved the purchase there and
        // emptied the local list, read the 50-gold price point and opened the sorry popup, while
        // cash is still 5000.
        Play.idle(31);
        assertTrue(server.getSavedGame(GameState.getUserKey()).contains("\"key\":\"port\""));
        assertEquals(1, server.getPurchases().size());
        assertEquals(0, SSActivity.dcm.getPurchases().size());
        assertEquals(50, SSActivity.dcm.getPricePoints().get(0).goldAmount);
        assertEquals("Sorry for the outage", Play.text(R.id.popup_text));
        assertEquals(5000, GameState.getAmountCash());
        Play.tap(R.id.popup_ok);
        Play.idle(2);
        assertTrue(WindowManager.hasFocus("gui.AddCurrency"));
        // The gift window follows only once the sorry popup is closed, and the cash then reads
        // 5000 + 500 = 5,500.
        assertEquals("5,500", Play.text(R.id.hud_cash));
        Play.tap(R.id.popup_ok);
        Play.idle(31);
        assertFalse(WindowManager.isAnyWindowVisible());
        server.setSetting("sorry_id", "0");
        server.setSetting("add_currency_id", "0");
    }

    /** A returning player's city: the tutorial is done. */
    static void startFinishedCity() {
        Play.start();
        Tutorial.quit();
        ok();
    }

    /** The daily reward looks at most every 30 s of wall-clock time: that wait runs down. */
    static void dailyRewardLooksAgain() throws Exception {
        // Reads the private static checkAlert by reflection; when it is set, its wait is shortened
        // by 30 s, and three idle seconds let the check run.
        Field alert = DailyReward.class.getDeclaredField("checkAlert");
        alert.setAccessible(true);
        if (alert.get(null) != null) {
            ((Alert) alert.get(null)).speedUpSeconds(30);
        }
        Play.idle(3);
    }

    static int checkmark(int day) {
        View item = ((ViewGroup) Play.view(R.id.daily_reward_items)).getChildAt(day);
        return shadowOf(((ImageView) item.findViewById(R.id.item_checkmark)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dailyRewardOnceADayAfterFiveMinutesPlayed() throws Exception {
        startFinishedCity();
        // Five minutes are already played, so the reward waits for the sixth minute, and 30 s
        // alone do not open it.
        SSActivity.dcm.setGameStateProperty("totalMinutesPlayed", 5);
        Play.idle(30);
        assertFalse(DailyReward.isOpen());
        // The sixth minute runs out; other periodic windows (offerwall, more games) are dismissed.
        for (int i = 0; i < 40 && !DailyReward.isOpen(); i++) {
            WindowManager.closeAll();
            dailyRewardLooksAgain();
        }
        assertTrue(DailyReward.isOpen());
        // First day: cash is 5000 + 10000 = 15000, the first day's checkmark shows and the second
        // day's is blank.
        assertEquals(15000, GameState.getAmountCash());
        assertEquals("10,000", Play.text(R.id.daily_reward_currency_amount));
        assertEquals(R.drawable.checkmark, checkmark(0));
        assertEquals(R.drawable.transparent, checkmark(1));
        Play.tap(R.id.daily_reward_thank_you);
        dailyRewardLooksAgain();
        assertFalse(DailyReward.isOpen());

        // The next day the streak goes on; a day missed starts it again
        SSActivity.dcm.setGameStateProperty("DAILY_REWARD_NEXT_TIMESTAMP", F.getYYYYMMDDHHSS(-3600));
        // With the next-reward time set a short while in the past, day 2 follows and cash goes
        // from 15000 to 40000, a 25000 gain.
        dailyRewardLooksAgain();
        assertEquals(40000, GameState.getAmountCash());
        assertEquals("2", SSActivity.dcm.getGameStateProperty("DAILY_REWARD_DAYS"));
        Play.tap(R.id.daily_reward_thank_you);
        SSActivity.dcm.setGameStateProperty("DAILY_REWARD_NEXT_TIMESTAMP", F.getYYYYMMDDHHSS(-30 * 3600));
        // Set further back, the streak starts again at day 1 and pays the first day's 10000 once
        // more: 40000 + 10000 = 50000.
        dailyRewardLooksAgain();
        assertEquals(50000, GameState.getAmountCash());
        assertEquals("1", SSActivity.dcm.getGameStateProperty("DAILY_REWARD_DAYS"));
    }

    @Test
    public void eachSaleTheServerAnnouncesShowsOnce() {
        startFinishedCity();
        server.setSetting("cash_sale", "1");
        Play.idle(31);
        assertTrue(Play.view(R.id.shop_tab_shop).isSelected());
        Play.tap(R.id.shop_close);

        server.setSetting("expansion_sale", "1");
        Play.idle(31);
        assertTrue(SaleNotification.isOpen());
        // The expansion banner's header wraps the sale string in three stars on each side, and its
        // button opens the expansions tab.
        assertEquals("*** " + Game.instance.getString(R.string.sale_expansions) + " ***", Play.text(R.id.header));
        Play.tap(R.id.button);
        assertTrue(Play.view(R.id.shop_tab_expansions).isSelected());
        Play.tap(R.id.shop_close);
        // Two more settings fetches bring neither banner back; other periodic windows are dismissed.
        for (int i = 0; i < 61; i++) {
            // Checked second by second, across 61 seconds, that neither the banner nor the shop
            // reopens.
            Play.idle(1);
            assertFalse(SaleNotification.isOpen() || ShopMenu.isOpen());
            WindowManager.closeAll();
        }
    }

    @Test
    public void tutorialWalksANewCityThroughItsSteps() throws Exception {
        tutorialSteps.clear();
        Play.start();
        StaticUnit house = build(R.id.shop_tab_residential, "smallhouse1");
        ok();
        road(house.getGridX(), house.getGridY() + 2);
        build(R.id.shop_tab_decorations, "statue");
        StaticUnit shop = build(R.id.shop_tab_commercial, "newsstand");
        ok();
        StaticUnit port = unit("port");
        // A road from just below the newsstand to the tile just past the port's extent along y.
        road(shop.getGridX(), shop.getGridY() + 1, port.getGridX(), port.getGridY() + port.getBlocksSizeY());
        ok();
        Play.tapTile(house.getGridX(), house.getGridY());
        ok();
        Play.tap(R.id.building_window_upgrade);
        ok();
        Play.tapTile(shop.getGridX(), shop.getGridY());
        ok();
        Play.tap(R.id.building_window_upgrade);
        ok();
        Play.tap(R.id.hud_button_social);
        ok();
        Play.tap(R.id.close);
        ok();
        // The tutorial is still unfinished here; tapping the mayor button shows the city advisor
        // and stores tutorialReady as 1.
        assertFalse(Tutorial.isFinished());
        Play.tap(R.id.hud_button_mayor);
        Play.idle(2);

        assertTrue(WindowManager.isVisible("gui.CityAdvisor"));
        assertEquals("1", SSActivity.dcm.getGameStateProperty("tutorialReady"));
        assertEquals(15, tutorialSteps.size());
        assertEquals(Game.instance.getString(R.string.tutorial_welcome), tutorialSteps.get(0));
    }
}
