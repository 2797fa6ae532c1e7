/*
 * Static helpers for the grid layouts and description labels used by the forms of the dialogs and
 * wizards.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** Layouts and description labels shared by the forms of the dialogs and wizards. */
public class FormHelper {

	/** A grid of the given columns with no margins. */
	public static GridLayout gridLayout(int columns) {
		return GridLayoutBuilder.fillDefaults().numColumns(columns).create();
	}

	/**
	 * Same layout as gridLayout.
	 */
	public static GridLayout createGridLayout(int columns) {
		return gridLayout(columns);
	}

	/**
	 * Same layout as gridLayout.
	 */
	public static GridLayout createColumnsLayout(int columns) {
		return gridLayout(columns);
	}

	/**
	 * Same layout as gridLayout.
	 */
	public static GridLayout rowLayout(int columns) {
		return gridLayout(columns);
	}

	/** A wrapping, greyed label of the given width. */
	public static Label createDescriptionLabel(Composite parent, String text, int width) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(text);
		// Dark grey is what sets a description apart from the field labels.
		label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// The width is scaled for the screen's DPI; the height is left to the wrapped text.
		label.setLayoutData(GridDataBuilder.swtDefaults().hint(DpiUtils.scaleX(width), SWT.DEFAULT).create());
		return label;
	}

	/** A wrapping description of the given width, spanning the whole row of the panel's grid. */
	public static Label addDescription(Composite parent, String text, int width) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(text);
		// Spans every column of a GridLayout parent so the description takes a row of its own; any
		// other layout gives a span of 1.
		int columns = parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
		label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(columns, 1)
				.hint(DpiUtils.scaleX(width), SWT.DEFAULT).create());
		return label;
	}
}
