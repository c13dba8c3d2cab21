/*
 * Tests a paid bank purchase. A Robolectric shadow makes Billing.purchase report success; the
 * billing package is instrumented so the shadow can replace the method. The test starts the city
 * and waits for price points through ShopTest's helpers, then buys the $1.99 pack in the shop tab.
 * It checks the added cash and the pending purchase row, then idles until the game reports the
 * purchase to the local server and drops the pending row.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import billing.Billing;

import com.sparklingsociety.cigbasis.R;

import engine.SSActivity;

import game.GameState;
import game.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import server.GameServer;

/**
 * A paid purchase from the bank: billing answers paid through a shadow that lies among the tests
 * alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidPurchaseTest.PaidBilling.class, instrumentedPackages = "billing")
public class PaidPurchaseTest {

    @Implements(Billing.class)
    public static class PaidBilling {
        @Implementation
        protected static boolean purchase(String sku) {
            // Every purchase counts as paid, whatever the sku.
            return true;
        }
    }

    @Test
    public void aPaidPurchaseAddsItsCashAndIsConfirmedToTheServer() {
        // The server runs only for this test and is stopped in finally, so a failed assertion
        // still frees the port.
        GameServer server = GameServer.start(GameServer.DEFAULT_PORT);
        try {
            ShopTest.startCity();
            ShopTest.fetchServerSettings();
            long cash = GameState.getAmountCash();
            Play.tap(R.id.hud_button_build);
            Play.tap(R.id.shop_tab_shop);
            ViewGroup grid = (ViewGroup) Play.view(R.id.shop_grid);
            // Taps buy on every cell priced $1.99; the cash pack is the only such cell shown in
            // ShopTest.
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                if (((TextView) cell.findViewById(R.id.shop_pricepoint_price)).getText().toString().equals("$1.99")) {
                    Play.tap(cell.findViewById(R.id.shop_pricepoint_buy));
                }
            }
            // The cash pack adds 25000 cash.
            assertEquals(cash + 25000, GameState.getAmountCash());
            assertEquals("cash_pack", SSActivity.dcm.getPurchases().get(0).getValue("sku"));

            // The loop confirms it to the server, and the pending row is gone.
            Play.tap(R.id.shop_close);
            // Twelve idle steps give the game time to send the pending purchase to the server.
            Play.idle(12);
            assertEquals("cash_pack", server.getPurchases().get(0).get("sku"));
            assertTrue(SSActivity.dcm.getPurchases().isEmpty());
        } finally {
            server.stop();
        }
    }
}
