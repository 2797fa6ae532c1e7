/*
 * Extends an export option with a text field for its value. createButton adds the field beside the
 * check box and copies every edit into value. validate applies the validator only while the option
 * is selected, and toArgument passes the trimmed value under the option name.
 */
package unnamed;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A flag that takes a value, such as --oplogLimit=<seconds>[:<ordinal>]: a check box with a text
 * field. The validator returns an error message, or "" for a valid value.
 */
public class ToggleOptionWithArg extends ExportOption {
	protected Text valueText;
	/**
	 * Holds the value before the text field exists and after each edit; it starts empty.
	 */
	protected String value = "";
	/**
	 * The default validator accepts any value.
	 */
	protected Function<String, String> validator = v -> "";

	public ToggleOptionWithArg(String optionName, String label, String description, boolean selected) {
		super(optionName, label, description, selected);
	}

	public void setValidator(Function<String, String> validator) {
		this.validator = validator;
	}

	@Override
	public Button createButton(Composite parent) {
		Button b = super.createButton(parent);
		valueText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		valueText.setText(value);
		valueText.addModifyListener(e -> value = valueText.getText());
		return b;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (valueText != null && !valueText.isDisposed()) {
			// The text field is enabled only when the option is both enabled and supported.
			valueText.setEnabled(enabled && isSupported());
		}
	}

	public String getValue() {
		return value;
	}

	/**
	 * Only a selected option is checked.
	 */
	public String validate() {
		return getSelected() ? validator.apply(value) : "";
	}

	@Override
	public CommandArgument toArgument() {
		// Trimming turns " 5 " into "5".
		return new CommandArgument(optionName, value.trim());
	}
}
