/*
 * Shows a popup for one buildable object, identified by a string key. It displays the object's
 * name, its construction details, a preview image (gray with a lock icon when the object is
 * locked) and an optional currency icon. checkInstance creates and inflates a shared static
 * instance, and hide clears it again, so opening after a close builds a fresh window. open stores
 * the key before update reads it; update fills the views and rebinds the OK listener to that key.
 * Pressing OK either refuses (locked or unaffordable, sending the player to GoToBank with the
 * shortfall) or adds a new unit to the game state, finds it a build spot and switches the HUD to
 * placement confirmation.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import definitions.ObjectDefinition;

import engine.GameActivity;
import engine.SSActivity;

import game.GameState;

import gui.component.Button;

import interfaces.Buildable;

import java.util.HashMap;

import managers.ObjectManager;
import managers.ResourceManager;
import managers.WindowManager;

import objects.StaticUnit;

public class ConstructionOption extends Window {

    private Button ok;
    private Button cancel;

    private TextView properties;
    private TextView title;

    private ImageView lock;
    private ImageView preview;
    private ImageView currency;

    /**
     * Shared window; it is null whenever no window is in use, because hide resets it.
     */
    private static ConstructionOption instance = null;

    /**
     * Key of the object shown, set by open just before update reads it.
     */
    private String activeKey;

    private View buttons1, buttons2;

    private ConstructionOption() {
        super(R.layout.constructionoption, false);
    }

    public static void open(String key) {
        // A second open while the window is visible is ignored, so the key already shown is not
        // replaced.
        if (!isOpen()) {
            checkInstance();

            instance.activeKey = key;
            instance.update();
            instance.show();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    /**
     * Clearing the static reference makes isOpen and getActiveKey report closed and makes the next
     * open inflate a new window.
     */
    @Override public void hide() {
        super.hide();

        instance = null;
    }

    /**
     * Does nothing when an instance already exists, so inflate runs once per instance.
     */
    public static void checkInstance() {
        if (instance == null) {
            instance = new ConstructionOption();

            instance.inflate();
        }
    }

    /**
     * Needs both a live instance and WindowManager visibility; an instance that exists but is not
     * visible counts as closed.
     */
    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(ConstructionOption.class.getName());
    }

    @Override public void getElements() {
        View view = getView();

        lock = view.findViewById(R.id.lock);
        preview = view.findViewById(R.id.image);
        currency = view.findViewById(R.id.currency);

        title      = view.findViewById(R.id.buildingname);
        properties = view.findViewById(R.id.details);

        ok = view.findViewById(R.id.button_ok);
        cancel = view.findViewById(R.id.button_cancel);

        buttons1 = view.findViewById(R.id.buttons1);
        buttons2 = view.findViewById(R.id.buttons2);
    }

    @Override public void addListeners() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored unless this window has focus.
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }

    private void update() {
        checkInstance();

        String key = activeKey;
        // With a null or empty key the views keep their previous contents, including the previous
        // OK listener.
        if (key == null || key.equals("")) {
            return;
        }

        String name = ObjectDefinition.getProperty(key, "name");
        title.setText(name);
        properties.setText(ObjectManager.getConstructionDetails(key));

        if (ObjectManager.isLocked(key)) {
            lock.setVisibility(View.VISIBLE);
            if (instance != null) {
                instance.setDirtyBitmap(preview, ObjectManager.getGrayPreviewBitmap(key));
            } else {
                preview.setImageBitmap(ObjectManager.getGrayPreviewBitmap(key));
            }
        } else {
            lock.setVisibility(View.GONE);
            if (instance != null) {
                instance.setDirtyBitmap(preview, ObjectManager.getPreviewBitmap(key));
            } else {
                preview.setImageBitmap(ObjectManager.getPreviewBitmap(key));
            }
        }

        // The icon is loaded at 80x80 from images/currencies/<name>_collect.png; when the currency
        // property is null or empty the icon is hidden.
        final String currencyName = SSActivity.game.getObjectProperty(key, "currency");
        if (currencyName != null && !currencyName.equals("")) {
            currency.setVisibility(View.VISIBLE);
            currency.setImageBitmap(ResourceManager.getBitmap("images/currencies/" + currencyName + "_collect.png", 80, 80));
        } else {
            currency.setVisibility(View.GONE);
        }

        // Each update resets the window to the first button row.
        buttons1.setVisibility(View.VISIBLE);
        buttons2.setVisibility(View.GONE);

        // The listener captures the key from this update, so OK always acts on the key of the most
        // recent update.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.hasFocus(ConstructionOption.class.getName())) {
                    return;
                }

                // Any object already being dragged is removed before a new one is created, so only
                // one placement is pending at a time.
                Buildable previousObject = GameState.getDraggingObject();
                if (previousObject != null) {
                    GameState.removeUnit(previousObject);
                }

                HashMap<String, String> props = new HashMap<String, String>();
                props.put("key", key);

                StaticUnit object = ObjectManager.getObject(1, props);

                // Checks run in order: lock, diamonds, gold, cash. The first that fails shows its
                // message and releases dragged objects, so a later shortage is not reported.
                // Example: a cost of 500 gold with 200 on hand opens GoToBank with a gold
                // shortfall of 300.
                if (ObjectManager.isLocked(key)) {
                    ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.will_be_unlocked_at, object.getUnlockLevel()));
                    GameState.releaseDraggedObjects();

                } else if (object.getConstructionDiamonds() > 0 && object.getConstructionDiamonds() > GameState.getAmountDiamonds()) {
                    GoToBank.open(0, 0, object.getConstructionDiamonds() - GameState.getAmountDiamonds());
                    GameState.releaseDraggedObjects();

                } else if (object.getConstructionGold() > 0 && object.getConstructionGold() > GameState.getAmountGold()) {
                    GoToBank.open(0, object.getConstructionGold() - GameState.getAmountGold());
                    GameState.releaseDraggedObjects();

                } else if (object.getConstructionCash() > 0 && object.getConstructionCash() > GameState.getAmountCash()) {
                    GoToBank.open(object.getConstructionCash() - GameState.getAmountCash(), 0);
                    GameState.releaseDraggedObjects();

                } else {
                    // Every check passed, so the unit joins the game state before a spot is
                    // searched, and the HUD then shows confirm icons and drag help.
                    GameState.addUnit(object);
                    object.findSuitableBuildSpot();

                    GameActivity.hud.hideActionIcons();
                    GameActivity.hud.showConfirmIcons(true);
                    GameActivity.hud.showHelpDescription(GameActivity.instance.getResources().getString(R.string.help_building_drag_to_empty_space));

                    WindowManager.closeAll();
                }
            }
        });
    }

    /**
     * Returns null when there is no instance or the window is not visible, so callers never read
     * the key of a closed window.
     */
    public static String getActiveKey() {
        if (instance != null && WindowManager.isVisible(ConstructionOption.class.getName())) {
            return instance.activeKey;
        } else {
            return null;
        }
    }
}
