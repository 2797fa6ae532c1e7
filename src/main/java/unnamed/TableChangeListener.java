/*
 * Passes every selection change on to the panel's selectionChanged without reading the event, so
 * the panel must fetch the new selection itself.
 */
package unnamed;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/** A new selection in the view is reported in the panel's status bar. */
class TableChangeListener implements ISelectionChangedListener {

	final ResultsPanelBase2 panel;

	TableChangeListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		panel.selectionChanged();
	}
}
