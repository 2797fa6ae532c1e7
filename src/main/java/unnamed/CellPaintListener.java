/*
 * Routes erase events for selected table cells to the highlighter, choosing the focus-cell paint
 * for the focused cell and the plain selection paint for every other selected cell.
 */
package unnamed;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class CellPaintListener implements Listener {
	final SystemColorFocusHighlighter highlighter;
	final FieldTableViewer cellProvider;

	CellPaintListener(SystemColorFocusHighlighter highlighter, FieldTableViewer cellProvider) {
		super();
		this.highlighter = highlighter;
		this.cellProvider = cellProvider;
	}

	@Override
	public void handleEvent(Event event) {
		// Unselected cells fall through untouched and keep the default painting.
		if ((event.detail & SWT.SELECTED) > 0) {
			ViewerCell focusCell = highlighter.getFocusCell();
			ViewerCell cell = cellProvider.getCellAt(event.item, event.index);
			if (focusCell != null && cell.equals(focusCell)) {
				highlighter.paintSelectedCell(event, cell);
			} else {
				highlighter.paintCell(event, cell);
			}
		}
	}
}
