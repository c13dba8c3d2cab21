/*
 * Plays delivery orders through the running game. city() starts a city at a chosen level's XP with
 * cash and finished houses, build() and roadAlong() place buildings through the shop and the road
 * tool, and settle() runs the loop and dismisses popups. Tests find a house's order through
 * OrderManager and its label sprite in the scene, tap labels or tiles, and check gold, cash, the
 * order's state and what DataManager stores. Every test builds its own city.
 */
package managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import definitions.LevelDefinition;
import definitions.RewardDefinition;

import drawables.Image;

import engine.Scene;

import game.Game;
import game.GameState;
import game.Play;

import gui.GoToBank;
import gui.OrderIncreasePopup;
import gui.OrderPopup;
import gui.component.TwoWayGridView;

import objects.Commercial;
import objects.Residential;
import objects.SpriteHolder;
import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Delivery orders from level 12, played through the running game.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {


    /**
     * Starts a new city at the XP of the given level and builds running houses (the speed-up of
     * the building window ends their construction). The previous test's windows go first, as its
     * activity's onDestroy would close them, and the clock moves past the previous test's time.
     */
    private static Residential city(int level, int houses) {
        WindowManager.closeAll();
        Play.continueTheClock();
        Play.start();
        // Adds exactly the missing XP. For example, a threshold of 5000 with 300 held adds 4700,
        // so the player sits at the level's start.
        GameState.addXP(LevelDefinition.getXpNeededForLevel(level) - GameState.getAmountXP());
        settle();
        GameState.addCash(20000);
        Residential house = null;
        for (int i = 0; i < houses; i++) {
            // Popups left open would catch the shop taps, so the loop is settled before each
            // build.
            settle();
            house = (Residential) build("smallhouse1", R.id.shop_tab_residential);
            // Tapping the placed house opens its building window.
            Play.tapTile(house.getGridX(), house.getGridY());
            Play.tap(R.id.building_window_speedup);
        }
        settle();
        // The last house built, or null when houses is 0.
        return house;
    }

    /** Through the shop: the building's cell, OK, and the confirm icon where it was put down. */
    public static StaticUnit build(String key, int tab) {
        Play.tap(R.id.hud_button_build);
        Play.tap(tab);
        TwoWayGridView grid = (TwoWayGridView) Play.view(R.id.shop_grid);
        // The key names a string resource, and its text is matched against each cell's title,
        // because the grid shows names rather than keys.
        String name = Game.string(Game.instance.getResources().getIdentifier(key, "string", Game.instance.getPackageName()));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells come from the adapter rather than the on-screen children, so buildings
            // scrolled out of view are found too. If no title matches, nothing is selected.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) cell.findViewById(R.id.building_title)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                break;
            }
        }
        Play.tap(R.id.button_ok);
        // After OK the building is the dragging object, so it is read before confirm puts it down.
        StaticUnit unit = (StaticUnit) GameState.getDraggingObject();
        Play.tap(R.id.hud_button_confirm);
        return unit;
    }

    /** A road on the first free tile along the building's upper side or, failing that, its left side. */
    private static void roadAlong(StaticUnit unit) {
        Play.tap(R.id.hud_button_road);
        // Indexes below the width walk the upper side, and the rest walk the left side. For a 2x2
        // building at (5,5), the tiles tried are (5,4), (6,4), (4,5), (4,6). If every one is
        // taken, confirm runs with no road placed.
        for (int i = 0; i < unit.getBlocksSizeX() + unit.getBlocksSizeY(); i++) {
            int x = i < unit.getBlocksSizeX() ? unit.getGridX() + i : unit.getGridX() - 1;
            int y = i < unit.getBlocksSizeX() ? unit.getGridY() - 1 : unit.getGridY() + i - unit.getBlocksSizeX();
            if (Game.grid.getTile(x, y).getObject() == null) {
                Play.tapTile(x, y);
                break;
            }
        }
        Play.tap(R.id.hud_button_confirm);
    }

    /** The loop runs; the tutorial's welcome and the popups it opens are closed. */
    public static void settle() {
        Play.idle(3);
        // Popup OK takes priority over the tutorial button. An idle follows each tap, since one
        // tap can open the next popup.
        while (Play.view(R.id.popup_ok) != null || Play.view(R.id.tutorial_button) != null) {
            Play.tap(Play.view(R.id.popup_ok) != null ? R.id.popup_ok : R.id.tutorial_button);
            Play.idle(3);
        }
    }

    /** The visible order label drawn over the house, or null. */
    private static SpriteHolder orderLabel(StaticUnit house) {
        for (SpriteHolder holder : Scene.getHolders()) {
            // A label matches when it is visible, uses the order image, shares the house's
            // horizontal centre (integer halves on both sides) and sits above the house's top.
            if (holder.isVisible() && holder.getSprite() == Image.fromCache("images/orders/order.png")
                    && holder.getX() + holder.getWidth() / 2 == house.getX() + house.getWidth() / 2 && holder.getY() < house.getY()) {
                return holder;
            }
        }
        return null;
    }

    private static void tapOrderLabel(StaticUnit house) {
        SpriteHolder label = orderLabel(house);
        // Taps the label's centre in scene coordinates; the label must be showing.
        Play.tapScene(label.getX() + label.getWidth() / 2, label.getY() + label.getHeight() / 2);
    }

    private static OrderManager.Order orderOf(StaticUnit house) {
        for (OrderManager.Order order : OrderManager.getOrders()) {
            // Matches the house by identity.
            if (order.getHouse() == house) {
                return order;
            }
        }
        return null;
    }

    private static String bankText() {
        return ((TextView) Play.view(R.id.text)).getText().toString();
    }

    /** A tap on a button of the topmost window (several windows have a button_cancel). */
    private static void tapTop(int id) {
        ViewGroup layer = Game.instance.getWindowLayer();
        Play.tap(layer.getChildAt(layer.getChildCount() - 1).findViewById(id));
    }

    @Test
    public void aHouseGetsAnOrderFromLevel12AndKeepsItOverARestart() {
        Residential house = city(12, 1);

        OrderManager.Order order = orderOf(house);
        // The first building key whose currency property equals the order's currency is the maker
        // of the item, and it must unlock by level 12.
        String maker = Game.dcm.getKeysWithPropertyAndValue("currency", order.getCurrency()).get(0);
        assertTrue(ObjectManager.getUnlockLevel(maker) <= 12);
        assertTrue(order.getAmountRequested() > 0);
        assertNotNull(orderLabel(house));

        // After the restart the house is looked up again through the order list.
        Play.start();
        assertNotNull(orderLabel(OrderManager.getOrders().get(0).getHouse()));

        // A second stored order for that house goes at the next start.
        Game.dcm.setGameStateProperty("maxOrders", 2);
        ((DataManager) Game.dcm).addOrder(OrderManager.getOrders().get(0).getHouse().getId(), "", 0, 1);
        Play.start();
        assertEquals(1, ((DataManager) Game.dcm).getOrders().size());
    }

    @Test
    public void collectingTheMakerOfTheItemDeliversToTheOrder() {
        Residential house = city(12, 1);
        OrderManager.Order order = orderOf(house);
        tapOrderLabel(house);
        assertTrue(OrderPopup.isOpen());
        // OK closes the order popup before the maker is built.
        Play.tap(R.id.button_ok);

        String key = Game.dcm.getKeysWithPropertyAndValue("currency", order.getCurrency()).get(0);
        Commercial maker = (Commercial) build(key, R.id.shop_tab_commercial);
        // A road beside the maker and a bought time warp bring it to a collectable state.
        roadAlong(maker);
        Play.tap(R.id.hud_button_timewarp);
        Play.tap(R.id.button_buy);
        settle();

        long cash = GameState.getAmountCash();
        Play.tapTile(maker.getGridX(), maker.getGridY());
        // Collecting pays the maker's profit and also delivers 1 to 3 items. isReady holds exactly
        // when collected reaches requested, and the stored order records the delivering building's
        // id.
        assertEquals(cash + maker.getProfit(), GameState.getAmountCash());
        order = orderOf(house);
        assertTrue(order.getAmountCollected() >= 1 && order.getAmountCollected() <= 3);
        assertEquals(order.getAmountCollected() >= order.getAmountRequested(), order.isReady());
        assertEquals(String.valueOf(maker.getId()), ((DataManager) Game.dcm).getOrders().get(0).getValue("commercialId"));
    }

    @Test
    public void finishNowReadiesTheOrderAndATapOnTheHouseCollectsItsGift() {
        Residential house = city(12, 1);
        OrderManager.Order order = orderOf(house);
        long gold = GameState.getAmountGold();

        tapOrderLabel(house);
        Play.tap(R.id.finish_now_text_button);
        // Finish now costs max(2, requested) gold: 2 gold for 1 requested, 5 for 5.
        assertEquals(gold - Math.max(2, order.getAmountRequested()), GameState.getAmountGold());
        assertTrue(order.isReady());
        assertFalse(OrderPopup.isOpen());

        // The gift counter is keyed by the order's reward size. Tapping the ready house raises it
        // by 1 and removes the order.
        RewardDefinition gifts = RewardDefinition.get("ORDERS_REWARD_GIFT" + order.getRewardSize());
        long counted = gifts.getCurrentValue();
        Play.idle(1);
        Play.tapTile(house.getGridX(), house.getGridY());
        Play.idle(1);
        assertEquals(counted + 1, gifts.getCurrentValue());
        assertNull(orderOf(house));
    }

    @Test
    public void notNowCoolsDownASpeedUpRenewsItAndTheSuggestedHouseIsBought() {
        city(12, 2);
        OrderManager.Order order = OrderManager.getOrders().get(0);
        Residential house = order.getHouse();

        tapOrderLabel(house);
        // Not now starts a cool-down and clears the order's currency.
        Play.tap(R.id.button_cancel);
        assertTrue(order.isInCoolingDown());
        assertEquals("", order.getCurrency());
        Play.idle(1);
        tapOrderLabel(house);
        // The label now shows the cool-down text. Speeding it up costs 1 gold and gives the order
        // a new currency.
        assertTrue(((TextView) Play.view(R.id.text1)).getText().toString().startsWith(Game.string(R.string.order_cooling_down, "")));
        long gold = GameState.getAmountGold();
        Play.tap(R.id.finish_now_text_button);
        assertEquals(gold - 1, GameState.getAmountGold());
        assertFalse(order.isInCoolingDown());
        assertFalse(order.getCurrency().isEmpty());

        // The speed-up ended the orders' pause, so the other house is offered as another order house
        Residential other = OrderManager.getSuggestedNewOrderHouse();
        assertTrue(other != null && other != house);
        Play.idle(1);
        long cash = GameState.getAmountCash();
        // The increase popup's OK costs 10,000 cash, raises the limit to 2, stores it as "2", and
        // gives the suggested house an order.
        Play.tapTile(other.getGridX(), other.getGridY());
        assertTrue(OrderIncreasePopup.isOpen());
        Play.tap(R.id.button_ok);
        assertEquals(cash - 10000, GameState.getAmountCash());
        assertEquals(2, OrderManager.getMaxOrders());
        assertEquals("2", Game.dcm.getGameStateProperty("maxOrders"));
        assertNotNull(orderOf(other));
    }

    @Test
    public void noOrderBelowLevel12AndShortfallsOpenTheBank() {
        Residential first = city(11, 2);
        // At level 11 no order exists and no label is drawn.
        assertTrue(OrderManager.getOrders().isEmpty());
        assertNull(orderLabel(first));

        GameState.addXP(LevelDefinition.getXpNeededForLevel(12) - GameState.getAmountXP());
        settle();
        OrderManager.Order order = OrderManager.getOrders().get(0);
        Residential house = order.getHouse();
        // Leaves exactly 1 gold.
        GameState.substractGold(GameState.getAmountGold() - 1);

        // finish now costs at least 2 gold
        tapOrderLabel(house);
        Play.tap(R.id.finish_now_text_button);
        assertTrue(GoToBank.isOpen());
        // The bank asks for the shortfall, max(2, requested) - 1, since 1 gold is held; nothing is
        // charged.
        assertEquals(Game.string(R.string.you_need_more_gold, String.valueOf(Math.max(2, order.getAmountRequested()) - 1)), bankText());
        assertFalse(order.isReady());
        tapTop(R.id.button_cancel);

        // the speed-up of the cool-down costs 1 gold
        tapTop(R.id.button_cancel);
        // At 0 gold, the 1-gold speed-up is short by 1.
        GameState.substractGold(1);
        Play.idle(1);
        tapOrderLabel(house);
        Play.tap(R.id.finish_now_text_button);
        assertEquals(Game.string(R.string.you_need_more_gold, "1"), bankText());
        assertTrue(order.isInCoolingDown());
        tapTop(R.id.button_cancel);
        // With 1 gold back, the speed-up goes through.
        GameState.addGold(1);
        Play.tap(R.id.finish_now_text_button);

        // another order house costs 10,000 cash
        Residential other = OrderManager.getSuggestedNewOrderHouse();
        // Leaves 4,000 cash, so the 10,000 price is 6,000 short, shown with a grouping comma; cash
        // and the limit stay as they were.
        GameState.substractCash(GameState.getAmountCash() - 4000);
        Play.idle(1);
        Play.tapTile(other.getGridX(), other.getGridY());
        Play.tap(R.id.button_ok);
        assertEquals(Game.string(R.string.you_need_more_cash, "6,000"), bankText());
        assertEquals(4000, GameState.getAmountCash());
        assertEquals(1, OrderManager.getMaxOrders());
    }
}
