/*
 * On selection, pastes into the text editor found under owner.parent.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteListener extends SelectionAdapter {

	final EditorContext owner;

	PasteListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		TextEditorPart textEditor = owner.editors.findTextEditor(owner.parent);
		EditorView editorView = owner.editors.findEditorView(owner.parent);
		// The identity check skips pasting when the text editor found is the very same object as
		// the editor view found; a null text editor is skipped too.
		if ((textEditor != null) && (textEditor != editorView)) {
			textEditor.paste();
		}
	}
}
