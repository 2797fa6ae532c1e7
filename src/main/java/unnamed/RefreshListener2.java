/*
 * Refreshes whatever holds focus: the active editor when its own control is the focus control,
 * otherwise the active control of owner.parent if that control is a QueryTarget.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

class RefreshListener2 extends SelectionAdapter {

	final EditorContext owner;

	RefreshListener2(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		if (owner.editors.getActiveEditor().getControl().isFocusControl()) {
			owner.editors.getActiveEditor().refreshFocused();
		} else {
			Control focusControl = owner.parent.getActiveControl();
			// A null control or one that is not a QueryTarget fails this test, so nothing is
			// refreshed.
			if (focusControl instanceof QueryTarget) {
				((QueryTarget) focusControl).refresh();
			}
		}
	}
}
