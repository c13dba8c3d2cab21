package engine;

import android.view.MotionEvent;

import common.Point;

/**
 * The part of the scene shown on screen: x, y is the scene pixel at the view's top-left corner.
 * It is kept inside the background (GameActivity.getBackgroundTotalWidth/Height).
 */
public class Viewport {

    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * The scene point under the event.
     */
    public Point getPoint(MotionEvent event) {
        return new Point((int) event.getX() + x, (int) event.getY() + y);
    }

    /**
     * Puts the given scene point in the middle of the view.
     */
    public void center(int sceneX, int sceneY) {
        setPosition(sceneX - width / 2, sceneY - height / 2);
    }

    public int getCenterX() {
        return x + width / 2;
    }

    public int getCenterY() {
        return y + height / 2;
    }

    /**
     * Shifts the view by the given number of scene pixels.
     */
    public void move(int dx, int dy) {
        setPosition(x + dx, y + dy);
    }

    public void setPosition(int newX, int newY) {
        x = clamp(newX, GameActivity.getBackgroundTotalWidth() - width);
        y = clamp(newY, GameActivity.getBackgroundTotalHeight() - height);
    }

    /**
     * Changes the size and keeps the same scene point in the middle.
     */
    public void setSize(int newWidth, int newHeight) {
        int centerX = getCenterX();
        int centerY = getCenterY();
        width = newWidth;
        height = newHeight;
        center(centerX, centerY);
    }

    /**
     * Whether the scene rectangle overlaps the view.
     */
    public boolean intersects(int left, int top, int w, int h) {
        return left < x + width && left + w > x && top < y + height && top + h > y;
    }

    /**
     * Between 0 and max; when the background is smaller than the view, centred on it.
     */
    private static int clamp(int value, int max) {
        if (max < 0) {
            return max / 2;
        }
        return Math.max(0, Math.min(value, max));
    }
}
