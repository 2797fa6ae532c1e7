package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

/**
 * Layouts and labels the dialogs' forms share.
 */
public class LayoutFactory {

	/** A grid of the given number of columns of their own widths, without margins. */
	public static GridLayout columnLayout(int columns) {
		return GridLayoutBuilder.fillDefaults().numColumns(columns).equalWidth(false).create();
	}

	/**
	 * A wrapping label across all columns of the parent's grid, at most the given width wide.
	 */
	public static Label createDescriptionLabel(Composite parent, String text, int width) {
		Label label = new Label(parent, SWT.WRAP);
		label.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).span(columnsOf(parent), 1)
				.hint(WidgetUtils.scaleX(width), SWT.DEFAULT).grab(true, false).create());
		label.setText(text);
		return label;
	}

	/**
	 * An information icon; its tooltip holds the text, and a click shows the text in a small window
	 * of the given width that grows up to the given height.
	 */
	public static Label addHelpText(Composite parent, String text, int width, int height) {
		Label icon = new Label(parent, SWT.NONE);
		icon.setImage(parent.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
		icon.setToolTipText(text);
		icon.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
		icon.addListener(SWT.MouseDown, e -> {
			Shell popup = new Shell(icon.getShell(), SWT.ON_TOP | SWT.TOOL);
			popup.setLayout(GridLayoutBuilder.fillDefaults().margins(8, 8).create());
			Label body = new Label(popup, SWT.WRAP);
			body.setLayoutData(GridDataBuilder.fillDefaults().hint(WidgetUtils.scaleX(width), SWT.DEFAULT).create());
			body.setText(text);
			int popupHeight = Math.min(popup.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, WidgetUtils.scaleY(height));
			popup.setSize(popup.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, popupHeight);
			popup.setLocation(icon.toDisplay(0, icon.getSize().y));
			popup.addListener(SWT.Deactivate, d -> popup.dispose());
			body.addListener(SWT.MouseDown, d -> popup.dispose());
			popup.open();
		});
		return icon;
	}

	private static int columnsOf(Composite parent) {
		Layout layout = parent.getLayout();
		return layout instanceof GridLayout ? ((GridLayout) layout).numColumns : 1;
	}
}
