/*
 * Export page that gathers the document schema used to pick fields for CSV and SQL output.
 * startScan runs at most once unless it finds nothing to scan. It prefers a scanner attached to
 * the wizard and passes this page as the callback; otherwise it merges sample documents locally.
 * On validation the selected fields are pushed to both the CSV and SQL field selectors, and
 * navigation branches on whether the format is CSV.
 */
package unnamed;

import java.util.Collection;

import org.eclipse.jface.wizard.IWizardPage;
import org.pmw.tinylog.Logger;

public class SchemaScanPage extends SchemaPage {

    final ExportWizard wizard;
    private boolean scanStarted = false;
    private Document2 schema = new Document2();
    private String dbName;
    private String collectionName;

    public SchemaScanPage(final ExportWizard wizard) {
        super();

        this.wizard = wizard;
        // Database and collection names are set only for a single collection pair; otherwise both
        // stay null and are passed to the scanner that way.
        if(wizard.collectionPairs.size() == 1){
            dbName = wizard.collectionPairs.get(0).getFirst();
            collectionName = wizard.collectionPairs.get(0).getSecond();
        }
    }

    @Override
    public IWizardPage getNextPage() {
        if(wizard.getSelectedFormat() == ExportField.CSV) return wizard.mongodumpPage;
        else return wizard.destinationPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        if(wizard.getSelectedFormat() == ExportField.CSV) return wizard.csvPage;
        else return wizard.sqlTablePage;
    }

    @Override
    public boolean validatePage() {
        // Both selectors receive the fields before the base check runs, so they are updated even
        // if validation then fails.
        wizard.csvPage.getCsvFieldSelector().setFields(getSelectedFields());
        wizard.sqlTablePage.getPreviewFieldSelector().setFields(getSelectedFields());
        return super.validatePage();
    }

    public void startScan(){
        if(scanStarted){
           Logger.debug("Schema Scan is either in progress or already finished");
        } else{
            scanStarted = true;
            Logger.debug("Starting schema scan...");
            Collection collection = null;
            // Selected documents take precedence over documents from passwordSupplier, whose
            // result is cast to ImportStatus.
            if(wizard.selectedCollections != null && wizard.selectedCollections.size() > 0) collection = wizard.selectedCollections;
            else if(wizard.passwordSupplier != null && wizard.passwordSupplier.get() != null) collection = ((ImportStatus)wizard.passwordSupplier.get()).getResult().getDocuments();
            // The scanner is used only when a connection exists and exportSource reports it is
            // done; the collection found above is still handed to it.
            if (wizard.serverConnection != null && wizard.exportSource != null && wizard.exportSource.isDone()){
                Logger.debug("Using SchemaScanner instance {0}", wizard.exportSource);
                wizard.exportSource.scanSchemaWithCallback(wizard.serverConnection, dbName, collectionName, false, this, collection, AppProperties.INSTANCE.getInitNumDocsInDocsView());
            } else if(collection != null && collection.size() > 0){
                Logger.debug("No available SchemaScanner found, only sample documents will be used");
                schema = SchemaScanner.mergeAll(collection, false);
                setSchema(schema);
            } else {
                Logger.error("No schema analysis could be done: No SchemaScanner found and no sampleDocs set");
                // Clearing the flag lets a later call try again once a scanner or documents are
                // available.
                scanStarted = false;
            }
        }
    }

}
