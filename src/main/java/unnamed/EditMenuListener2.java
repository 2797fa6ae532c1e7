/*
 * Refreshes the enabled state and key bindings of an edit menu each time it opens, then clears
 * that menu when it closes. On show it reads the active editor's visibility and the menu state of
 * the item editor under owner.parent, and copies each flag onto one of six items passed in at
 * construction, plus a separate enabler item.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class EditMenuListener2 extends MenuAdapter {

	final ActionMenuItem enabler;
	final MenuItem firstItem;
	final MenuItem secondItem;
	final MenuItem thirdItem;
	final MenuItem fourthItem;
	final MenuItem fifthItem;
	final MenuItem sixthItem;
	final Menu editMenu;
	final EditorContext owner;

	EditMenuListener2(EditorContext owner, ActionMenuItem enabler, MenuItem firstItem, MenuItem secondItem,
			MenuItem thirdItem, MenuItem fourthItem, MenuItem fifthItem, MenuItem sixthItem, Menu editMenu) {
		this.owner = owner;
		this.enabler = enabler;
		this.firstItem = firstItem;
		this.secondItem = secondItem;
		this.thirdItem = thirdItem;
		this.fourthItem = fourthItem;
		this.fifthItem = fifthItem;
		this.sixthItem = sixthItem;
		this.editMenu = editMenu;
	}

	@Override
	public void menuShown(MenuEvent evt) {
		MenuVisibility visibility = owner.editors.getActiveEditor().getVisibility();
		ItemEditor itemEditor = owner.editors.findItemEditor(owner.parent);
		// Fallback for when no item editor is found, so the six flags then come from a freshly
		// constructed MenuState.
		MenuState menuState = new MenuState();
		if (itemEditor != null) {
			menuState = itemEditor.getMenuState();
		}
		// The enabler needs both an active visibility and keyboard focus in the active editor;
		// either one alone leaves it disabled.
		enabler.setEnabled(visibility.active && owner.editors.getActiveEditor().hasFocus());
		firstItem.setEnabled(menuState.undoEnabled);
		// Accelerators are reassigned on every show; MOD1 is Ctrl on most platforms and Command on
		// macOS.
		firstItem.setAccelerator(SWT.F3);
		secondItem.setEnabled(menuState.redoEnabled);
		secondItem.setAccelerator(SWT.F2);
		thirdItem.setEnabled(menuState.cutEnabled);
		thirdItem.setAccelerator(ItemEditor.CUT_ACCELERATOR);
		fourthItem.setEnabled(menuState.saveEnabled);
		fourthItem.setAccelerator(SWT.MOD1 + 'S');
		fifthItem.setEnabled(menuState.deleteEnabled);
		fifthItem.setAccelerator(SWT.DEL);
		sixthItem.setEnabled(menuState.openEnabled);
		sixthItem.setAccelerator(SWT.MOD1 + 'O');
	}

	public void menuHidden(MenuEvent evt) {
		// Runs on every close; menuShown only sets flags and accelerators on the stored items.
		EditorContext.clearMenu(editMenu);
	}
}
