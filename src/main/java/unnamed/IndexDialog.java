package unnamed;

import java.util.Map;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for an index: its keys as JSON (e.g. { "name": 1, "age": -1 } or { "text": "text" }), a
 * name (made from the keys when left empty), and the unique, sparse and TTL options.
 */
public class IndexDialog extends Dialog {

	private final String title;

	private final Document initial;

	private Text nameText;

	private Text keysText;

	private Button uniqueButton;

	private Button sparseButton;

	private Text ttlText;

	private Label errorLabel;

	private Document index;

	/** With initial (a listIndexes document), the fields show that index. */
	public IndexDialog(Shell parent, String title, Document initial) {
		super(parent);
		this.title = title;
		this.initial = initial;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		new Label(area, SWT.NONE).setText("Name:");
		nameText = new Text(area, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label keysLabel = new Label(area, SWT.NONE);
		keysLabel.setText("Keys (JSON):");
		keysLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		keysText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData keysData = new GridData(SWT.FILL, SWT.FILL, true, true);
		keysData.widthHint = DpiUtils.scaleX(360);
		keysData.heightHint = DpiUtils.scaleY(90);
		keysText.setLayoutData(keysData);

		new Label(area, SWT.NONE);
		uniqueButton = new Button(area, SWT.CHECK);
		uniqueButton.setText("Unique");
		new Label(area, SWT.NONE);
		sparseButton = new Button(area, SWT.CHECK);
		sparseButton.setText("Sparse");

		new Label(area, SWT.NONE).setText("Expire after (seconds):");
		ttlText = new Text(area, SWT.BORDER);
		ttlText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		errorLabel = new Label(area, SWT.WRAP);
		errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		errorLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));

		if (initial != null) {
			nameText.setText(initial.getString("name"));
			Object key = initial.get("key");
			keysText.setText(key instanceof Document ? ((Document) key).toJson() : "{}");
			uniqueButton.setSelection(Boolean.TRUE.equals(initial.get("unique")));
			sparseButton.setSelection(Boolean.TRUE.equals(initial.get("sparse")));
			Object ttl = initial.get("expireAfterSeconds");
			ttlText.setText(ttl == null ? "" : String.valueOf(((Number) ttl).longValue()));
		} else {
			keysText.setText("{ \"\": 1 }");
		}
		return area;
	}

	@Override
	protected void okPressed() {
		try {
			index = toIndex(nameText.getText(), keysText.getText(), uniqueButton.getSelection(),
					sparseButton.getSelection(), ttlText.getText());
		} catch (IllegalArgumentException e) {
			errorLabel.setText(e.getMessage());
			errorLabel.getParent().layout();
			return;
		}
		super.okPressed();
	}

	/** The index as the createIndexes command takes it. */
	public Document getIndex() {
		return index;
	}

	/**
	 * Builds the index document. The keys must be a non-empty JSON document with non-empty field
	 * names; an empty name becomes "field_1_other_-1", as the shell names indexes.
	 */
	static Document toIndex(String name, String keysJson, boolean unique, boolean sparse, String ttl) {
		Document keys;
		try {
			keys = Document.parse(keysJson);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("The keys are not valid JSON: " + e.getMessage());
		}
		if (keys.isEmpty() || keys.containsKey("")) {
			throw new IllegalArgumentException("Give at least one field name with its direction or type.");
		}
		StringBuilder generated = new StringBuilder();
		for (Map.Entry<String, Object> key : keys.entrySet()) {
			generated.append(generated.length() == 0 ? "" : "_").append(key.getKey()).append('_').append(key.getValue());
		}
		Document index = new Document("key", keys).append("name", name.trim().isEmpty() ? generated.toString() : name.trim());
		if (unique) {
			index.append("unique", true);
		}
		if (sparse) {
			index.append("sparse", true);
		}
		if (!ttl.trim().isEmpty()) {
			try {
				index.append("expireAfterSeconds", Long.parseLong(ttl.trim()));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The expiry must be a whole number of seconds.");
			}
		}
		return index;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, initial == null ? "Add" : "Modify", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
}
