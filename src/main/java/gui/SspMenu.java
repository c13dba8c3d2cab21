package gui;

/**
 * The publisher account's menu. Only its name is checked by the tutorial; nothing opens it.
 */
public class SspMenu {
}
