/*
 * A single-instance window for one GridObject. showObject builds and inflates the window on first
 * use, binds the object, fills the texts and the button visibility from the object's state, then
 * shows it. hide clears the static instance, so the next showObject builds a new window with fresh
 * views and listeners. Each button listener first checks hasFocus. It then compares the price with
 * the cash or gold in GameState: on a shortfall it opens GoToBank with the missing amount,
 * otherwise it acts on the object. Store and demolish first go through the static confirm Dialog,
 * whose OK handler closes every window before acting.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.SSActivity;

import game.GameState;

import gui.component.Button;

import managers.WindowManager;

import objects.GridObject;

/**
 * Window for one placed building: its name and summary, and the options it allows: upgrade, speed
 * up a running timer, move, store in the warehouse and demolish.
 */
public class Building extends Window {

    /**
     * Non-null from checkInstance until hide; isOpen also needs WindowManager to report the window
     * visible.
     */
    private static Building instance = null;

    /**
     * Set by showObject before update runs, and read by every listener at click time.
     */
    private GridObject object;

    private TextView title;
    private TextView summary;

    private Button upgrade;
    private Button speedUp;
    private Button speedUpGold;
    private Button move;
    private Button store;
    private Button demolish;
    private View close;

    private Building() {
        super(R.layout.building_window, AnimationStart.FROM_RIGHT, AnimationEnd.TO_RIGHT, false);
    }

    public static void showObject(GridObject object) {
        // A call while the window is already open does nothing, so the window keeps showing the
        // object it was opened with.
        if (!isOpen()) {
            checkInstance();

            // Must be assigned before update(), which reads every text and option from it.
            instance.object = object;
            instance.update();
            instance.show();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    @Override public void hide() {
        super.hide();

        // Without this reset, showObject would reuse a hidden window and checkInstance would never
        // inflate a new one.
        instance = null;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new Building();

            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(Building.class.getName());
    }

    @Override public void getElements() {
        View view = getView();

        title = view.findViewById(R.id.building_window_title);
        summary = view.findViewById(R.id.building_window_summary);

        upgrade = view.findViewById(R.id.building_window_upgrade);
        speedUp = view.findViewById(R.id.building_window_speedup);
        speedUpGold = view.findViewById(R.id.building_window_speedup_gold);
        move = view.findViewById(R.id.building_window_move);
        store = view.findViewById(R.id.building_window_store);
        demolish = view.findViewById(R.id.building_window_demolish);
        close = view.findViewById(R.id.building_window_close);
    }

    /**
     * Options show only for a running building (state 3) that allows them and whose options are not
     * disabled; speed up shows while a construction, upgrade or demolition timer runs.
     */
    private void update() {
        int state = object.getState();
        // For example, a building in state 4 (upgrading) gives false, so upgrade, move, store and
        // demolish are all hidden until it returns to state 3.
        boolean running = state == 3 && !object.disableOptions();

        title.setText(object.getName());
        summary.setText(object.getSummary());

        // For example, at upgrade level 2 of a maximum of 3 the button shows, and at level 3 it is
        // hidden.
        boolean mayUpgrade = running && object.allowUpgrades() && object.mayUpgrade()
                && object.getCurrentUpgradeLevel() < object.getUpgradeMaxLevel();
        upgrade.setVisibility(mayUpgrade ? View.VISIBLE : View.GONE);
        if (mayUpgrade) {
            upgrade.setText(SSActivity.instance.getString(R.string.gui_upgrade, cost(object.getUpgradeCostCash(), object.getUpgradeCostGold())));
        }

        // These are the same three states that getTimeLeftSeconds maps to a timer, so a speed-up
        // click always has a timer to shorten.
        boolean timerRunning = state == 2 || state == 4 || state == 5;
        speedUp.setVisibility(timerRunning ? View.VISIBLE : View.GONE);
        speedUpGold.setVisibility(timerRunning ? View.VISIBLE : View.GONE);
        if (timerRunning) {
            // Each button prices a single currency; passing 0 for the other leaves that part out
            // of the text.
            speedUp.setText(SSActivity.instance.getString(R.string.gui_speedup, cost(object.getSpeedUpCostCash(), 0)));
            speedUpGold.setText(SSActivity.instance.getString(R.string.gui_speedup, cost(0, object.getSpeedUpCostGold())));
        }

        move.setVisibility(running && object.mayRelocate() ? View.VISIBLE : View.GONE);
        store.setVisibility(running && object.mayPutInWarehouse() ? View.VISIBLE : View.GONE);
        demolish.setVisibility(running && object.mayDemolish() ? View.VISIBLE : View.GONE);
    }

    /**
     * Price text such as "1,500 cash" or "3 gold"; cash and gold together are joined with " + ".
     */
    private static String cost(long cash, long gold) {
        // With both amounts zero or negative, the result is an empty string.
        String text = "";
        if (cash > 0) {
            text = F.numberFormat(cash, false) + " " + SSActivity.instance.getString(R.string.cash);
        }
        if (gold > 0) {
            text += (text.length() > 0 ? " + " : "") + F.numberFormat(gold, false) + " " + SSActivity.instance.getString(R.string.gold);
        }
        return text;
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

        // A shortfall opens the bank with the missing amounts; the upgrade itself charges the cost.
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasFocus()) {
                    return;
                }
                long cash = object.getUpgradeCostCash();
                long gold = object.getUpgradeCostGold();
                // The cost is read again at click time rather than taken from the button text. For
                // example, a cost of 1000 cash and 5 gold with 400 cash and 10 gold opens the bank
                // with 600 cash and 0 gold, since Math.max keeps the currency that is not short at
                // 0.
                if (cash > GameState.getAmountCash() || gold > GameState.getAmountGold()) {
                    GoToBank.open(Math.max(0, cash - GameState.getAmountCash()), Math.max(0, gold - GameState.getAmountGold()));
                } else if (object.startUpgrade()) {
                    hide();
                }
            }
        });

        // The price is taken only when the timer was actually shortened.
        speedUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasFocus()) {
                    return;
                }
                long cost = object.getSpeedUpCostCash();
                if (cost > GameState.getAmountCash()) {
                    GoToBank.open(cost - GameState.getAmountCash(), 0);
                } else if (object.speedUp(getTimeLeftSeconds())) {
                    GameState.substractCash(cost);
                    hide();
                }
            }
        });

        speedUpGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasFocus()) {
                    return;
                }
                long cost = object.getSpeedUpCostGold();
                if (cost > GameState.getAmountGold()) {
                    GoToBank.open(0, cost - GameState.getAmountGold());
                } else if (object.speedUp(getTimeLeftSeconds())) {
                    // The gold is charged only after the timer was shortened, as with the cash
                    // button.
                    GameState.substractGold(cost);
                    hide();
                }
            }
        });

        // The building is lifted and dragged like a new one; the HUD icons confirm or cancel the move.
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasFocus()) {
                    return;
                }
                // The window is closed before relocate, so the drag starts with no window open.
                hide();
                // relocate() makes it the dragged object and shows the HUD's confirm icons.
                object.relocate();
            }
        });

        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasFocus()) {
                    return;
                }
                // Dialog reads the static title and listener when open() is called, so both must
                // be set before it.
                Dialog.setTitle(SSActivity.instance.getString(R.string.warehouse_confirm_to_store));
                Dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full check runs only after confirmation. If the warehouse is full,
                        // an error shows and the building stays where it is.
                        WindowManager.closeAll();
                        if (WareHouse.isFull()) {
                            ErrorMessage.show(SSActivity.instance.getString(R.string.warehouse_is_full));
                        } else {
                            object.putInWareHouse();
                            WareHouse.open();
                        }
                    }
                });
                Dialog.open();
            }
        });

        demolish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasFocus()) {
                    return;
                }
                Dialog.setTitle(SSActivity.instance.getString(R.string.gui_demolish_confirm));
                Dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WindowManager.closeAll();
                        // Runs only from the confirm button. The Dialog hides itself after this
                        // listener returns, even though closeAll already closed it.
                        object.startDemolish();
                    }
                });
                Dialog.open();
            }
        });
    }

    /**
     * Seconds left on the timer of the current state: construction (2), upgrade (4) or demolition (5).
     */
    private long getTimeLeftSeconds() {
        // States without a timer, such as 3 (running), give 0; the speed-up buttons are hidden in
        // those states anyway.
        switch (object.getState()) {
            case 2:
                return object.getConstructionTimeLeftSeconds();
            case 4:
                return object.getUpgradeTimeLeftSeconds();
            case 5:
                return object.getDemolishTimeLeftSeconds();
            default:
                return 0;
        }
    }
}
