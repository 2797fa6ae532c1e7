/*
 * A radio choice that holds a value, a label, a description supplier and an enabled flag, and
 * creates its SWT radio button on demand. The String constructors wrap the text in a Supplier, so
 * getDescription works the same for fixed and computed descriptions. The button is null until
 * createButton runs.
 */
package unnamed;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * One radio choice of a ChoiceListPage: a value with its label and description. The description
 * may be a Supplier, read each time it is shown.
 */
public class ChoiceOption {
	private final Object value;
	private final String label;
	private final Supplier<String> description;
	private final boolean enabled;
	/**
	 * Set by createButton; each call replaces it with a new button.
	 */
	private Button button;

	public ChoiceOption(Object value, String label, String description) {
		this(value, label, description, true);
	}

	public ChoiceOption(Object value, String label, String description, boolean enabled) {
		// A fixed text becomes a lambda that returns it, so every constructor ends in the Supplier
		// form.
		this(value, label, () -> description, enabled);
	}

	public ChoiceOption(Object value, String label, Supplier description) {
		this(value, label, description, true);
	}

	public ChoiceOption(Object value, String label, Supplier description, boolean enabled) {
		this.value = value;
		this.label = label;
		this.description = description;
		this.enabled = enabled;
	}

	public Object getValue() {
		return value;
	}

	public ExportField getFormat() {
		// Null when the value is not an ExportField.
		return value instanceof ExportField ? (ExportField) value : null;
	}

	public String getDescription() {
		// The supplier is called on every read, so the text can differ from one call to the next.
		return description.get();
	}

	public Button getButton() {
		return button;
	}

	/**
	 * A disabled option's radio is never selected.
	 */
	public Button createButton(Composite parent, boolean selected, Consumer<SelectionEvent> listener) {
		button = new Button(parent, SWT.RADIO);
		button.setText(label);
		button.setEnabled(enabled);
		// Selected only when asked for and enabled; e.g. selected=true with enabled=false gives an
		// unselected, greyed radio.
		button.setSelection(selected && enabled);
		// The raw SWT Event is wrapped in a SelectionEvent before it reaches the consumer.
		button.addListener(SWT.Selection, event -> listener.accept(new SelectionEvent(event)));
		return button;
	}
}
