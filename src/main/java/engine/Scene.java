package engine;

import java.util.ArrayList;

import objects.SpriteHolder;

/**
 * All sprite holders in the scene, in the order they were added.
 */
public class Scene {

    private static final ArrayList<SpriteHolder> holders = new ArrayList<SpriteHolder>();

    /**
     * The live list; copy it (see getHoldersCopy) before changing the scene while looping.
     */
    public static ArrayList<SpriteHolder> getHolders() {
        return holders;
    }

    public static ArrayList<SpriteHolder> getHoldersCopy() {
        synchronized (holders) {
            return new ArrayList<SpriteHolder>(holders);
        }
    }

    public static void add(SpriteHolder holder) {
        synchronized (holders) {
            holders.add(holder);
        }
    }

    public static void remove(SpriteHolder holder) {
        synchronized (holders) {
            holders.remove(holder);
        }
    }

    /**
     * Calls onSceneUpdate on every holder; the loop runs over a copy, so holders may add or remove
     * holders meanwhile.
     */
    public static void update() {
        for (SpriteHolder holder : getHoldersCopy()) {
            holder.onSceneUpdate();
        }
    }

    public static void clear() {
        synchronized (holders) {
            holders.clear();
        }
    }
}
