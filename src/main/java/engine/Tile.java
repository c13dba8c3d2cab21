package engine;

import common.Point;
import common.Polygon;

import game.Game;

import interfaces.Buildable;

/**
 * One tile of the grid. x, y is the top-left of the tile's diamond bounding box in scene pixels,
 * worked out from Game.grid: tile (0, 0) has its top corner at the grid's top corner, coordX
 * runs down to the right and coordY down to the left.
 */
public class Tile {

    public int x;
    public int y;

    private final int coordX;
    private final int coordY;
    private boolean unlocked;
    private Buildable object;
    private final Polygon shape;

    public Tile(int coordX, int coordY) {
        this.coordX = coordX;
        this.coordY = coordY;
        int topX = Game.grid.getX() + IsometricShape.TILE_WIDTH * GameActivity.GRID_TILES / 2;
        int topY = Game.grid.getY();
        x = topX + (coordX - coordY - 1) * IsometricShape.TILE_WIDTH / 2;
        y = topY + (coordX + coordY) * IsometricShape.TILE_HEIGHT / 2;
        shape = new Polygon(getTopCorner(), getRightCorner(), getBottomCorner(), getLeftCorner());
    }

    public int getCoordX() {
        return coordX;
    }

    public int getCoordY() {
        return coordY;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * The building standing on this tile, or null.
     */
    public Buildable getObject() {
        return object;
    }

    public void placeObject(Buildable object) {
        this.object = object;
    }

    public void removeObject() {
        object = null;
    }

    public Point getTopCorner() {
        return new Point(x + IsometricShape.TILE_WIDTH / 2, y);
    }

    public Point getRightCorner() {
        return new Point(x + IsometricShape.TILE_WIDTH, y + IsometricShape.TILE_HEIGHT / 2);
    }

    public Point getBottomCorner() {
        return new Point(x + IsometricShape.TILE_WIDTH / 2, y + IsometricShape.TILE_HEIGHT);
    }

    public Point getLeftCorner() {
        return new Point(x, y + IsometricShape.TILE_HEIGHT / 2);
    }

    /**
     * The tile's diamond.
     */
    public Polygon getShape() {
        return shape;
    }
}
