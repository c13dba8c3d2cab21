package gui;

import static gui.BuildingTest.tapHouse;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.sparklingsociety.cigbasis.R;

import game.Play;

import managers.OrderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The city's only house leaves its delivery order when it starts upgrading, is stored or starts
 * demolishing, and gets one again once it runs. In a class of its own: the order manager keeps
 * its orders for the whole process.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingOrderTest {

    @Test
    public void aHouseLeavesItsOrderWhenItStopsRunning() {
        BuildingTest.cityWithHouse("0");
        assertEquals(1, OrderManager.getOrders().size());

        tapHouse();
        Play.tap(R.id.building_window_upgrade);
        assertEquals(0, OrderManager.getOrders().size());
        tapHouse();
        Play.tap(R.id.building_window_speedup);
        Play.idle(3);
        assertEquals(1, OrderManager.getOrders().size());

        tapHouse();
        Play.tap(R.id.building_window_store);
        Play.tap(R.id.dialog_ok);
        assertEquals(0, OrderManager.getOrders().size());
        Play.tap(((ViewGroup) Play.view(R.id.warehouse_list)).getChildAt(0));
        Play.tapTile(17, 17);
        Play.tap(R.id.hud_button_confirm);
        Play.idle(3);
        assertEquals(1, OrderManager.getOrders().size());

        Play.tapTile(17, 17);
        Play.tap(R.id.building_window_demolish);
        Play.tap(R.id.dialog_ok);
        assertEquals(0, OrderManager.getOrders().size());
    }
}
