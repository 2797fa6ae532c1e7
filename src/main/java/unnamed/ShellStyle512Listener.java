package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellStyle512Listener extends SelectionAdapter {

	final EditorContext owner;

	ShellStyle512Listener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		// The traversal constant TRAVERSE_PAGE_NEXT, value 512, equals SWT.VERTICAL: the active tab
		// is split one above the other.
		owner.parent.splitTab(owner.parent.getActiveTab(), SWT.TRAVERSE_PAGE_NEXT);
	}
}
