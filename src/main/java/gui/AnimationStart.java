package gui;

/**
 * Side a window slides in from when it is shown.
 */
public enum AnimationStart {
    FROM_LEFT,
    FROM_RIGHT,
    FROM_TOP
}
