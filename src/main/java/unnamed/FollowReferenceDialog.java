/*
 * Dialog that shows a reference id and lets the user pick a target database and collection from
 * drop-downs filled through the given connection; both drop-downs also accept typed text. Picking
 * a database refills the collection list through DatabaseSelectionListener, which reads and fills
 * the combo fields directly. When Go to is pressed, the current combo texts are copied into
 * database and collection, so callers read the choice from getDatabase and getCollection after the
 * dialog closes. On cancel, those keep the values passed to the constructor.
 */
package unnamed;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FollowReferenceDialog extends BaseDialog {

	protected DatabaseConnection connection;
	protected String referenceId;
	protected String database;
	protected String collection;

	/**
	 * Package-visible so that the selection listener can read the chosen database and refill the
	 * collection combo.
	 */
	Combo databaseCombo;
	Combo collectionCombo;

	public FollowReferenceDialog(Shell parentShell, DatabaseConnection connection, String referenceId, String database, String collection) {
		super(parentShell);
		this.connection = connection;
		this.referenceId = referenceId;
		this.database = database;
		this.collection = collection;
		setTitle2("Follow Reference");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The width hint asks for 450 pixels; the height is left to the layout.
		area.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).hint(450, SWT.DEFAULT).grab(true, true).create());

		Label l = new Label(area, SWT.NONE);
		l.setText("Reference ID:");
		l = new Label(area, SWT.NONE);
		l.setText(referenceId);
		l = new Label(area, SWT.NONE);
		l.setText("Select target database:");
		databaseCombo = new Combo(area, SWT.DROP_DOWN);
		databaseCombo.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, false).create());
		// The given database is preset as text, whether or not it appears in the list added below.
		databaseCombo.setText(database);
		List<String> dbs = connection.getDatabaseNames();
		for (String db : dbs) {
			databaseCombo.add(db);
		}
		databaseCombo.addSelectionListener(new DatabaseSelectionListener(this));

		l = new Label(area, SWT.NONE);
		l.setText("Select target collection where the ID is defined:");
		collectionCombo = new Combo(area, SWT.DROP_DOWN);
		collectionCombo.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, false).create());
		collectionCombo.setText(collection);
		// The first collection list follows the preset database text; later refills come only from
		// the selection listener.
		List<String> cols = connection.getCollectionNames(databaseCombo.getText(), false, null);
		for (String col : cols) {
			collectionCombo.add(col);
		}

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Go to", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	/**
	 * Reads the combos before super.okPressed closes the dialog and disposes them; after that,
	 * only the stored strings remain.
	 */
	@Override
	protected void okPressed() {
		database = databaseCombo.getText();
		collection = collectionCombo.getText();
		super.okPressed();
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}
}
