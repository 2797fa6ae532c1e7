/*
 * Wizard page where the user chooses what to export, with optional skip and limit fields. The
 * default choice is derived from the wizard's document-filter flag and its query text. Validation
 * parses the skip and limit fields into the wizard's shared skip and limit values, which the
 * format page and ExportSpec later read. The checkbox listeners call refresh, which shows the
 * query options only for the current-query scope and enables each text field only while its
 * checkbox is ticked.
 */
package unnamed;

import com.google.common.base.Strings;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

////////////////////////////////////////////////////////////////////////////
//
// Export Wizard Page / Source tab
//
////////////////////////////////////////////////////////////////////////////

public class ExportSourcePage extends ChoiceListPage {

    final ExportWizard wizard;

    /**
     * These controls stay null when the options area is not built, and validation treats a null
     * field like a disabled one.
     */
    private Composite optionsComposite;
    private Text skipText;
    private Button skipButton;
    private Text limitText;
    private Button limitButton;

    public ExportSourcePage(ExportWizard wizard) {

        super("Select source of Export", wizard.sourceOptions, 50, 5);

        this.wizard = wizard;

    }

    @Override
    protected void createContent(Composite composite) {
        super.createContent(composite);

        // The skip and limit controls are created only when the wizard's includeIndexes flag is
        // set. Otherwise validation always resets skip and limit to zero.
        if (wizard.includeIndexes) {

            optionsComposite = new Composite(composite, SWT.NONE);
            optionsComposite.setLayout(getLayoutBuilder().columns(2).create());
            optionsComposite.setLayoutData(LayoutDataBuilder.defaults().grab(true, false).create());

            Label queryLabel = new Label(optionsComposite, SWT.NONE);
            queryLabel.setText("Query Options");
            queryLabel.setLayoutData(LayoutDataBuilder.defaults().span(2, 1).create());

            skipButton = new Button(optionsComposite, SWT.CHECK);
            skipButton.setText("Skip");
            // Ticking the box calls refresh, which enables or disables the matching text field.
            skipButton.addSelectionListener(new SkipSelectionListener(this));

            skipText = new Text(optionsComposite, SWT.BORDER | SWT.SINGLE);
            skipText.setLayoutData(LayoutDataBuilder.defaults().grab(true, false).create());
            // The fields start from the wizard's current skip and limit
            // values.
            skipText.setText(wizard.skip + "");

            limitButton = new Button(optionsComposite, SWT.CHECK);
            limitButton.setText("Limit");
            limitButton.addSelectionListener(new LimitSelectionListener(this));

            limitText = new Text(optionsComposite, SWT.BORDER | SWT.SINGLE);
            limitText.setLayoutData(LayoutDataBuilder.defaults().grab(true, false).create());
            limitText.setText(wizard.limit + "");

        }


    }

    /**
     * A set skipDocumentFilter means selected documents. Otherwise a hidden entire collection or a
     * non-empty query means the current query result, and anything else means the single
     * collection.
     */
    protected ExportMode getSourceType() {

        if (wizard.skipDocumentFilter)
            return ExportMode.SELECTED_DOCUMENTS;

        // Whitespace is stripped before the comparison, so '{ }' still counts as the empty query
        // {} and gives SINGLE_COLLECTION, while '{a:1}' gives CURRENT_QUERY_RESULT.
        if (wizard.hideEntireCollection || !"{}".equals(wizard.queryText.replaceAll("\\s+", ""))) {
            return ExportMode.CURRENT_QUERY_RESULT;
        } else {
            return ExportMode.SINGLE_COLLECTION;
        }

    }

    @Override
    public String getValidationError() {

        String errorMessage = super.getValidationError();

        // A missing selection is reported before any error from the base page.
        if (getSelectedValue() == null) {
            return "Please select what to export";
        } else if (!Strings.isNullOrEmpty(errorMessage)) {
            return errorMessage;
        }

        // Only an enabled field is parsed, and the result is written straight into wizard.skip.
        // Text such as 'abc' fails to parse and leaves the previous value; '-5' is stored and then
        // rejected.
        if (skipText != null && skipText.isEnabled()) {
            try {
                wizard.skip = Integer.parseInt(skipText.getText());
            } catch (Exception e) {
                return "Skip value '" + skipText.getText() + "' is invalid. It must be a number.";
            }
            if (wizard.skip < 0)
                return "Skip value must be positive";
        } else {
            wizard.skip = 0;
        }

        // Limit follows the same rules: '20' sets wizard.limit to 20, while 'ten' returns the
        // invalid-number message.
        if (limitText != null && limitText.isEnabled()) {
            try {
                wizard.limit = Integer.parseInt(limitText.getText());
            } catch (Exception e) {
                return "Limit value '" + limitText.getText() + "' is invalid. It must be a number.";
            }
            if (wizard.limit < 0)
                return "Limit value must be positive";
        } else {
            wizard.limit = 0;
        }

        return null;
    }

    @Override
    public void refresh() {
        // Outside the current-query scope both fields are disabled and the options area is hidden,
        // which makes the next validation reset skip and limit to zero.
        boolean enable = wizard.getSelectedScope() == ExportMode.CURRENT_QUERY_RESULT;
        if (!TabUtil.isDisposed(optionsComposite)) {
            skipText.setEnabled(enable && skipButton.getSelection());
            limitText.setEnabled(enable && limitButton.getSelection());
            optionsComposite.setVisible(enable);
            // Lays out the parent again so that hiding or showing the options area takes effect on
            // the page.
            optionsComposite.getParent().layout();
        }
        super.refresh();
    }

    /**
     * @see IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
        return wizard.formatPage;
    }

    /**
     * @see IWizardPage#getPreviousPage()
     */
    public IWizardPage getPreviousPage() {
        // This is the wizard's first page, so there is no previous page.
        return null;
    }

    @Override
    protected Object getDefaultValue() {
        return getSourceType();
    }
}
