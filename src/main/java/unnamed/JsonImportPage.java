/*
 * Builds a list of JSON import sources, each a file or the clipboard with its own target database
 * and collection, shown in a SourceTable. The toolbar listeners call addSourceFiles,
 * removeSelectedSources and addFromClipboard, which change the shared sources list and then
 * refresh the table. Only rows whose selection state is TRUE are validated and returned by
 * getSelectedSources. Duplicate targets, however, are sought across every source. The validate
 * checkbox sets validateJson, which new file entries copy and ValidateToggleListener pushes to
 * existing ones.
 */
package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class JsonImportPage extends BasePage {

	/**
	 * The same list is handed to SourceTable, so changes made here show up after
	 * sourceTable.refresh().
	 */
	protected final List<ImportEntry> sources = new ArrayList<>();

	protected SourceTable sourceTable;

	/**
	 * Read when file entries are created; clipboard entries use a constructor that does not take
	 * it.
	 */
	protected boolean validateJson = false;
	
	final ImportWizard state;

	protected JsonImportPage(ImportWizard state) {
		super("", "Select JSON Files to Import", null);
		this.state = state;
	}

	@Override
	protected void createContent(Composite body) {
		addToolbar(body);
		addSourceTable(body);
		addValidateOption(body);
	}
	
	protected void addValidateOption(Composite body) {
		Composite cb = new Composite(body, 0);
		cb.setLayoutData(GridDataBuilder.defaults().create());
		
		cb.setLayout(GridLayoutBuilder.defaults().columns(2).create());
		
		Button validate = new Button(cb, SWT.CHECK);
		validate.setText("&Validate JSON before import");
		validate.addSelectionListener(new ValidateToggleListener(this, validate));
		validate.setSelection(validateJson);
		
		WidgetUtils.addNote(cb, "Check if a file contains valid JSON data before importing. This will slow down the import as the file is scanned twice.\n\nClipboard data will NOT be validated befored import.");
	}

	protected void addToolbar(Composite body) {

		// create toolbar
		ToolBar toolbar = new ToolBar(body, SWT.FLAT);
		toolbar.setLayoutData(GridDataBuilder.defaults().fill(true, false).create());

		// add source button
		ToolItem addButton = new ToolItem(toolbar, SWT.PUSH);
		addButton.setImage(ImageLoader.getImage("/t3/utils/fi/16x16/plus.png"));
		addButton.setToolTipText("Add Source Files ...");
		
		// add 'add files' function
		addButton.addSelectionListener(new AddFilesListener(this));

		// create 'remove source' button
		ToolItem removeButton = new ToolItem(toolbar, SWT.PUSH);
		removeButton.setImage(ImageLoader.getImage("/t3/utils/fi/16x16/minus.png"));
		removeButton.setToolTipText("Remove Selected JSON Sources");
		
		removeButton.addSelectionListener(new RemoveFilesListener(this));

		// add separator
		new ToolItem(toolbar, SWT.SEPARATOR | SWT.VERTICAL);

		// create 'import from clipboard' button
		ToolItem clipboardButton = new ToolItem(toolbar, SWT.PUSH);
		clipboardButton.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
		clipboardButton.setToolTipText("Get JSON from Clipboard");
		
		clipboardButton.addSelectionListener(new ClipboardListener(this));
		
	}
	
	protected void addSourceTable(Composite body) {
		
		// create source table
		sourceTable = new SourceTable(body, SWT.NONE, sources);
		sourceTable.setLayoutData(GridDataBuilder.defaults().fill(true, true).create());
		
	}

	final void addSourceFiles() {
		try {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
			dialog.setText("Select Source File");
			dialog.setOverwrite(true);
			dialog.setFilterExtensions(new String[] { "*.json", "*.js", "*" });
			dialog.setFilterNames(new String[] { "JSON Text File (*.json)", "JS File (*.js)", "All Files (*.*)" });
			if (dialog.open() == null) {
				return;
			}
			List<File> selectedFiles = WidgetUtils.selectedFiles(dialog);
			List<ImportEntry> selectedEntries = new ArrayList<>(selectedFiles.size());
			for (File f : selectedFiles) {
				// Target names come from the path. For "/home/u/shop/orders.json" the parent
				// folder "shop" becomes the database and "orders" the collection. With two or
				// fewer name parts, such as "/data/orders.json", the database starts empty. Names
				// preset on the wizard replace the derived ones.
				Path p = f.toPath().normalize();
				String database = p.getNameCount() > 2 ? p.getName(p.getNameCount() - 2).toString() : "";
				if (state.initialDatabase != null) {
					database = state.initialDatabase;
				}
				// Invalid names are blanked, which getValidationError reports as a missing target
				// once the row is selected.
				if (!NamespaceValidator.isValidDbName(database)) {
					database = "";
				}
				String collection = p.getName(p.getNameCount() - 1).toString();
				// Only a lowercase ".json" suffix is trimmed; "a.JSON" and "a.js" keep their full
				// names.
				if (collection.endsWith(".json")) {
					collection = collection.substring(0, collection.length() - 5);
				}
				if (state.initialCollection != null) {
					collection = state.initialCollection;
				}
				if (!NamespaceValidator.isValidCollectionName(collection)) {
					collection = "";
				}
				selectedEntries.add(new ImportEntry(database, collection, p, validateJson));
			}
			sources.addAll(selectedEntries);
			sourceTable.refresh();
			// Selects the rows whose entries match those just added.
			sourceTable.selectMatching(selectedEntries::contains);
		} catch (Throwable e) {
			MessageDialog.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
		}
	}
	
	final void addFromClipboard() {
		// Clipboard entries take the wizard's initial names, blank when they are absent, and the
		// overwrite conflict policy.
		sources.add(new ImportEntry(
				StringUtils2.nullToEmpty(state.initialDatabase), 
				StringUtils2.nullToEmpty(state.initialCollection), 
				ClipboardTarget.getInstance(), 
				IdConflictPolicy.OVERWRITE_EXISTING
			));
		sourceTable.refresh();
	}
	
	final void removeSelectedSources() {
		List<Integer> selected = sourceTable.getSelectedIndices();
		if (!selected.isEmpty()) {
			Collections.sort(selected, Collections.reverseOrder()); // avoid shifting removable indices
			// The int cast calls List.remove(int index) rather than remove(Object), which for an
			// Integer would search for an equal element instead.
			selected.forEach(i -> sources.remove((int) i));
			sourceTable.refresh();
		}
	}

	@Override
	public String getValidationError() {
		// Checks the selected rows in order: first that some are selected, then that each has both
		// names, then namespace and duplicate conflicts. The duplicates are computed from all
		// sources, not only the selected ones. An empty string means the page is valid.
		if (!getSelectedSources().stream().findAny().isPresent()) {
			return "Please select a JSON file to import";
		}
		if (getSelectedSources().stream().anyMatch(s -> s.getDatabaseName().isEmpty() || s.getCollectionName().isEmpty())) {
			return "You must specify a target database/collection for all imports";
		} else {
			return DuplicateChecker.findConflict(state.validateNamespaces(getSelectedSources()), ImportWizard.findDuplicateTargets(sources.stream())).orElse("");
		}
	}

	@Override
	public IWizardPage getNextPage() {
		return state.previewPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return state.startPage;
	}

	@Override
	public boolean validatePage() {
		return super.validatePage();
	}

	public List<ImportEntry> getSelectedSources() {
		// Rows in any TriState other than TRUE are left out.
		return sources.stream().filter(e -> e.getSelectionState().equals(TriState.TRUE)).collect(Collectors.toList());
	}

}
