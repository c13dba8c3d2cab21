package engine;

/**
 * A diamond-shaped area of isometric tiles. x and y are the top-left of its bounding box in scene
 * pixels.
 */
public class IsometricShape {

    public static final int TILE_WIDTH = 64;
    public static final int TILE_HEIGHT = 32;

    protected int x;
    protected int y;
    protected int columns;
    protected int rows;

    public IsometricShape(int x, int y, int columns, int rows) {
        this.x = x;
        this.y = y;
        this.columns = columns;
        this.rows = rows;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return (columns + rows) * TILE_WIDTH / 2;
    }

    public int getHeight() {
        return (columns + rows) * TILE_HEIGHT / 2;
    }
}
