/*
 * Lets a caller bring an object's current tab to the front through focusTab.
 */
package unnamed;

/**
 * Something that can make its current tab the active one of its manager.
 */
public interface Activatable {
    void focusTab();
}
