/*
 * Wraps one command-line flag as a check box. The chosen state lives in the selected field, so it
 * can be read before the button exists or after it is gone. Both the enabled state and getSelected
 * also require isSupported, so a subclass that reports false turns the option off without clearing
 * what the user chose. toArgument gives the bare flag name as a CommandArgument.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A command-line flag offered as a check box, such as mongodump's --gzip or mongorestore's --drop.
 * Subclasses narrow isSupported; an unsupported option shows disabled and is never selected.
 */
public class ExportOption {
	public final String optionName;
	protected final String label;
	protected final String description;
	/**
	 * The chosen state, kept apart from the button so that getSelected works without a live
	 * widget.
	 */
	protected boolean selected;
	protected Button button;

	public ExportOption(String optionName, String label, String description, boolean selected) {
		this.optionName = optionName;
		this.label = label;
		this.description = description;
		this.selected = selected;
	}

	public boolean isSupported() {
		return true;
	}

	public Button createButton(Composite parent) {
		button = new Button(parent, SWT.CHECK);
		button.setText(label);
		button.setToolTipText(description);
		button.setSelection(selected);
		// Each click copies the check box state into the field.
		button.addListener(SWT.Selection, e -> selected = button.getSelection());
		// Applies isSupported right away, so an unsupported option is created disabled.
		setEnabled(true);
		return button;
	}

	public void addSelectionListener(SelectionListener listener) {
		// createButton must run first, since the listener is added to the button field.
		button.addSelectionListener(listener);
	}

	/**
	 * Enables the check box only while the option is supported, so an option whose condition
	 * changed (for example the export scope) follows on each refresh.
	 */
	public void setEnabled(boolean enabled) {
		// Does nothing before createButton or after the button is disposed.
		if (button != null && !button.isDisposed()) {
			button.setEnabled(enabled && isSupported());
		}
	}

	public boolean getSelected() {
		// A stored true still reads as false while the option is unsupported.
		return selected && isSupported();
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		// The field is always updated, while the check box is updated only when it exists.
		if (button != null && !button.isDisposed()) {
			button.setSelection(selected);
		}
	}

	public CommandArgument toArgument() {
		// The argument carries only the flag name and no value.
		return new CommandArgument(optionName);
	}
}
