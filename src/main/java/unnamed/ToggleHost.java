/*
 * Lets a selection listener switch a component on or off through one method.
 */
package unnamed;

/**
 * Something whose enabled state a selection listener switches on or off.
 */
interface ToggleHost {

    void setEnabledState(boolean enabled);
}
