/*
 * Each call to build returns a new EmptySelectionMenu holding a default ToolState.
 */
package unnamed;

/**
 * The main menu's tree items as they are when the tree has no part in them: all off.
 */
public class EmptyMenuItems {

	public EmptySelectionMenu build() {
		return new EmptySelectionMenu();
	}
}
