/*
 * Collects a CSV file, a target database and collection, and an insertion mode. browseForPath
 * fills any empty name box from the chosen file's name. validatePage copies the boxes and the
 * combo into fields and hands the path to the mapping and duplicate pages. getValidationError
 * checks the live boxes and the stored mode, and buildImportOptions packages the copied values in
 * an ImportEntry.
 */
package unnamed;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

public class CsvImportPage extends FileSelectionPage {

	private final ImportOptions typeRegistry = new ImportOptions();
	private String database;
	private String collection;
	private IdConflictPolicy insertMode;

	private Text databaseText;
	private Text collectionText;
	private Combo modeCombo;

	final ImportWizard state;

	protected CsvImportPage(ImportWizard state) {
		super("Select CSV file to import");
		this.state = state;
		database = Strings.nullToEmpty(state.initialDatabase);
		collection = Strings.nullToEmpty(state.initialCollection);
		// This is the default mode; its ordinal doubles as the combo index that buildContent
		// selects.
		insertMode = IdConflictPolicy.OVERWRITE_EXISTING;
	}

	@Override
	protected void buildContent(Composite body, GridLayoutBuilder gridBuilder) {

		super.buildContent(body, gridBuilder);

		Composite dataSelection = new Composite(body, 0);
		dataSelection.setLayout(GridLayoutBuilder.defaults().margins(5, 5).columns(2).create());
		dataSelection.setLayoutData(GridDataBuilder.defaults().create());

		new Label(dataSelection, SWT.NONE).setText("Target database:");

		databaseText = new Text(dataSelection, SWT.SINGLE | SWT.BORDER);
		databaseText.setLayoutData(GridDataBuilder.defaults().fill(true, false).create());
		databaseText.setText(database);

		new Label(dataSelection, SWT.NONE).setText("Target collection:");

		collectionText = new Text(dataSelection, SWT.SINGLE | SWT.BORDER);
		collectionText.setLayoutData(GridDataBuilder.defaults().fill(true, false).create());
		collectionText.setText(collection);

		new Label(dataSelection, 0).setText("Insertion mode:");

		modeCombo = new Combo(dataSelection, SWT.READ_ONLY);

		// Items are added in values() order, so each combo index equals the matching constant's
		// ordinal. validatePage relies on this when it maps the selection back to a constant.
		Stream.of(IdConflictPolicy.values()).map(IdConflictPolicy::getDescription).forEach(modeCombo::add);
		modeCombo.select(insertMode.ordinal());
	}

	@Override
	public boolean validatePage() {
		database = databaseText.getText();
		collection = collectionText.getText();

		try {
			// With no selection the index is -1, which throws and leaves insertMode null for
			// getValidationError to report.
			insertMode = IdConflictPolicy.values()[modeCombo.getSelectionIndex()];
		} catch (IndexOutOfBoundsException e) {
			insertMode = null;
		}

		// Both pages receive the current path every time this page validates, so they also see
		// later changes to the path.
		state.mappingPage.setDataSource(getPath());
		state.duplicatePage.setDataSource(getPath());

		return super.validatePage();
	}

	@Override
	protected String browseForPath() {
		try {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setText("Select CSV file to import");
			dialog.setFilterExtensions(new String[] { "*.csv", "*" });
			dialog.setFilterNames(new String[] { "CSV File (*.csv)", "All Files (*.*)" });
			String path = dialog.open();
			if (path != null) {
				Path p = Paths.get(path);
				// Guesses target names from the file name, but only for a box that is still empty.
				// For "/data/shop.orders.csv" the name becomes "shop.orders" and firstDot is 4, so
				// the database is "shop" and the collection is "orders". For "/data/items.csv"
				// there is no dot, so the database comes from the parent folder "data" and the
				// collection is "items".
				String collName = p.getName(p.getNameCount() - 1).toString();
				// The extension test ignores case, so "ORDERS.CSV" is trimmed as well.
				if (collName.toLowerCase().endsWith(".csv")) {
					collName = collName.substring(0, collName.length() - 4);
				}
				int firstDot = collName.indexOf('.');
				if (databaseText.getText().isEmpty()) {
					if (firstDot > 0) {
						databaseText.setText(collName.substring(0, firstDot));
					} else if (p.getNameCount() > 1) {
						databaseText.setText(p.getName(p.getNameCount() - 2).toString());
					}
				}
				if (collectionText.getText().isEmpty()) {
					// If the dot is the last character, nothing follows it and the whole name is
					// used. For "logs." the collection is "logs." and the database is "logs".
					if (firstDot > 0 && firstDot + 1 < collName.length()) {
						collectionText.setText(collName.substring(firstDot + 1, collName.length()));
					} else {
						collectionText.setText(collName);
					}
				}
			}
			return path;
		} catch (Throwable e) {
			MessageDialog.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
			Logger.error(e, "Could not execute the operation. Please try again.");
		}
		return null;
	}

	@Override
	protected String getHintText() {
		return "Select CSV file to import";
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
		if (databaseText.getText().isEmpty()) {
			return "A target database name is required for CSV import";
		}
		if (!NamespaceValidator.isValidDbName(databaseText.getText())) {
			return "Invalid target database name";
		}
		if (collectionText.getText().isEmpty()) {
			return "A target collection name is required for CSV import";
		}
		if (!NamespaceValidator.isValidCollectionName(collectionText.getText())) {
			return "Invalid target collection name";
		}
		if (!NamespaceValidator.isValidNamespace(databaseText.getText(), collectionText.getText())) {
			return "Invalid target collection namespace";
		}
		// insertMode is null only when validatePage found no combo selection.
		if (insertMode == null) {
			return "Please select an insertion mode";
		}
		return "";
	}

	@Override
	public IWizardPage getPreviousPage() {
		return state.startPage;
	}

	@Override
	public IWizardPage getNextPage() {
		return state.mappingPage;
	}

	/**
	 * Reads the values captured by the last validatePage call.
	 */
	public ImportEntry buildImportOptions() {
		return new ImportEntry(database, collection, getLocation(), insertMode);
	}

	public ImportOptions getTypeRegistry() {
		return typeRegistry;
	}

}
