package gui;

/**
 * Side a window slides out to when it is hidden.
 */
public enum AnimationEnd {
    TO_LEFT,
    TO_RIGHT,
    TO_TOP
}
