/*
 * Keeps the item's plain label apart from the text SWT shows. Once the item is styled, the shown
 * text becomes the label, a tab, then the accelerator's readable name. setText and setAccelerator
 * both go through updateText, which rebuilds the shown text from the stored label and the current
 * accelerator.
 */
package unnamed;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item that, once styled, shows its accelerator after its text, as the platform doesn't
 * do that for items of pop-up menus.
 */
public class ActionMenuItem extends MenuItem {

	/**
	 * False until applyStyle or setStyle is called; an unstyled item shows only its label.
	 */
	private boolean styled;

	/**
	 * The text without the key suffix, kept so the suffix can be rebuilt after every change.
	 */
	private String label = "";

	public ActionMenuItem(Menu parent, int style) {
		// SWT.NONE becomes SWT.PUSH, so the default is a plain push item.
		super(parent, style == SWT.NONE ? SWT.PUSH : style);
	}

	/** A push item with the text that runs the listener when selected. */
	public static ActionMenuItem addActionItem(String text, Menu menu, Listener action) {
		ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.applyStyle();
		item.setText(text);
		item.addListener(SWT.Selection, action);
		return item;
	}

	public void applyStyle() {
		styled = true;
		updateText();
	}

	public void applyDefaults() {
		applyStyle();
	}

	@Override
	public void setText(String text) {
		label = text;
		updateText();
	}

	@Override
	public void setAccelerator(int accelerator) {
		super.setAccelerator(accelerator);
		updateText();
	}

	/**
	 * Shows the key after the text; with register, the key also triggers the item (which pop-up
	 * menus don't do).
	 */
	public void setStyle(int accelerator, boolean register) {
		styled = true;
		if (register) {
			super.setAccelerator(accelerator);
			updateText();
		} else {
			// The key is only shown, not set as the item's accelerator, so a later setText drops
			// the suffix again unless an accelerator was set separately.
			super.setText(label + "\t" + LegacyActionTools.convertAccelerator(accelerator));
		}
	}

	private void updateText() {
		// With label "Copy" and a set accelerator, the shown text is "Copy", a tab, and the key's
		// name from convertAccelerator; with accelerator 0 it is just "Copy".
		if (styled && getAccelerator() != 0) {
			super.setText(label + "\t" + LegacyActionTools.convertAccelerator(getAccelerator()));
		} else {
			super.setText(label);
		}
	}

	/** A blank image in place of an icon, so the text lines up with the items that have one. */
	public void clearImage() {
		setImage(ImageLoader.getImage("/t3/utils/blank-16x16.png"));
	}

	@Override
	protected void checkSubclass() {
	}
}
