/*
 * Lets the user edit one field's name, type and value. openValueEditor stores the inputs and opens
 * the dialog, and createDialogArea builds its controls from them, so the inputs must be set first.
 * OK parses the text into the chosen type and writes the results only on success; a failure shows
 * an error box and keeps the dialog open.
 */
package unnamed;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a value and its type. The value is typed as shell JSON (a string as plain text); OK parses
 * it and converts it to the chosen type, and reports what cannot be read. Two boxes, when offered,
 * apply the change to every document or to those matching the query instead of this document.
 */
public class ValueEditDialog extends BaseDialog {

	protected final QueryRenderer formatter;
	protected final EditorOptions options;
	protected String heading = "Edit Value";
	protected String fieldName = "";
	/**
	 * False by default, which keeps the name read-only and puts the focus on the value.
	 */
	protected boolean nameEditable;
	protected Object initialValue;
	protected ValueType type = ValueType.STRING;
	protected boolean typeLocked;
	protected boolean offerAll;
	protected boolean offerQuery;
	protected Object value;
	/**
	 * Filled by okPressed from the two check boxes and returned as it is by getOptions.
	 */
	protected final FieldAddCallback scope = new FieldAddCallback();

	protected Text nameText;
	protected Combo typeCombo;
	protected Text valueText;
	protected Button allButton;
	protected Button queryButton;
	/**
	 * Holds the combo's entries in the same order, so a combo index maps straight back to a
	 * ValueType.
	 */
	private ValueType[] types;

	public ValueEditDialog(Shell parentShell, QueryRenderer formatter, EditorOptions options) {
		super(parentShell);
		this.formatter = formatter;
		this.options = options;
	}

	/**
	 * Edits the value of the field under the parent. The two flags offer the "all documents" and
	 * "matching the query" boxes.
	 */
	public int openValueEditor(ComparisonNode parent, String name, Object value, ValueType type, boolean queryOption, boolean allOption) {
		this.heading = "Edit Value";
		this.fieldName = name;
		this.initialValue = value;
		this.type = type;
		this.offerQuery = queryOption;
		this.offerAll = allOption;
		return open();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(heading);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.defaults().columns(2).margins(10, 10).spacing(8, 6).create());
		new Label(area, SWT.NONE).setText("Field:");
		nameText = new Text(area, SWT.BORDER);
		nameText.setText(fieldName == null ? "" : fieldName);
		nameText.setEditable(nameEditable);
		nameText.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(420, SWT.DEFAULT).create());
		new Label(area, SWT.NONE).setText("Type:");
		typeCombo = new Combo(area, SWT.READ_ONLY | SWT.DROP_DOWN);
		types = formatter.supportedTypes();
		for (ValueType t : types) {
			typeCombo.add(t.toString());
		}
		// A type that is not offered gives -1, which is clamped to the first entry.
		int index = Arrays.asList(types).indexOf(type);
		typeCombo.select(Math.max(0, index));
		typeCombo.setEnabled(!typeLocked);
		Label valueLabel = new Label(area, SWT.NONE);
		valueLabel.setText("Value:");
		valueLabel.setLayoutData(GridDataBuilder.defaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		valueText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		valueText.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(420, 80).create());
		valueText.setText(valueToText(initialValue, type));
		if (offerAll) {
			// An empty label fills the first grid column so the check box lines up under the value
			// box.
			new Label(area, SWT.NONE);
			allButton = new Button(area, SWT.CHECK);
			allButton.setText("Apply to all documents of the collection");
		}
		if (offerQuery) {
			new Label(area, SWT.NONE);
			queryButton = new Button(area, SWT.CHECK);
			queryButton.setText("Apply to all documents matching the current query");
		}
		(nameEditable ? nameText : valueText).setFocus();
		return area;
	}

	/** The text the value field starts with: a string as it is, other values as shell JSON. */
	protected String valueToText(Object v, ValueType t) {
		if (v == null) {
			// A null value shows as the word null only under the NULL type; otherwise the box
			// starts empty.
			return t == ValueType.NULL ? "null" : "";
		}
		// Strings appear without quotes, matching parseValue, which takes STRING text exactly as
		// typed.
		if (v instanceof String) {
			return (String) v;
		}
		return formatter.getFragmentFactory().createFragment(v).text;
	}

	/** Reads the typed text as a value of the chosen type; throws when it cannot. */
	protected Object parseValue(String text, ValueType chosen) {
		if (chosen == ValueType.STRING) {
			// Returned as typed, so any quotes the user types become part of the string.
			return text;
		}
		// The text is wrapped as the value of a one-field document so that any JSON value parses,
		// and blank text becomes null. For example, "  " parses as {"v": null}.
		Object parsed = new DateParser().parse("{\"v\": " + (text.trim().isEmpty() ? "null" : text) + "}").get("v");
		ValueType parsedType = formatter.bsonTypeOf(parsed);
		// A value whose parsed type matches the choice, or a document where OBJECT was chosen, is
		// kept as parsed; anything else goes to convertValue.
		if (parsedType == chosen || chosen == ValueType.OBJECT && parsedType == ValueType.DOCUMENT) {
			return parsed;
		}
		return formatter.convertValue(parsedType, parsed, chosen);
	}

	@Override
	protected void okPressed() {
		// A selection index of -1 falls back to the first type.
		ValueType chosen = types[Math.max(0, typeCombo.getSelectionIndex())];
		try {
			value = parseValue(valueText.getText(), chosen);
		} catch (JsonSyntaxException e) {
			// The column is moved back by the 6 characters of the {"v": prefix that parseValue
			// adds, and kept at 0 or more for errors inside the prefix.
			Dialogs.openError(getShell(), heading, "Invalid value: " + e.getMessage() + " at col " + Math.max(0, e.getColumn() - 6));
			return;
		} catch (RuntimeException e) {
			Dialogs.openError(getShell(), heading, "The value cannot be read as " + chosen + ": " + e.getMessage());
			return;
		}
		// Fields are written only after parsing has succeeded, so a failed OK leaves the getters'
		// results as they were.
		type = chosen;
		fieldName = nameText.getText().trim();
		// A box that was not offered is null and counts as unchecked.
		scope.allDocuments = allButton != null && allButton.getSelection();
		scope.matchingQuery = queryButton != null && queryButton.getSelection();
		super.okPressed();
	}

	public ValueType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public FieldAddCallback getOptions() {
		return scope;
	}
}
