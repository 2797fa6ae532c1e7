/*
 * Wizard page choosing the collection that receives a collection-to-collection export, starting
 * from the wizard's targetCollection. A valid selection is stored in wizard.outputOptions.
 * Validation also forbids picking the source collection as the target.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.Objects;

import org.eclipse.jface.wizard.IWizardPage;

////////////////////////////////////////////////////////////////////////////
//
// Export / Target Collection Page
//
////////////////////////////////////////////////////////////////////////////

public class TargetCollectionPage extends CollectionChoicePage {

    final ExportWizard wizard;

    public TargetCollectionPage(ExportWizard wizard) {

        super("Choose Target Collection", wizard.targetCollection, false);

        this.wizard = wizard;
    }

    /**
     * @see IWizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage() {
        return wizard.finishPage;
    }

    /**
     * @see IWizardPage#getPreviousPage()
     */
    @Override
    public IWizardPage getPreviousPage() {
        return wizard.formatPage;
    }

    @Override
    public boolean validatePage() {

        boolean valid = super.validatePage();

        if (valid)
            wizard.outputOptions = getSelectedCollection();

        return valid;
    }

    @Override
    public String getValidationError() {

        String errorMessage = super.getValidationError();

        if (!Strings.isNullOrEmpty(errorMessage)) {
            return errorMessage;
        } else if (!wizard.collectionPairs.isEmpty() && Objects.equals(getSelectedCollection(), CollectionTarget
                .create(wizard.serverConnection, wizard.collectionPairs.get(0).getFirst(), wizard.collectionPairs.get(0).getSecond()))) {
            return "Cannot export a collection/view to itself.\n\nPlease choose another target collection.";
        } else {
            // An empty string means no error.
            return "";
        }
    }

}
