/*
 * Shows one closable message at a time in a bordered strip whose background follows the message's
 * color. show replaces the text and color and makes the strip visible; hide and the close button
 * clear it. A hidden strip is also excluded from its parent's grid layout, so it takes no space.
 * Each show creates an SWT Color that the bar owns and disposes when the color is replaced or the
 * strip is disposed.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * A strip above the main window's tabs that shows one message at a time, until the user closes it
 * or another message replaces it. Hidden while it has no message; its parent has a grid layout.
 */
public class NotificationBar {

	private final Composite bar;

	private final Link text;

	private Color background;

	private NotificationMessage current;

	public NotificationBar(Composite parent) {
		bar = new Composite(parent, SWT.BORDER);
		bar.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(8, 4).create());
		bar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());
		// INHERIT_FORCE makes the link and the close button paint with the bar's background.
		bar.setBackgroundMode(SWT.INHERIT_FORCE);
		bar.addDisposeListener(e -> disposeBackground());

		text = new Link(bar, SWT.WRAP);
		text.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// A click on a link launches its target with the system's default program; for a link
		// without href, e.text holds the link's text.
		text.addListener(SWT.Selection, e -> Program.launch(e.text));

		Button close = new Button(bar, SWT.PUSH | SWT.FLAT);
		close.setText("\u2715");
		close.setToolTipText("Close this message");
		close.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.CENTER).create());
		close.addListener(SWT.Selection, e -> hide());

		setVisible(false);
	}

	/** Shows the message in place of the one shown before. */
	public void show(NotificationMessage message) {
		// Once the widgets are disposed, calls do nothing instead of failing.
		if (bar.isDisposed()) {
			return;
		}
		current = message;
		// The previous color is disposed before the new one is made, so only one Color is held at
		// a time.
		disposeBackground();
		background = new Color(bar.getDisplay(), message.color.rgb);
		bar.setBackground(background);
		text.setText(message.message == null ? "" : message.message);
		setVisible(true);
	}

	/** Hides the bar and forgets its message. */
	public void hide() {
		if (bar.isDisposed()) {
			return;
		}
		current = null;
		setVisible(false);
	}

	/** The message shown, or null while the bar is hidden. */
	public NotificationMessage getMessage() {
		return current;
	}

	/** The text shown, links included; empty while the bar is hidden. */
	public String getText() {
		return current == null ? "" : text.getText();
	}

	private void setVisible(boolean visible) {
		bar.setVisible(visible);
		((GridData) bar.getLayoutData()).exclude = !visible;
		bar.getParent().layout(true, true);
	}

	private void disposeBackground() {
		if (background != null) {
			background.dispose();
			background = null;
		}
	}
}
