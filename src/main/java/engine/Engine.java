package engine;

/**
 * Holds the rendering state shared by the scene and the touch handling.
 */
public class Engine {

    /**
     * The visible part of the scene; SceneView sets its size when the view is laid out.
     */
    public static Viewport viewport = new Viewport();
}
