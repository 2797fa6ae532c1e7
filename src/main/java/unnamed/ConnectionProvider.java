/*
 * The default methods route a script tab's Edit and File menu commands. Undo, redo, cut and delete
 * go to the editor found by getScriptEditor; save and open go to saveScript and openScript.
 * getMenuState enables the edit items from what that editor's viewer can do now, and always
 * enables save and open.
 */
package unnamed;

/**
 * An editor tab whose work is kept as a script file: the File menu opens one into it and saves it.
 * A tab with running results says so, so it isn't closed unasked.
 */
public interface ConnectionProvider extends ItemEditor {

	void openScript();

	void saveScript();

	void saveScriptAs();

	/** File > Revert: reads the script's file again, dropping the changes made since. */
	void revertScript();

	/**
	 * The script editor the Edit menu's undo, redo, cut and delete act on: the one of this tab
	 * holding the focus, else the tab's first one; null if it has none.
	 */
	default EditorPanel getScriptEditor() {
		// Only a tab that is an SWT Composite has widgets to search; any other gets null.
		if (!(this instanceof org.eclipse.swt.widgets.Composite)) {
			return null;
		}
		org.eclipse.swt.widgets.Composite tab = (org.eclipse.swt.widgets.Composite) this;
		EditorPanel focused = null;
		// Walks up from the focused control. The innermost EditorPanel met counts only if the walk
		// then reaches this tab, so focus inside another tab is ignored.
		for (org.eclipse.swt.widgets.Control c = tab.getDisplay().getFocusControl(); c != null; c = c.getParent()) {
			if (c instanceof EditorPanel && focused == null) {
				focused = (EditorPanel) c;
			} else if (c == tab && focused != null) {
				return focused;
			}
		}
		// When no editor inside this tab has the focus, the first EditorPanel that WidgetUtils
		// finds in the tab is used, or null.
		return (EditorPanel) WidgetUtils.findControl(tab, EditorPanel.class);
	}

	@Override
	default MenuState getMenuState() {
		MenuState state = new MenuState();
		EditorPanel editor = getScriptEditor();
		// Without an editor the four edit items keep MenuState's defaults.
		if (editor != null) {
			org.eclipse.jface.text.source.SourceViewer viewer = editor.getViewer();
			state.undoEnabled = viewer.canDoOperation(org.eclipse.jface.text.ITextOperationTarget.UNDO);
			state.redoEnabled = viewer.canDoOperation(org.eclipse.jface.text.ITextOperationTarget.REDO);
			state.cutEnabled = viewer.canDoOperation(org.eclipse.jface.text.ITextOperationTarget.CUT);
			state.deleteEnabled = viewer.canDoOperation(org.eclipse.jface.text.ITextOperationTarget.DELETE);
		}
		state.saveEnabled = true;
		state.openEnabled = true;
		return state;
	}

	private void doOperation(int operation) {
		EditorPanel editor = getScriptEditor();
		// Without an editor the command does nothing.
		if (editor != null) {
			editor.doOperation(operation);
		}
	}

	@Override
	default void undo() {
		doOperation(org.eclipse.jface.text.ITextOperationTarget.UNDO);
	}

	@Override
	default void redo() {
		doOperation(org.eclipse.jface.text.ITextOperationTarget.REDO);
	}

	@Override
	default void cut() {
		doOperation(org.eclipse.jface.text.ITextOperationTarget.CUT);
	}

	@Override
	default void delete() {
		doOperation(org.eclipse.jface.text.ITextOperationTarget.DELETE);
	}

	@Override
	default void save() {
		saveScript();
	}

	@Override
	default void open() {
		openScript();
	}

	/**
	 * False unless a tab overrides it, so closing is not questioned by default.
	 */
	default boolean isActiveResultBusy() {
		return false;
	}
}
