/*
 * Lets the user pick a mongorestore archive file and, optionally, limit the restore to one
 * database and one collection. The path controls come from FileSelectionPage, and this page adds
 * two checkbox and text pairs. Whether a name applies is decided by whether its text box is
 * enabled, which DatabaseToggleListener and CollectionToggleListener keep in step. validatePage
 * copies the enabled names into fields, getValidationError checks them, and buildOptions wraps
 * them with the chosen location in a NamespaceEntry. The back and next pages are read from the
 * shared ImportWizard.
 */
package unnamed;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

public class ArchiveImportPage extends FileSelectionPage {

	/**
	 * These are the filter names given to buildOptions. After validatePage has run, null means no
	 * filter; before that they hold the constructor's empty-string defaults.
	 */
	private String databaseName;
	private String collectionName;
	
	Text databaseText;
	Text collectionText;
	
	final ImportWizard state;
	
	protected ArchiveImportPage(ImportWizard state) {
		super("Select Archive File to Import (mongorestore --archive)");
		this.state = state;
		databaseName = Strings.nullToEmpty(state.initialDatabase);
		collectionName = Strings.nullToEmpty(state.initialCollection);
	}

	@Override
	protected void buildContent(Composite body, GridLayoutBuilder gridBuilder) {
		
		super.buildContent(body, gridBuilder);
		
		Composite dataSelection = new Composite(body, 0);
		dataSelection.setLayout(GridLayoutBuilder.defaults().margins(5, 5).columns(2).create());
		dataSelection.setLayoutData(GridDataBuilder.defaults().create());

		
		Button databaseToggle = new Button(dataSelection, SWT.CHECK);
		databaseToggle.setText("Import data only for database ");
		
		databaseText = new Text(dataSelection, SWT.SINGLE | SWT.BORDER);
		databaseText.setLayoutData(GridDataBuilder.defaults().fill(true, false).create());
		databaseText.setText(databaseName);
		
		Button collectionToggle = new Button(dataSelection, SWT.CHECK);
		collectionToggle.setText("Import data only for collection ");
		
		collectionText = new Text(dataSelection, SWT.SINGLE | SWT.BORDER);
		collectionText.setLayoutData(GridDataBuilder.defaults().fill(true, false).create());
		collectionText.setText(collectionName);

		
		databaseToggle.addSelectionListener(new DatabaseToggleListener(this, databaseToggle, collectionToggle));
		collectionToggle.addSelectionListener(new CollectionToggleListener(this, collectionToggle));
		
		// A name box starts enabled only if it was prefilled, and the collection box also needs
		// the database box to be enabled. For example, initialDatabase "sales" with no
		// initialCollection leaves the database box on and the collection box off.
		databaseText.setEnabled(!databaseText.getText().isEmpty());
		collectionText.setEnabled(databaseText.isEnabled() && !collectionText.getText().isEmpty());

		
		// The checkboxes then copy the text boxes' states, so the collection checkbox can be
		// clicked only while the database filter is on.
		databaseToggle.setSelection(databaseText.isEnabled());
		collectionToggle.setEnabled(databaseToggle.getSelection());
		collectionToggle.setSelection(collectionText.isEnabled());
		
	}
	
	@Override
	public boolean validatePage() {
		// A disabled box becomes null, so buildOptions carries no filter for it.
		databaseName = databaseText.isEnabled() ? databaseText.getText() : null;
		collectionName = collectionText.isEnabled() ? collectionText.getText() : null;
		return super.validatePage();
	}
	
	@Override
	protected String browseForPath() {
		try {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setText("Select mongodump archive to import");
			dialog.setFilterExtensions(new String[] { "*.agz", "*.archive", "*" });
			dialog.setFilterNames(new String[] { "GZipped Archive File (*.agz)", "Archive File (*.archive)", "All Files (*.*)" });
			return dialog.open();
		} catch (Throwable e) {
			MessageDialog.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
			Logger.error(e, "Could not execute the operation. Please try again.");
		}
		return null;
	}

	@Override
	protected String getHintText() {
		return "Select mongodump archive to import";
	}

	@Override
	protected String validatePath(String path) {
		return checkPath(path, false, true);
	}
	
	@Override
	public String getValidationError() {
		String msg = super.getValidationError();
		if (!Strings.isNullOrEmpty(msg)) {
			return msg;
		}
		// The checks run in order and the first failure is returned; an empty string means the
		// page is valid. The toggles keep the collection box enabled only while the database box
		// is, so the namespace check pairs the collection with a database name that is in use.
		if (databaseText.isEnabled() && !NamespaceValidator.isValidDbName(databaseText.getText())) {
			return "Invalid database name";
		}
		if (collectionText.isEnabled() && !NamespaceValidator.isValidCollectionName(collectionText.getText())) {
			return "Invalid collection name";
		}
		if (collectionText.isEnabled() && !NamespaceValidator.isValidNamespace(databaseText.getText(), collectionText.getText())) {
			return "Invalid collection namespace";
		}
		// FormatPage loads serverCapabilities when an archive import is chosen.
		if (isPathCompressed() && !state.serverCapabilities.supportsOption("--gzip")) {
			return "The selected archive file is compressed but your mongodump executable does not support " + 
				" compression (the --gzip flag)";
		}
		return "";
	}

	@Override
	public IWizardPage getPreviousPage() {
		return state.startPage;
	}

	@Override
	public IWizardPage getNextPage() {
		return state.extraOptionsPage;
	}

	/**
	 * Uses the names captured by the last validatePage call, not the live text boxes.
	 */
	public NamespaceEntry buildOptions() {
		return new NamespaceEntry(databaseName, collectionName, getLocation());
	}
}
