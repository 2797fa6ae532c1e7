/*
 * On selection, toggles word wrap in the text editor found under owner.parent, and does nothing
 * when findTextEditor returns null.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleWordWrapListener extends SelectionAdapter {

	final EditorContext owner;

	ToggleWordWrapListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		TextEditorPart textEditor = owner.editors.findTextEditor(owner.parent);
		if (textEditor != null) {
			textEditor.toggleWordWrap();
		}
	}
}
