/*
 * On selection, runs save in the item editor found under owner.parent, and is skipped silently
 * when findItemEditor returns null.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveListener extends SelectionAdapter {

	final EditorContext owner;

	SaveListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		ItemEditor itemEditor = owner.editors.findItemEditor(owner.parent);
		if (itemEditor != null) {
			itemEditor.save();
		}
	}
}
