package interfaces;

import engine.Tile;

/**
 * The tile grid of the city, implemented by game.Grid.
 */
public interface Grid {

    /**
     * The tile at these coordinates, or null outside the grid.
     */
    Tile getTile(int x, int y);
}
