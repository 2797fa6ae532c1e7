/*
 * Answers enabled-state queries for menu actions by reading the ToolState boolean field named
 * after the action.
 */
package unnamed;

/**
 * The tree's part of the main menu: which of its actions the selection allows. Made without a
 * state, it stands for an empty selection, where none is.
 */
public class EmptySelectionMenu {

	final ToolState state;

	public EmptySelectionMenu() {
		this(new ToolState());
	}

	public EmptySelectionMenu(ToolState state) {
		this.state = state;
	}

	/**
	 * Whether the action of that ToolState flag name is allowed; unknown names are not.
	 */
	public boolean isEnabled(String action) {
		try {
			// Uses reflection on ToolState's public fields, and a true busy flag turns every
			// action off. A name with no such field throws NoSuchFieldException, which is caught
			// below.
			return ToolState.class.getField(action).getBoolean(state) && !state.busy;
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}
}
