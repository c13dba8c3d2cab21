package common;

/**
 * Axis-aligned rectangle from its top-left corner and size.
 */
public class Rectangle {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The left and top edges are inside, the right and bottom edges are not.
     */
    public boolean contains(Point p) {
        return p.x >= x && p.x < x + width && p.y >= y && p.y < y + height;
    }
}
