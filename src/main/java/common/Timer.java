package common;

import android.os.SystemClock;

/**
 * Stopwatch on the uptime clock. It runs from construction; start() sets it back to zero.
 */
public class Timer {

    private long startMillis;

    public Timer() {
        start();
    }

    public void start() {
        startMillis = SystemClock.uptimeMillis();
    }

    public long getProgressMillis() {
        return SystemClock.uptimeMillis() - startMillis;
    }

    public long getProgressSeconds() {
        return getProgressMillis() / 1000;
    }
}
