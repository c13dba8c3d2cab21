package common;

/**
 * Closed polygon given by its corner points in order.
 */
public class Polygon {

    private final Point[] points;

    public Polygon(Point... points) {
        this.points = points;
    }

    public Point[] getPoints() {
        return points;
    }

    /**
     * Even-odd ray casting test.
     */
    public boolean contains(Point p) {
        boolean inside = false;
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            Point a = points[i];
            Point b = points[j];
            if ((a.y > p.y) != (b.y > p.y)
                    && p.x < (float) (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
