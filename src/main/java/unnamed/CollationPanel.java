/*
 * A two-column form with one combo per collation option, which turns the combo texts into a
 * collation document and back. Each combo's modify listener copies its trimmed text into a
 * concurrent map, so getCollation can run on the query's worker thread without touching any
 * widget. getCollation returns nothing without a locale, leaves out empty settings, and stores
 * true/false and the strength digit as typed values. setCollation fills the combos from such a
 * document, and toCollation maps it onto the driver's Collation builder.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The collation of an aggregate query (servers 3.4 and later): locale and the optional comparison
 * settings. Without a locale the query has no collation; an empty setting is left to the server.
 */
public class CollationPanel extends Composite {

	/**
	 * The empty first entry means no locale and so no collation; this combo is editable, so other
	 * locales can be typed in.
	 */
	private static final String[] LOCALES = { "", "simple", "ar", "da", "de", "en", "en_US", "en_US_POSIX", "es",
			"fi", "fr", "fr_CA", "it", "ja", "ko", "nb", "nl", "pl", "pt", "ru", "sv", "tr", "zh" };
	/**
	 * The empty entry leaves the setting to the server.
	 */
	private static final String[] BOOLEANS = { "", "true", "false" };

	/**
	 * Insertion order keeps the form order, with locale first.
	 */
	private final Map<String, Combo> fields = new LinkedHashMap<>();
	/** The fields' texts as last edited, which the query's worker thread reads. */
	private final Map<String, String> values = new java.util.concurrent.ConcurrentHashMap<>();

	public CollationPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).spacing(10, 5).create());

		addField("locale", "Locale:", LOCALES, true);
		addField("strength", "Strength:", new String[] { "", "1", "2", "3", "4", "5" }, false);
		addField("caseLevel", "Case level:", BOOLEANS, false);
		addField("caseFirst", "Case first:", new String[] { "", "upper", "lower", "off" }, false);
		addField("numericOrdering", "Numeric ordering:", BOOLEANS, false);
		addField("alternate", "Alternate:", new String[] { "", "non-ignorable", "shifted" }, false);
		addField("maxVariable", "Max variable:", new String[] { "", "punct", "space" }, false);
		addField("backwards", "Backwards:", BOOLEANS, false);
		addField("normalization", "Normalization:", BOOLEANS, false);
	}

	private void addField(String name, String label, String[] values, boolean editable) {
		Label text = new Label(this, SWT.NONE);
		text.setText(label);
		// Only the locale combo accepts typed text; the others are read-only lists.
		Combo combo = new Combo(this, editable ? SWT.DROP_DOWN : SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setItems(values);
		combo.setLayoutData(GridDataBuilder.fillDefaults().hint(200, SWT.DEFAULT).create());
		fields.put(name, combo);
		// Seeded with an empty string so getCollation never finds a null for a field.
		this.values.put(name, "");
		// Runs on every change of the combo, so the map follows what the combos show.
		combo.addModifyListener(e -> this.values.put(name, combo.getText().trim()));
	}

	/** The collation document, or empty when no locale is set; may be called off the UI thread. */
	public Optional<DBObject> getCollation() {
		String locale = values.get("locale");
		if (locale.isEmpty()) {
			return Optional.empty();
		}
		BasicDBObject collation = new BasicDBObject("locale", locale);
		for (Map.Entry<String, Combo> field : fields.entrySet()) {
			String value = values.get(field.getKey());
			// The locale is already in the document, and empty settings are left out.
			if (field.getKey().equals("locale") || value.isEmpty()) {
				continue;
			}
			// Boolean texts are stored as booleans, e.g. caseLevel "true" becomes true, not a
			// string.
			if (value.equals("true") || value.equals("false")) {
				collation.put(field.getKey(), Boolean.parseBoolean(value));
			} else if (field.getKey().equals("strength")) {
				// strength is the only numeric setting: "2" becomes the integer 2.
				collation.put(field.getKey(), Integer.parseInt(value));
			} else {
				// caseFirst, alternate and maxVariable stay strings, e.g. "shifted".
				collation.put(field.getKey(), value);
			}
		}
		return Optional.of(collation);
	}

	/** Shows the given collation; null clears every setting. */
	public void setCollation(DBObject collation) {
		for (Map.Entry<String, Combo> field : fields.entrySet()) {
			// A setting missing from the document shows as empty, so no earlier choice is left
			// behind.
			Object value = collation == null ? null : collation.get(field.getKey());
			// String.valueOf turns a stored true or 2 back into the combo's item text.
			field.getValue().setText(value == null ? "" : String.valueOf(value));
		}
	}

	/** The driver's collation from a collation document. */
	public static Collation toCollation(DBObject document) {
		// Only keys present in the document are set; the rest keep the builder's defaults.
		// Booleans must be stored as Boolean and strength as a Number, as getCollation writes
		// them, or the casts fail.
		Collation.Builder builder = Collation.builder();
		Object value = document.get("locale");
		if (value != null) {
			builder.locale(String.valueOf(value));
		}
		if ((value = document.get("strength")) != null) {
			builder.collationStrength(CollationStrength.fromInt(((Number) value).intValue()));
		}
		if ((value = document.get("caseLevel")) != null) {
			builder.caseLevel((Boolean) value);
		}
		if ((value = document.get("caseFirst")) != null) {
			builder.collationCaseFirst(CollationCaseFirst.fromString(String.valueOf(value)));
		}
		if ((value = document.get("numericOrdering")) != null) {
			builder.numericOrdering((Boolean) value);
		}
		if ((value = document.get("alternate")) != null) {
			builder.collationAlternate(CollationAlternate.fromString(String.valueOf(value)));
		}
		if ((value = document.get("maxVariable")) != null) {
			builder.collationMaxVariable(CollationMaxVariable.fromString(String.valueOf(value)));
		}
		if ((value = document.get("backwards")) != null) {
			builder.backwards((Boolean) value);
		}
		if ((value = document.get("normalization")) != null) {
			builder.normalization((Boolean) value);
		}
		return builder.build();
	}
}
