package gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import billing.Billing;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.PricePoint;
import engine.SSActivity;

import gui.component.Button;
import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import managers.WindowManager;

/**
 * Shop window with one tab per category and a grid: buildings of the four building categories,
 * map expansions, or the price points of the bank (SHOP). The chosen category is kept between
 * openings.
 */
public class ShopMenu extends Window {

    /**
     * Shop category, one tab each.
     */
    public static enum Type {
        RESIDENTIAL,
        COMMERCIAL,
        COMMUNITY,
        DECORATIONS,
        EXPANSIONS,
        SHOP
    }

    /**
     * Lives only while the window is shown; hide() clears it.
     */
    public static ShopMenu instance = null;

    private static Type type = Type.RESIDENTIAL;

    private TwoWayGridView grid;
    private View close;
    private final Map<Type, Button> tabs = new EnumMap<Type, Button>(Type.class);

    private ShopMenu() {
        super(R.layout.shop_menu, AnimationStart.FROM_LEFT, AnimationEnd.TO_LEFT, true);
    }

    /**
     * Opens at the category chosen last (RESIDENTIAL at first, or what setType chose).
     */
    public static void open() {
        showType(type);
    }

    /**
     * Opens the shop at this category, or switches to it when the shop is open.
     */
    public static void showType(Type _type) {
        type = _type;

        if (isOpen()) {
            instance.attach();
        } else {
            checkInstance();

            instance.attach();
            instance.show();
        }
    }

    /**
     * Chooses the category; an open shop switches to it at once, a closed one opens with it.
     */
    public static void setType(Type _type) {
        type = _type;

        if (isOpen()) {
            instance.attach();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    @Override public void hide() {
        super.hide();

        GridViewObjects.dropCache();
        GridViewExpansions.dropCache();

        instance = null;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new ShopMenu();

            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(ShopMenu.class.getName());
    }

    @Override public void getElements() {
        View view = getView();

        grid = view.findViewById(R.id.shop_grid);
        close = view.findViewById(R.id.shop_close);

        tabs.put(Type.RESIDENTIAL, (Button) view.findViewById(R.id.shop_tab_residential));
        tabs.put(Type.COMMERCIAL, (Button) view.findViewById(R.id.shop_tab_commercial));
        tabs.put(Type.COMMUNITY, (Button) view.findViewById(R.id.shop_tab_community));
        tabs.put(Type.DECORATIONS, (Button) view.findViewById(R.id.shop_tab_decorations));
        tabs.put(Type.EXPANSIONS, (Button) view.findViewById(R.id.shop_tab_expansions));
        tabs.put(Type.SHOP, (Button) view.findViewById(R.id.shop_tab_shop));
    }

    @Override public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });

        for (final Map.Entry<Type, Button> tab : tabs.entrySet()) {
            tab.getValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasFocus()) {
                        setType(tab.getKey());
                    }
                }
            });
        }
    }

    /**
     * Marks the tab of the current category and fills the grid with it.
     */
    private void attach() {
        for (Map.Entry<Type, Button> tab : tabs.entrySet()) {
            tab.getValue().setSelected(tab.getKey() == type);
        }

        if (type == Type.SHOP) {
            final ArrayList<PricePoint> pricePoints = SSActivity.dcm.getPricePoints();
            grid.setAdapter(new PricePointsAdapter(pricePoints));
            grid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                    buy(pricePoints.get(position));
                }
            });
        } else if (type == Type.EXPANSIONS) {
            GridViewExpansions.attach(SSActivity.instance, grid);
        } else {
            GridViewObjects.attach(SSActivity.instance, grid, type);
        }
    }

    /**
     * Sends the price point to the store; a paid purchase adds its currencies, anything else only
     * shows a message.
     */
    private void buy(PricePoint pricePoint) {
        if (!hasFocus()) {
            return;
        }

        if (Billing.purchase(pricePoint.name)) {
            // Kept until the loop's ApiManager.sendPurchaseSuccessToServer confirms it to the server.
            SSActivity.dcm.addPurchase(pricePoint.name, null, null, null);
            SSActivity.game.addCash(pricePoint.cashAmount);
            SSActivity.game.addGold(pricePoint.goldAmount);
            SSActivity.game.addDiamonds(pricePoint.diamondsAmount);
            if (SSActivity.hud != null) {
                SSActivity.hud.update();
            }
        } else {
            ErrorMessage.show(SSActivity.instance.getString(R.string.gui_purchase_not_completed));
        }
    }

    /**
     * One cell per price point: its currency amounts, the price and a buy button.
     */
    private class PricePointsAdapter extends BaseAdapter {

        private final ArrayList<PricePoint> pricePoints;

        PricePointsAdapter(ArrayList<PricePoint> pricePoints) {
            this.pricePoints = pricePoints;
        }

        public int getCount() {
            return pricePoints.size();
        }

        public Object getItem(int position) {
            return pricePoints.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView != null ? convertView : SSActivity.instance.getLayoutInflater().inflate(R.layout.shop_pricepoint, null);
            final PricePoint pricePoint = pricePoints.get(position);

            ImageView image = cell.findViewById(R.id.shop_pricepoint_image);
            TextView amount = cell.findViewById(R.id.shop_pricepoint_amount);
            TextView price = cell.findViewById(R.id.shop_pricepoint_price);
            Button buy = cell.findViewById(R.id.shop_pricepoint_buy);

            // Gold shows the gold icon, everything else the cash icon.
            image.setImageResource(pricePoint.goldAmount > 0 ? R.drawable.gold : R.drawable.cash);

            StringBuilder text = new StringBuilder();
            if (pricePoint.cashAmount > 0) {
                text.append(F.numberFormat(pricePoint.cashAmount, false)).append(' ').append(SSActivity.instance.getString(R.string.cash));
            }
            if (pricePoint.goldAmount > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(F.numberFormat(pricePoint.goldAmount, false)).append(' ').append(SSActivity.instance.getString(R.string.gold));
            }
            if (pricePoint.diamondsAmount > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(F.numberFormat(pricePoint.diamondsAmount, false)).append(' ').append(SSActivity.instance.getString(R.string.gui_diamonds));
            }
            amount.setText(text.toString());
            price.setText(pricePoint.dollarPrice != null ? pricePoint.dollarPrice : pricePoint.euroPrice);

            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(pricePoint);
                }
            });

            Window.setCustomFontToAllTextViews(cell);

            return cell;
        }
    }
}
