package interfaces;

/**
 * Anything placed on the grid: GameState's units, the object being dragged and tile contents.
 * Implemented by objects.StaticUnit.
 */
public interface Buildable {

    Integer getId();

    String getKey();

    String getName();

    /**
     * 1 dragging, 2 under construction, 3 running, 4 upgrading, 5 demolishing.
     */
    int getState();

    /**
     * Whether this kind of object needs a road next to it.
     */
    boolean checkForRoad();

    boolean hasRoad();

    /**
     * Moves the view to this object.
     */
    void focus();
}
