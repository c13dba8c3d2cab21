package objects;

/**
 * One road tile (key "road", 1x1, costs from objects.properties). Roads are flat, so they are
 * drawn below every building and vehicle; they have no upgrades and need no road themselves.
 * The HUD lays them in road mode; demolishing marked roads removes them at once.
 */
public class Road extends GridObject {

    public static final String KEY = "road";
    /** Roads lie on the ground: below all standing sprites, ordered by depth among themselves. */
    private static final int GROUND_Z = -100000;

    public Road(Integer id, String key, int state) {
        super(id, key, state);
        checkForRoad = false;
    }

    @Override
    public boolean isRoad() {
        return true;
    }

    @Override
    public boolean allowUpgrades() {
        return false;
    }

    @Override
    public int getUpgradeMaxLevel() {
        return 0;
    }

    @Override
    public boolean mayPutInWarehouse() {
        return false;
    }

    @Override
    public String getImageFileName(Integer level, Integer imageIndex, Integer frame, boolean preview, boolean gray) {
        return preview ? super.getImageFileName(level, imageIndex, frame, preview, gray) : "images/road.png";
    }

    @Override
    public void setZindex() {
        setZindex(getState() == 1 ? DRAGGING_Z : GROUND_Z + getGridX() + getGridY());
    }
}
