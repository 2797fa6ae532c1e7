/*
 * Lets the user pick a source collection through CollectionChoicePage and adds target database and
 * collection boxes. validatePage copies the boxes into fields, and getValidationError rejects a
 * source that equals the target. getSourceConfig returns a CollectionCopyUnit built from the
 * wizard, the base source config, the copied names and the chosen collection.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.Objects;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SourceCollectionPage extends CollectionChoicePage {

	private String database;
	private String collection;
	
	private Text databaseText;
	private Text collectionText;
	
	final ImportWizard state;
	
	public SourceCollectionPage(ImportWizard state) {
		super("Choose Source Collection", state.restoreContext, true);
		this.state = state;
		this.database = Strings.nullToEmpty(state.initialDatabase);
		this.collection = Strings.nullToEmpty(state.initialCollection);
		// Sets the labels and a fixed mode for the base page's controls.
		modeLabel = "Import mode:";
		listLabel = "Choose Source Collection:";
		connectLabel = "Connect to Source";
		modeSelectable = false;
	}
	
	@Override
	protected void createCustomControls(Composite parent) {
		new Label(parent, 0).setText("Target database:");
		databaseText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		databaseText.setLayoutData(GridDataBuilder.defaults().fill(true, false).create());
		databaseText.setText(database);
		
		new Label(parent, 0).setText("Target collection:");
		collectionText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		collectionText.setLayoutData(GridDataBuilder.defaults().fill(true, false).create());
		collectionText.setText(collection);
		
		// The target boxes are added before the base page's controls, so they appear first in the
		// parent.
		super.createCustomControls(parent);
	}

	public CollectionCopyUnit buildSourceOptions() {
		// Calls super.getSourceConfig() because this class's own override leads back here; an
		// unqualified call would recurse without end.
		return new CollectionCopyUnit(state, super.getSourceConfig(), database, collection, getSelectedCollection());
	}
	
	@Override
	public boolean validatePage() {
		database = databaseText.getText();
		collection = collectionText.getText();
		return super.validatePage();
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
	public String getValidationError() {
		String msg = super.getValidationError();
		if (!Strings.isNullOrEmpty(msg)) {
			return msg;
		}
		// The target is built from the live boxes on the wizard's connection, so choosing the same
		// collection as both source and target is refused.
		if (Objects.equals(getSelectedCollection(), CollectionTarget.create(state.connection, databaseText.getText(), collectionText.getText()))) {
			return "Cannot import a collection to itself.\n\nPlease choose another source or target.";
		}
		return "";
	}

	@Override
	public ImportSettingsUnit getSourceConfig() {
		return buildSourceOptions();
	}
}
