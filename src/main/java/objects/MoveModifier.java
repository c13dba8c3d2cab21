package objects;

import android.os.SystemClock;

/**
 * Straight movement from (x1, y1) to (x2, y2) over a duration in milliseconds, timed on the uptime
 * clock from construction. A SpriteHolder that holds it takes its position from it on every scene
 * update.
 */
public class MoveModifier {

    private final int x1;
    private final int y1;
    private final int x2;
    private final int y2;
    private final int durationMillis;
    private final long startMillis;

    public MoveModifier(int x1, int y1, int x2, int y2, int durationMillis) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.durationMillis = durationMillis;
        this.startMillis = SystemClock.uptimeMillis();
    }

    /**
     * From 0 at the start to 1 at the end.
     */
    public float getProgress() {
        if (durationMillis <= 0) {
            return 1f;
        }
        float progress = (SystemClock.uptimeMillis() - startMillis) / (float) durationMillis;
        return Math.max(0f, Math.min(1f, progress));
    }

    public int getX() {
        return Math.round(x1 + (x2 - x1) * getProgress());
    }

    public int getY() {
        return Math.round(y1 + (y2 - y1) * getProgress());
    }

    public boolean isFinished() {
        return getProgress() >= 1f;
    }
}
