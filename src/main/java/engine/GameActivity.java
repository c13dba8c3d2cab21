package engine;

import common.F;

/**
 * Game activity layer: the scene background size and the currency analytics events.
 */
public abstract class GameActivity extends SSActivity {

    public static GameActivity instance;

    /** Tiles per side of the grid array (game.Grid). */
    public static final int GRID_TILES = 68;
    /** Sea around the island, in scene pixels, added to each dimension. */
    private static final int BACKGROUND_MARGIN = 512;

    public static int getBackgroundTotalWidth() {
        return GRID_TILES * IsometricShape.TILE_WIDTH + BACKGROUND_MARGIN;
    }

    public static int getBackgroundTotalHeight() {
        return GRID_TILES * IsometricShape.TILE_HEIGHT + BACKGROUND_MARGIN;
    }

    // ---------------------------------------------------------------- analytics (logged)

    public static void trackCashEvent(String name, long amount) {
        F.debug("Analytics", "cash spent on " + name + ": " + amount);
    }

    public static void trackGoldEvent(String name, long amount) {
        F.debug("Analytics", "gold spent on " + name + ": " + amount);
    }

    public static void trackCashProfitEvent(String name, long amount) {
        F.debug("Analytics", "cash received from " + name + ": " + amount);
    }

    public static void trackGoldProfitEvent(String name, long amount) {
        F.debug("Analytics", "gold received from " + name + ": " + amount);
    }

    public static void trackXpProfitEvent(String name, long amount) {
        F.debug("Analytics", "xp received from " + name + ": " + amount);
    }
}
