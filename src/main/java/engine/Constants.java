package engine;

/**
 * Shared constants.
 */
public class Constants {

    /**
     * Kind of ground a tile offers, and so the kind a dragged building needs.
     */
    public enum TileType {
        LAND,
        WATER
    }
}
