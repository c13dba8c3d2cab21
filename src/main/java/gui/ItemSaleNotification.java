/*
 * Looks for a shop building that the server has put on sale, that is offered in the shop menu and
 * that has not been announced yet. Categories are searched in order, then each list in order. The
 * first match is recorded and gets one popup per call, and OK on that popup opens the matching
 * shop tab.
 */
package gui;

import com.sparklingsociety.cigbasis.R;

import engine.SSActivity;

import game.Game;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;

import objects.GridObject;

/**
 * Announces once each shop building that the game server puts on sale; OK opens its shop tab.
 */
public class ItemSaleNotification extends Popup {

    public static boolean check() {
        String[][] lists = {GridObject.RESIDENTIAL, GridObject.COMMERCIAL, GridObject.COMMUNITY, GridObject.DECORATION};
        // Kept in the same order as lists, so types[i] is the tab for lists[i].
        ShopMenu.Type[] types = {ShopMenu.Type.RESIDENTIAL, ShopMenu.Type.COMMERCIAL, ShopMenu.Type.COMMUNITY, ShopMenu.Type.DECORATIONS};
        ArrayList<String> shown = SSActivity.dcm.getGameStatePropertyAsArrayList("itemSalesShown", ",");
        for (int i = 0; i < lists.length; i++) {
            for (String key : lists[i]) {
                if (!shown.contains(key) && ApiManager.isItemOnSale(key) && ObjectManager.isAvailableInShopMenu(key)) {
                    shown.add(key);
                    // Saved as a comma-joined key list before the popup opens, so this key is
                    // never announced again.
                    SSActivity.dcm.setGameStateProperty("itemSalesShown", android.text.TextUtils.join(",", shown));
                    // Copied into a final local so the anonymous Runnable can capture the tab of
                    // this category.
                    final ShopMenu.Type type = types[i];
                    new ItemSaleNotification().open(R.drawable.sale25, Game.string(R.string.popup_item_sale),
                        Game.string(R.string.popup_item_sale_text, ObjectManager.getName(key)), new Runnable() {
                            @Override
                            public void run() {
                                ShopMenu.showType(type);
                            }
                        }, Game.string(R.string.popup_close_text));
                    return true;
                }
            }
        }
        return false;
    }
}
