/*
 * Shows the wizard's importTypes as a choice list and stores the chosen ExportField in the
 * wizard's importType, which picks the next page through pagesByType. For the two BSON formats,
 * validation loads mongorestore capabilities into the wizard on demand; the archive and folder
 * pages read them later.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Chooses the import file format.
 */
public class FormatPage extends ChoiceListPage {

	final ImportWizard state;

	public FormatPage(ImportWizard state) {
		super("Choose import format", state.importTypes, 70, 15);
		this.state = state;
	}

	protected void setFormat(ExportField format) {
		state.importType = format;
	}

	@Override
	public String getValidationError() {
		switch (state.importType) {
		case BSON_ARCHIVE:
		case BSON_FOLDER:
			// A successful load happens at most once; a null result is retried on the next
			// validation.
			if (state.serverCapabilities == null) {
				state.serverCapabilities = state.optionsSupplier.get();
			}
			if (state.serverCapabilities == null) {
				return "A 'mongorestore' executable is required. Please configure the settings in Edit -> Preferences... window.";
			}
			break;
		default:
			break;
		}
		// For BSON_ARCHIVE, the switch has already returned unless serverCapabilities is set.
		if (state.importType.equals(ExportField.BSON_ARCHIVE) && !state.serverCapabilities.supportsOption("--archive")) {
			return "The current version of 'mongorestore' does not support import from a mongodump archive";
		}
		return "";
	}

	protected ExportField getFormat() {
		return state.importType;
	}

	@Override
	public IWizardPage getNextPage() {
		return state.pagesByType.get(state.importType);
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Returning null makes this the first page.
		return null;
	}

	@Override
	protected void onSelectionChanged(Object value) {
		setFormat((ExportField) value);
	}

	@Override
	protected Object getDefaultValue() {
		return getFormat();
	}
}
