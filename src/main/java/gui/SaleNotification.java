/*
 * Decides, when check() is called, whether to advertise one current sale, either by opening the
 * shop menu or by showing this slide-in notification. The notification has a button for the
 * offerwall or for expansions. The static flag check lets check() act once until recheck() sets it
 * again. lastId records the furthest sale step used, so a sale is not advertised twice and later
 * steps come only after earlier ones. The static methods manage one shared instance, which hide()
 * clears.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.AdManager;
import managers.ApiManager;
import managers.WindowManager;

public class SaleNotification extends Window {
    private TextView header;
    private TextView text;
    private ImageView image;
    private ImageView close;
    private Button button;
    /**
     * Single shared window, null after hide(), so the button handlers test it before hiding.
     */
    private static SaleNotification instance;
    /**
     * True while check() may act; check() sets it false and only recheck() sets it true again.
     */
    private static boolean check = true;
    /**
     * Furthest sale step advertised so far; each branch of check() needs it below its own limit
     * and then raises it.
     */
    private static int lastId = 0;


    private SaleNotification() {
        super(R.layout.sale_notification, AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT, true);
    }


    public static void open() {
        // Only the combination of a premium player and the platform tested here blocks the
        // notification; check() uses the same test.
        if (!SSActivity.isPremium() || SSActivity.getPlatform() != SSActivity.Platform.AMAZON) {
            if (!isOpen()) {
                checkInstance();
                instance.show();
            }
        }
    }


    public static void close() {
        if (instance!=null) {
            instance.hide();
        }
    }


    @Override
    public void hide() {
        super.hide();
        // Clearing the instance makes the next checkInstance() inflate a new window.
        instance=null;
    }


    public static void checkInstance() {
        if (instance == null) {
            instance = new SaleNotification();
            instance.inflate();
        }
    }


    public static boolean isOpen() {
        return instance!=null && WindowManager.isVisible(SaleNotification.class.getName());
    }

    @Override
    public void getElements() {
        View view = getView();
        button = view.findViewById(R.id.button);
        image = view.findViewById(R.id.image);
        close = view.findViewById(R.id.close);
        header = view.findViewById(R.id.header);
        text = view.findViewById(R.id.text);
    }

    @Override
    public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Closing works only while this window has focus.
                if (SaleNotification.this.hasFocus()) {
				    hide();
                }
			}
		});
    }


    public static void recheck() {
        // Re-arms check() so its next call may advertise a sale again.
        check = true;
    }


    /**
     * Returns true when a sale step was taken, trying the branches in order and running at most
     * one per call. Starting from lastId 0, a private sale sets 5, which blocks cash (below 3),
     * gold (below 4) and offerwall (below 5); only the expansion sale (below 6) can follow, and it
     * sets 6. A cash sale instead sets 3, leaving gold, offerwall and expansion for later calls.
     */
    public static boolean check() {

        boolean returnValue = false;

        if (!SSActivity.isPremium() || SSActivity.getPlatform() != SSActivity.Platform.AMAZON)
        {

            // The flag is cleared before any branch runs, so even when no sale applies, check()
            // stays quiet until recheck().
            if (check && !WindowManager.isAnyWindowVisible())
            {
                check = false;
                returnValue = true;

                GameState.getLevel();
                Game.getTotalMinutesPlayedStatic();
                F.toInt(GameActivity.dcm.getGameStateProperty("lastPrivateSale_Level", null), 0).intValue();
                F.toInt(GameActivity.dcm.getGameStateProperty("lastPrivateSale_MinutesPlayed", null), 0).intValue();
                F.toInt(GameActivity.dcm.getGameStateProperty("longPrivateSale_Amount", null), 0).intValue();
                F.toLong(GameActivity.dcm.getGameStateProperty("lastPrivateSale_Stamp", null), 0).longValue();
                F.getYYYYMMDDHHSS();

                // the long private sale is switched off
                boolean isLongPrivateSaleValid = false;

                if (isLongPrivateSaleValid && lastId < 1) {
                    lastId = 5;

                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
                else if (ApiManager.isPrivateSale() && lastId < 2) {
                    // A private sale moves lastId straight to 5, skipping the cash, gold and
                    // offerwall steps.
                    lastId = 5;

                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
                else if (ApiManager.isCashSale() && lastId < 3) {
                    lastId = 3;

                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
                else if (ApiManager.isGoldSale() && lastId < 4) {
                    lastId = 4;

                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
                else if (ApiManager.isOfferwallSale() && lastId < 5) {
                    lastId = 5;

                    // The views are filled before open() shows the window. open() keeps this
                    // instance, because checkInstance() only creates one when none exists.
                    checkInstance();

                    instance.header.setText("*** " + GameActivity.instance.getResources().getString(R.string.sale_gold) + " ***");
                    instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_offerwall_description));
                    instance.image.setImageResource(R.drawable.sale_gold);
                    instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
                    // The button listener is set here for each sale, since addListeners() wires
                    // only the close view.
                    instance.button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The instance may already be null if the window was hidden another
                            // way, so it is checked before hide().
                            if (instance!=null) {
                                instance.hide();
                            }
                            AdManager.showOfferwall();
                            GameActivity.trackClickEvent("Sale notification (offerwall sale)");
                            Game.buttonClicked("Currency menu", "Sale notification (offerwall sale)");
                        }
                    });

                    open();
                }
                else if (ApiManager.isExpansionSale() && lastId < 6) {
                    lastId = 6;

                    checkInstance();

                    instance.header.setText("*** " + GameActivity.instance.getResources().getString(R.string.sale_expansions) + " ***");
                    instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_expansions_description));
                    instance.image.setImageResource(R.drawable.shop_expansions);
                    instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
                    instance.button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (instance!=null) {
                                instance.hide();
                            }
                            ShopMenu.showType(ShopMenu.Type.EXPANSIONS);
                            GameActivity.trackClickEvent("Sale notification (expansion sale)");
                        }
                    });

                    open();
                }
                else {
                    // No sale applies, so the method returns false; check was already set false
                    // above.
                    returnValue = false;
                    check = false;
                }

            }

        }

        return returnValue;
    }
}
