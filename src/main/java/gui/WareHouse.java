/*
 * Lists the buildings stored in the warehouse table and lets the player take one out to place it.
 * One instance lives from open() until hide(): open() creates and inflates it if needed, rebuilds
 * the rows from the current records and shows it, and hide() drops it, so the next opening
 * inflates a fresh layout. isFull() and countFacilities() read the same table and work without the
 * window. A tapped row goes to placeBack(), which sets the building up for dragging, switches the
 * HUD to confirm icons and then calls WindowManager.closeAll().
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import data.DataCollection;

import engine.SSActivity;

import game.GameState;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.HashMap;

import managers.DataManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.GridObject;
import objects.StaticUnit;

/**
 * Window listing the buildings stored in the warehouse table. Tapping one takes it out to be placed
 * again: it is dragged like a new building and leaves the warehouse when the HUD confirm builds it.
 */
public class WareHouse extends Window {

    /**
     * Maximum number of stored buildings, checked by isFull() and shown in the capacity label as
     * "count of 10".
     */
    public static final int CAPACITY = 10;

    /**
     * Non-null from checkInstance() until hide(); the static methods use it to reach the window.
     */
    private static WareHouse instance = null;

    private LinearLayout list;
    private TextView empty;
    private TextView capacity;
    private View close;

    private WareHouse() {
        super(R.layout.warehouse, AnimationStart.FROM_TOP, AnimationEnd.TO_TOP, false);
    }

    public static void open() {
        // When the window is already showing, nothing is rebuilt or shown a second time.
        if (!isOpen()) {
            checkInstance();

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

        // After this, close() does nothing, and the next open() builds and inflates a new window.
        instance = null;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new WareHouse();

            instance.inflate();
        }
    }

    public static boolean isOpen() {
        // Both parts are needed: checkInstance() alone creates an instance that is not yet
        // registered as visible.
        return instance != null && WindowManager.isVisible(WareHouse.class.getName());
    }

    private static ArrayList<DataCollection.Record> getRecords() {
        return ((DataManager) SSActivity.dcm).warehouse.getAllRecords();
    }

    public static boolean isFull() {
        // Uses >=, so ten records already count as full.
        return getRecords().size() >= CAPACITY;
    }

    /**
     * Number of stored buildings with this key.
     */
    public static int countFacilities(String key) {
        int count = 0;
        for (DataCollection.Record record : getRecords()) {
            // key must not be null, or equals throws; records without a key never match.
            if (key.equals(record.getValue("key"))) {
                count++;
            }
        }
        return count;
    }

    @Override public void getElements() {
        View view = getView();

        list = view.findViewById(R.id.warehouse_list);
        empty = view.findViewById(R.id.warehouse_empty);
        capacity = view.findViewById(R.id.warehouse_capacity);
        close = view.findViewById(R.id.warehouse_close);
    }

    @Override public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while another window holds the focus.
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }

    /**
     * One row per stored building: preview, name and level.
     */
    private void update() {
        // Old rows are cleared first, so the list holds exactly one row per current record.
        list.removeAllViews();

        ArrayList<DataCollection.Record> records = getRecords();
        for (DataCollection.Record record : records) {
            final String id = record.getId();
            final String key = record.getValue("key");
            final String level = record.getValue("currentLevel");

            View item = SSActivity.instance.getLayoutInflater().inflate(R.layout.warehouse_item, null);

            ImageView preview = item.findViewById(R.id.warehouse_item_image);
            TextView name = item.findViewById(R.id.warehouse_item_name);
            TextView levelText = item.findViewById(R.id.warehouse_item_level);

            // Given through setDirtyBitmap, so the preview bitmap is let go when the window hides.
            setDirtyBitmap(preview, ObjectManager.getPreviewBitmap(key));
            name.setText(ObjectManager.getName(key));
            levelText.setText(SSActivity.instance.getString(R.string.level) + " " + level);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same focus guard as the close button: a row under another window cannot
                    // start a placement.
                    if (hasFocus()) {
                        placeBack(id, key, level);
                    }
                }
            });

            setCustomFontToAllTextViews(item);
            list.addView(item);
        }

        // The empty label shows only when there are no records, e.g. 0 rows shows it and 3 rows
        // hides it.
        empty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        // The two format arguments are the stored count and CAPACITY, e.g. 3 and 10.
        capacity.setText(SSActivity.instance.getString(R.string.gui_warehouse_capacity, String.valueOf(records.size()), String.valueOf(CAPACITY)));
    }

    /**
     * Builds the stored building in the dragging state, remembering its warehouse row, and lets the
     * player drag it; GridObject.build() then places it free and running and deletes the row.
     */
    private void placeBack(String id, String key, String level) {
        // Only one placement at a time, as in the construction window.
        Buildable previousObject = GameState.getDraggingObject();
        // The building already being dragged, if any, is removed, so at most one dragged object
        // exists.
        if (previousObject != null) {
            GameState.removeUnit(previousObject);
        }

        HashMap<String, String> props = new HashMap<String, String>();
        props.put("key", key);
        props.put("currentLevel", level);

        // The row id, a string, is parsed to an integer on the next line and stored on the object,
        // tying it to its warehouse row.
        StaticUnit object = ObjectManager.getObject(1, props);
        ((GridObject) object).setWarehouseId(Integer.valueOf(id));

        GameState.addUnit(object);
        GameState.setDraggingObject(object);
        // The object is added and marked as dragging before a build spot is looked for.
        object.findSuitableBuildSpot();

        // The HUD swaps its action icons for confirm icons and shows the drag hint for the
        // placement.
        SSActivity.hud.hideActionIcons();
        SSActivity.hud.showConfirmIcons(true);
        SSActivity.hud.showHelpDescription(SSActivity.instance.getString(R.string.help_building_drag_to_empty_space));

        // Windows close only after the dragged object and HUD are ready.
        WindowManager.closeAll();
    }
}
