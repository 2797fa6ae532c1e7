/*
 * Base composite for a database's users or roles tab, laid out as a button row over a horizontal
 * sash that fills the rest. Subclasses pass the number of buttons they will add. They add each one
 * with button(text, action), which keeps every button before the status label.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A database's users or roles tab: a row of buttons ending in a status text, above a sash the tab
 * fills. What it shows is read with its role manager.
 */
public abstract class SecurityTab extends Composite {

	protected final DatabaseConnection connection;

	protected final String database;

	protected final RoleManager roleManager = new RoleManager();

	/** The users or roles of the database as read last. */
	protected final CollectionInfo info = new CollectionInfo();

	protected final Label statusLabel;

	protected final SashForm sash;

	protected SecurityTab(Composite parent, DatabaseConnection connection, String database, int buttons) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.database = database;
		setLayout(GridLayoutBuilder.fillDefaults().margins(4, 4).create());

		Composite row = new Composite(this, SWT.NONE);
		// The row gets one column per button plus one for the label. The buttons count must match
		// the buttons actually added, or GridLayout wraps the row.
		row.setLayout(GridLayoutBuilder.fillDefaults().numColumns(buttons + 1).create());
		row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		statusLabel = new Label(row, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
	}

	/** A button in the top row, before the status text. */
	protected void button(String text, Runnable action) {
		// Each new button is created after the label, and moveAbove places it directly before the
		// label, so successive buttons keep their call order.
		button(statusLabel.getParent(), text, action).moveAbove(statusLabel);
	}

	static Button button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

	public String getDatabase() {
		return database;
	}
}
