package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellStyle256Listener extends SelectionAdapter {

	final EditorContext owner;

	ShellStyle256Listener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		// The traversal constant TRAVERSE_PAGE_PREVIOUS, value 256, equals SWT.HORIZONTAL: the active
		// tab is split side by side.
		owner.parent.splitTab(owner.parent.getActiveTab(), SWT.TRAVERSE_PAGE_PREVIOUS);
	}
}
