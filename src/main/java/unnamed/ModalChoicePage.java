/*
 * File page offering two choices, each a button with a clickable label. The second choice is
 * selected at start and enables a details composite holding the inherited path controls; the first
 * choice disables it. refresh keeps the details' enabled state in step with the second button.
 * While the details are disabled, the page skips path validation, reports a null path and exports
 * to the clipboard target instead of a file.
 */
package unnamed;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class ModalChoicePage extends FileSelectionPage
{
    private Label firstLabel;
    private Button otherButton;
    private Button selectedButton;
    private Label secondLabel;
    private Composite detailsComposite;
    /**
     * Controls whether the first button can be chosen; the constructor that takes only a title
     * passes true.
     */
    private final boolean optionEnabled;

    protected ModalChoicePage(final String title) {
        this(title, true);
    }

    protected ModalChoicePage(final String pageName, final String title, final ImageDescriptor titleImage, final boolean defaultEnabled) {
        super(pageName, title, titleImage);
        this.optionEnabled = defaultEnabled;
    }

    protected ModalChoicePage(final String title, final boolean defaultEnabled) {
        super(title);
        this.optionEnabled = defaultEnabled;
    }

    @Override
    protected void buildContent(final Composite parent, final GridLayoutBuilder filesComposite) {
        final Composite composite = new Composite(parent, 0);
        // Each row holds a button and its label, and the details sit in the second column of the
        // third row.
        composite.setLayout(filesComposite.numColumns(2).equalWidth(false).create());
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        (this.otherButton = new Button(composite, 16)).setLayoutData(LayoutDataBuilder.fillDefaults().create());
        this.otherButton.addSelectionListener(new RefreshSelectionListener(this));
        this.otherButton.setEnabled(this.optionEnabled);
        this.firstLabel = new Label(composite, 0);
        (this.selectedButton = new Button(composite, 16)).setLayoutData(LayoutDataBuilder.fillDefaults().create());
        this.selectedButton.setSelection(true);
        this.secondLabel = new Label(composite, 0);
        // Empty filler for the first column, so the details line up under the labels.
        new Label(composite, 0);
        (this.detailsComposite = new Composite(composite, 0)).setLayout(LayoutBuilder.fillDefaults().create());
        this.detailsComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // Clicking a label selects the button beside it and deselects the other button.
        this.firstLabel.addMouseListener(this.createMouseListener(this.otherButton, this.selectedButton));
        this.secondLabel.addMouseListener(this.createMouseListener(this.selectedButton, this.otherButton));
        // Builds the path field and browse item inside the details composite. No hint label is
        // built, because getHintText returns null.
        super.buildContent(this.detailsComposite, LayoutBuilder.fillDefaults());
    }

    @Override
    public void refresh() {
        final boolean selection = this.selectedButton.getSelection();
        // Widgets are changed only when the states differ. Example: selecting the first button
        // while the details are enabled disables the whole details tree.
        if (this.detailsComposite.isEnabled() != selection) {
            TabUtil.setEnabledRecursively(this.detailsComposite, selection);
        }
        super.refresh();
    }

    @Override
    protected boolean isValidationCurrent() {
        // Disabled details count as validated, so getValidationError does not call validatePath
        // for them.
        return this.isDetailsDisabled() || super.isValidationCurrent();
    }

    @Override
    public String getPath() {
        return this.isDetailsDisabled() ? null : super.getPath();
    }

    @Override
    protected final String getHintText() {
        return null;
    }

    public boolean isDetailsDisabled() {
        // Reads the composite's own enabled flag, which refresh keeps in step with the second
        // button; before the first refresh both are true.
        return !this.detailsComposite.isEnabled();
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // The texts are fetched each time the page is shown, then the row is laid out to fit
            // them.
            this.firstLabel.setText(this.getFirstLabelText());
            this.secondLabel.setText(this.getSecondLabelText());
            this.secondLabel.getParent().layout();
        }
        super.setVisible(visible);
    }

    protected abstract String getFirstLabelText();

    protected abstract String getSecondLabelText();

    private MouseAdapter createMouseListener(final Button button, final Button button1) {
        return new RadioMouseListener(this, button, button1);
    }

    @Override
    public ExportTarget getLocation() {
        return this.isDetailsDisabled() ? ClipboardTarget.getInstance() : super.getLocation();
    }

    @Override
    public boolean isPathCompressed() {
        // Returns false in the clipboard case without looking at the path.
        return !this.isDetailsDisabled() && super.isPathCompressed();
    }
}
