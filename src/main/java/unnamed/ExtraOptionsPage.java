/*
 * Wizard page of an import that shows the mongorestore options as buttons and sits between the
 * source page and the completion page. Its options come from the three option maps held by the
 * shared ImportWizard state, so settings made here are read from that state when the import runs.
 */
package unnamed;

import java.util.Arrays;
import java.util.stream.Stream;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The mongorestore options of a dump folder or archive import, as check boxes; an option the
 * mongorestore executable does not support is disabled.
 */
public class ExtraOptionsPage extends BasePage {

    final ImportWizard state;

    public ExtraOptionsPage(ImportWizard state) {
        super("mongorestore Options", "mongorestore Options", null);
        this.state = state;
        setDescription("Choose the options mongorestore runs with.");
    }

    /**
     * Streams the restore, data and misc options in that order, which is the order their buttons
     * appear in.
     */
    private Stream<ExportOption> options() {
        return Stream.of(state.restoreOptions, state.dataOptions, state.miscOptions).flatMap(m -> m.values().stream());
    }

    @Override
    protected void createContent(Composite composite) {
        // Each option builds its own button on the page; the empty label after them fills the grid
        // row.
        options().forEach(option -> option.createButton(composite));
        new Label(composite, SWT.NONE);
        // No option is required, so the page counts as complete as soon as it is built.
        setPageComplete(true);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Every time the page is shown, all options are switched on again before the page
            // becomes visible.
            options().forEach(option -> option.setEnabled(true));
        }
        super.setVisible(visible);
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Going back returns to the archive page for a BSON archive import and to the BSON
        // collections page otherwise.
        return state.importType == ExportField.BSON_ARCHIVE ? state.archivePage : state.bsonCollectionsPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return state.completionPage;
    }
}
