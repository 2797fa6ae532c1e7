package unnamed;

import org.eclipse.swt.SWT;

/**
 * A tab whose items the main window's Edit menu works on (undo, redo, cut, save, delete, open);
 * MainWindow.findItemEditor finds it in the active tab, and its menu state enables the items.
 */
public interface ItemEditor {

	/** The key of Cut in the Edit menu. */
	int CUT_ACCELERATOR = SWT.MOD1 + 'X';

	MenuState getMenuState();

	void undo();

	void redo();

	void cut();

	void save();

	void delete();

	void open();
}
