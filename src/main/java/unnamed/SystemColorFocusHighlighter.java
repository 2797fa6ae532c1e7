/*
 * Draws the field table's focus and selection highlight itself. The constructor hooks a
 * CellPaintListener to the table's erase events and, on Windows only, stores a color built from
 * the system selection color. The listener calls the two paint methods here, and both clear the
 * SELECTED bit so the platform does not draw over them. When focus moves, focusCellChanged redraws
 * both the old and the new cell so the changed painting appears.
 */
package unnamed;

import org.eclipse.jface.viewers.FocusCellHighlighter;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class SystemColorFocusHighlighter extends FocusCellHighlighter {

	// an erase listener on the table cells handles only selected cells:
	// the focused cell is painted with the system selection colors,
	// the other selected cells get a separate background color

	private Color selectionColor;

	public SystemColorFocusHighlighter(FieldTableViewer viewer) {
		super(viewer);
		registerPaintListener(viewer);
		if (Platform.isWindows()) {
			selectionColor = ColorFactory.createColor(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
		}
	}

	/**
	 * Does nothing on macOS, where the platform paints the focused cell; elsewhere it fills the
	 * event bounds with the system selection colors and clears SELECTED from detail, so the
	 * default selection is not drawn on top.
	 */
	final void paintSelectedCell(Event event, ViewerCell cell) {
		if (Platform.isMac())
			return; // no custom painting on mac
		org.eclipse.swt.graphics.GC gc = event.gc;
		Color bg = cell.getItem().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
		Color fg = cell.getItem().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
		gc.setBackground(bg);
		gc.setForeground(fg);
		gc.fillRectangle(event.getBounds());
		event.detail &= ~SWT.SELECTED;
	}

	/**
	 * Uses the stored color on Windows and system gray elsewhere, macOS included, and takes the
	 * text color from the row's foreground for that column. It fills the cell bounds rather than
	 * the event bounds.
	 */
	final void paintCell(Event event, ViewerCell cell) {
		org.eclipse.swt.graphics.GC gc = event.gc;
		if (Platform.isWindows()) {
			gc.setBackground(selectionColor);
		} else {
			gc.setBackground(event.display.getSystemColor(SWT.COLOR_GRAY));
		}
		gc.setForeground(cell.getViewerRow().getForeground(cell.getColumnIndex()));
		gc.fillRectangle(cell.getBounds());
		event.detail &= ~SWT.SELECTED;
	}

	private void registerPaintListener(FieldTableViewer viewer) {
		CellPaintListener p = new CellPaintListener(this, viewer);
		viewer.getControl().addListener(SWT.EraseItem, p);
	}


	/**
	 * For each cell it redraws a strip that starts one pixel higher and is one pixel taller than
	 * the cell. For column 0 the strip starts at x 0 and is widened to cover everything left of
	 * the cell: bounds at x 18 with width 100 give a redraw from x 0 with width 118.
	 */
	@Override
	protected void focusCellChanged(ViewerCell oldCell, ViewerCell newCell) {
		super.focusCellChanged(oldCell, newCell);
		if (oldCell != null) {
			Rectangle bounds = oldCell.getBounds();
			int x = oldCell.getColumnIndex() == 0 ? 0 : bounds.x;
			int w = oldCell.getColumnIndex() == 0 ? (bounds.x + bounds.width) : bounds.width;
			oldCell.getControl().redraw(x, bounds.y - 1, w, bounds.height + 1, true);
		}
		if (newCell != null) {
			Rectangle bounds = newCell.getBounds();
			int x = newCell.getColumnIndex() == 0 ? 0 : bounds.x;
			int w = newCell.getColumnIndex() == 0 ? (bounds.x + bounds.width) : bounds.width;
			newCell.getControl().redraw(x, bounds.y - 1, w, bounds.height + 1, true);
		}
	}
}
