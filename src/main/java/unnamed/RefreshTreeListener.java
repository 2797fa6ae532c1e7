/*
 * On selection, refreshes the tree of the text editor found under owner.parent, or failing that of
 * the operations panel, and does nothing when neither is found.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTreeListener extends SelectionAdapter {

	final EditorContext owner;

	RefreshTreeListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		TextEditorPart textEditor = owner.editors.findTextEditor(owner.parent);
		CurrentOperationsPanel operationsPanel = owner.editors.findOperationsPanel(owner.parent);
		// The text editor takes priority when both lookups succeed.
		if (textEditor != null) {
			textEditor.refreshTree();
		} else if (operationsPanel != null) {
			operationsPanel.refreshTree();
		}
	}
}
