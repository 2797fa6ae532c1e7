/*
 * On selection, copies the current selection from the text editor found under owner.parent, or
 * else from a CopyableTarget found there; otherwise nothing happens.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyListener extends SelectionAdapter {

	final EditorContext owner;

	CopyListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		TextEditorPart textEditor = owner.editors.findTextEditor(owner.parent);
		CopyableTarget copyable = owner.editors.findCopyable(owner.parent);
		// Both lookups run first, but the text editor wins when both succeed.
		if (textEditor != null) {
			textEditor.copySelection();
		} else if (copyable != null) {
			copyable.copySelection();
		}
	}
}
