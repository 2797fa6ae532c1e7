/*
 * On selection, expands all nodes in the text editor found under owner.parent, or failing that in
 * the operations panel, and does nothing when neither lookup finds one.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandAllNodesListener extends SelectionAdapter {

	final EditorContext owner;

	ExpandAllNodesListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		TextEditorPart textEditor = owner.editors.findTextEditor(owner.parent);
		CurrentOperationsPanel operationsPanel = owner.editors.findOperationsPanel(owner.parent);
		// The text editor takes priority when both lookups succeed.
		if (textEditor != null) {
			textEditor.expandAllNodes();
		} else if (operationsPanel != null) {
			operationsPanel.expandAllNodes();
		}
	}
}
