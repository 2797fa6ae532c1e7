/*
 * Asks the text editor under owner.parent to show its document as JSON; nothing happens when
 * findTextEditor returns null.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewDocumentJsonListener extends SelectionAdapter {

	final EditorContext owner;

	ViewDocumentJsonListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		TextEditorPart textEditor = owner.editors.findTextEditor(owner.parent);
		if (textEditor != null) {
			textEditor.viewDocumentJson();
		}
	}
}
