/*
 * Opens an on-top tool window with a banner-font title and wrapping link text, places it at the
 * parent's bottom right, and disposes it with a display timer.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A small window at the bottom right of a shell with a title and a message (which may hold links);
 * it closes itself after a while or on a click.
 */
public class NotificationPopup {

	/**
	 * Returns null and opens nothing when parent is null or disposed; otherwise returns the popup,
	 * already open.
	 */
	public static Shell open(String title, String message, Shell parent, int millis) {
		if (WidgetUtils.isNullOrDisposed(parent)) {
			return null;
		}
		Shell popup = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
		popup.setLayout(GridLayoutBuilder.fillDefaults().margins(10, 10).spacing(5, 5).create());

		Label titleLabel = new Label(popup, SWT.NONE);
		titleLabel.setText(title);
		titleLabel.setFont(org.eclipse.jface.resource.JFaceResources.getBannerFont());

		Link text = new Link(popup, SWT.WRAP);
		text.setLayoutData(GridDataBuilder.fillDefaults().hint(WidgetUtils.scaleX(300), SWT.DEFAULT).create());
		text.setText(message);
		text.addListener(SWT.Selection, e -> Program.launch(e.text));
		// Only a click on the title closes the popup early; link clicks launch their target.
		titleLabel.addListener(SWT.MouseDown, e -> popup.dispose());

		popup.pack();
		Rectangle area = parent.getBounds();
		Rectangle size = popup.getBounds();
		// Example: a parent at (100, 50) sized 800 by 600 and a 320 by 120 popup give (570, 520),
		// 10 pixels in from the corner.
		popup.setLocation(area.x + area.width - size.width - 10, area.y + area.height - size.height - 10);
		popup.setVisible(true);
		// The timer checks isDisposed because a click, or the parent closing, may already have
		// disposed the popup.
		popup.getDisplay().timerExec(millis, () -> {
			if (!popup.isDisposed()) {
				popup.dispose();
			}
		});
		return popup;
	}
}
