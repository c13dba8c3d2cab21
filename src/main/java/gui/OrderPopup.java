/*
 * Shows one order in a popup window and lets the player finish it with gold, postpone it, or pay
 * to speed up its cooldown while it is cooling down. A static open() builds one shared instance
 * through checkInstance() and records the order, a store key and a house key. It then calls
 * update() to fill the views and show() to display them. update() has two layouts: an active
 * order, and a cooling-down order that refreshes itself every 500 ms through reload() so the
 * countdown stays current. hide() clears the static instance, so each open() after a close
 * inflates a fresh window.
 */
package gui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import game.Game;
import game.GameState;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.OrderManager;
import managers.ResourceManager;
import managers.WindowManager;

public class OrderPopup extends Window {
    private TextView ok;
    private TextView cancel;
    private OrderManager.Order order;
    private ImageView orderItem;
    private TextView orderAmount;
    private LinearLayout details;
    private TextView finishNowButton;
    private TextView finishNowText;
    private TextView finishNowCost;
    private TextView find;
    private TextView text1;
    private TextView text2;
    private ImageView commercial;
    /**
     * Key of the first definition whose currency property equals the order's currency; its preview
     * is shown for an active order. It is null while the order cools down or when no key is found.
     */
    private String commercialKey;
    /**
     * Key of the order's house, or null when the order has none; its preview replaces the store
     * image during a cooldown.
     */
    private String residentialKey;
    /**
     * Single shared popup, non-null only between checkInstance() and hide(); the half-second
     * refresh loop stops once it is null.
     */
    private static OrderPopup instance;


    private OrderPopup() {
        super(R.layout.orderpopup, false);
    }


    public static void open(OrderManager.Order newOrder) {
        // Does nothing while a popup is already visible, so a second order cannot replace the one
        // on screen.
        if (!isOpen()) {
            checkInstance();

            // find store key
            if (!newOrder.isInCoolingDown()) {
                // The store key is looked up only for an active order, because the cooldown layout
                // shows the house instead.
                ArrayList<String> keys = Game.dcm.getKeysWithPropertyAndValue("currency", newOrder.getCurrency());

                if (keys != null) {
                    instance.commercialKey = keys.get(0);
                }
                else {
                    instance.commercialKey = null;
                }
            }
            else {
                instance.commercialKey = null;
            }

            // find house key
            instance.order = newOrder;
            instance.residentialKey = (newOrder.getHouse() != null ? newOrder.getHouse().getKey() : null);

            // update() runs before show() so the window appears with this order's text and images
            // already set.
            instance.update();
            instance.show();
        }
    }


    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }


    @Override
    public void hide() {
        super.hide();
        // Clearing the instance makes isOpen() false and lets the next open() build and inflate a
        // new window.
        instance=null;
    }


    public static void checkInstance() {
        if (instance==null) {
            instance = new OrderPopup();
            instance.inflate();
        }
    }


    public static boolean isOpen() {
        // Both checks are needed: an instance can exist after checkInstance() before show() has
        // made it visible.
        return instance != null && WindowManager.isVisible(OrderPopup.class.getName());
    }

    @Override
    public void getElements() {
        View view = getView();
        details = view.findViewById(R.id.inner2);
        commercial = view.findViewById(R.id.building);
        orderItem = view.findViewById(R.id.order_item);
        orderAmount = view.findViewById(R.id.order_amount);
        finishNowButton = view.findViewById(R.id.finish_now_text_button);
        finishNowCost = view.findViewById(R.id.gold_cost);
        finishNowText = view.findViewById(R.id.finish_now_text);
        find = view.findViewById(R.id.find);
        text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        ok = view.findViewById(R.id.button_ok);
        cancel = view.findViewById(R.id.button_cancel);
    }


    @Override
    public void addListeners() {
        finishNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks take effect only while this popup has focus, so taps made while another
                // window is on top are ignored.
                if (OrderPopup.this.hasFocus()) {
                    if (order.isInCoolingDown() == true) {
                        // Speeding up a cooldown costs 1 gold, the same figure update() shows as
                        // the cost and in the speed-up text.
                        final int goldAmount = 1;

                        if (GameState.getAmountGold() < goldAmount) {
                            // Not enough gold: the bank window opens with the 1 gold needed, and
                            // nothing is spent.
                            GoToBank.open(0, goldAmount);
                        }
                        else {
                            GameState.substractGold(goldAmount);
                            Game.goldSpentOnOrderRefreshUpspeed(order.getCurrency(), goldAmount);
                            order.upspeedCoolDown();
                            hide();
                        }
                    }
                    else {
                        // Finishing adds exactly the missing amount, so the collected count
                        // reaches the requested count.
                        int amountNeeded = order.getAmountRequested() - order.getAmountCollected();
                        // Price is the missing amount with a floor of 2. Requested 10 and
                        // collected 7 gives 3 needed and 3 gold; collected 9 gives 1 needed but
                        // still 2 gold.
                        int goldAmount = Math.max(2, amountNeeded);

                        if (GameState.getAmountGold()<goldAmount) {
                            // Here the bank is given the shortfall rather than the full price:
                            // with a price of 5 and 3 gold owned, it asks for 2.
                            GoToBank.open(0, goldAmount-GameState.getAmountGold());
                        }
                        else {
                            GameState.substractGold(goldAmount);
                            Game.goldSpentOnOrderCompletion(order.getCurrency(), goldAmount);
                            order.increaseAmountCollected(amountNeeded);
                            hide();
                        }
                    }
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OrderPopup.this.hasFocus()) {
                    hide();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OrderPopup.this.hasFocus()) {
                    if (!order.isInCoolingDown()) {
                        // Cancel starts a cooldown of 86400 only on an active order. During a
                        // cooldown it just closes the popup without restarting the cooldown.
                        order.coolDown(86400);
                    }

                    hide();
                }
            }
        });
    }


    private void update() {
        // Creates the instance only if none exists; when called from reload(), the open instance
        // is reused.
        checkInstance();

        // While cooling down, the order icon becomes a clock, the amount is blanked and ok is
        // hidden, leaving speed-up and cancel as the only actions.
        if (order.isInCoolingDown()) {
            if (residentialKey == null) {
                commercial.setVisibility(View.GONE);
            }
            else {
                commercial.setImageBitmap(ObjectManager.getPreviewBitmap(residentialKey));
            }

            orderItem.setImageBitmap(ResourceManager.getBitmapUnscaled("images/orders/clock.png"));
            orderAmount.setText("");
            finishNowCost.setText(String.valueOf(1));
            finishNowText.setText(Game.string(R.string.speedup));
            text1.setText(Game.string(R.string.order_cooling_down,order.getCoolDownTimeLeftFormatted()));
            text2.setText(Game.string(R.string.order_cooling_down_speedup, "1"));
            find.setText("");
            ok.setVisibility(View.GONE);
            cancel.setText(R.string.no_thanks);

            // keep the cooldown countdown up to date while the popup is shown
            reload();
        }
        else {
            // Same price rule as the finish-now click handler, so the cost shown matches what a
            // click will charge.
            int amountNeeded = order.getAmountRequested() - order.getAmountCollected();
            int goldAmount = Math.max(2, amountNeeded);

            if (commercialKey == null) {
                commercial.setVisibility(View.GONE);
            }
            else {
                commercial.setImageBitmap(ObjectManager.getPreviewBitmap(commercialKey));
            }

            orderItem.setImageBitmap(ResourceManager.getBitmapUnscaled("images/currencies/" + order.getCurrency() + ".png"));
            orderAmount.setText("x"+order.getAmountRequested());
            finishNowCost.setText(String.valueOf(goldAmount));
            finishNowText.setText(Game.string(R.string.order_finish_now));
            text1.setText(R.string.order_can_you_help_me);
            text2.setText(R.string.order_items_needed);
            find.setText(R.string.order_find_item_at);
            details.setVisibility(View.VISIBLE);
            ok.setVisibility(View.VISIBLE);
            cancel.setText(R.string.not_now);
        }
    }


    private void reload() {
        // A Handler built with no arguments posts to the Looper of the calling thread, here the
        // thread that ran update().
        Handler handler = new Handler();

        // Each call schedules one update() after 500 ms, and that update() schedules the next
        // while the order still cools down. The chain ends once hide() clears the instance or the
        // cooldown is over, because the active layout does not call reload().
        handler.postDelayed(new Runnable() {
            public void run() {
                if (instance != null && isOpen()) {
                    instance.update();
                }
            }
        }, 500);
    }
}
