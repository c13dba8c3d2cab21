package managers;

import gui.Window;

import java.util.ArrayList;

/**
 * Registry of the windows on screen, in the order they were shown; the last one is on top and has
 * the focus. Windows are looked up by their class name.
 */
public class WindowManager {

    private static final ArrayList<Window> windows = new ArrayList<Window>();

    /**
     * Puts the window on top; a window already registered moves to the top.
     */
    public static void register(Window window) {
        windows.remove(window);
        windows.add(window);
    }

    public static void unregister(Window window) {
        windows.remove(window);
    }

    public static void add(Window window) {
        register(window);
    }

    public static void show(Window window) {
        window.show();
    }

    public static boolean isVisible(String className) {
        for (Window window : windows) {
            if (window.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFocus(String className) {
        Window top = getTopWindow();
        return top != null && top.getClass().getName().equals(className);
    }

    public static boolean hasFocus(Window window) {
        return window != null && getTopWindow() == window;
    }

    public static boolean isAnyWindowVisible() {
        return !windows.isEmpty();
    }

    /**
     * Hides every window, topmost first. Works on a copy because hide() unregisters.
     */
    public static void closeAll() {
        ArrayList<Window> copy = new ArrayList<Window>(windows);
        for (int i = copy.size() - 1; i >= 0; i--) {
            copy.get(i).hide();
        }
    }

    private static Window getTopWindow() {
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }
}
