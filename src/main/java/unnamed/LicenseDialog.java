/*
 * A modal JFace title-area dialog that shows the active license in read-only fields and lets the
 * user import a new key or delete the installed one. showDialog builds the dialog and passes it to
 * LicenseDialogSetup before create and open. createDialogArea builds the widgets and wires the
 * button and link listeners to this dialog, then fills the fields through showLicense. The import
 * flow reads a key from a second modal dialog and hands it to the callback set through
 * setCallback. The dialog sizes itself to its packed contents and centres itself on its parent
 * shell.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LicenseDialog extends TitleAreaDialog {


    /**
     * The text fields and buttons are package-visible so the listener and renderer classes that
     * receive this dialog can reach them.
     */
    Text customerName;

    Text companyName;

    Text expirationDate;

    Text licensedUsers;

    private Text licenseStatus;

    private Image titleImage;

    /**
     * Holds the four window-icon sizes loaded in createDialogArea, which are handed to the shell
     * together.
     */
    private ArrayList iconImages;

    private Image logoImage;

    Button importButton;

    Button deleteButton;

    /**
     * Receives imported license keys; it must be set before importLicense runs, because that
     * method calls it without checking.
     */
    LicenseCallback callback;

    public LicenseDialog(Shell shell) {
        super(shell);
        setHelpAvailable(false);
        setBlockOnOpen(true);
    }

    public static void showDialog(Shell shell) {
        LicenseDialog dialog = new LicenseDialog(shell);
        // Setup is applied before create, so anything it configures is in place before the widgets
        // are built.
        new LicenseDialogSetup().apply(dialog);
        // create
        dialog.create();
        dialog.open();
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    public void create() {
        super.create();
        centerOnParent();
        // The shell was packed in createContents, so the dialog's current size, which fits its
        // content, becomes its minimum size.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        // Packs after the base class has built the dialog area and the button bar, so the shell
        // fits the real content rather than the initial size.
        getShell().pack(true);
        return contents;
    }

    @Override
    protected Control createDialogArea(Composite parentComposite) {

        // Registered on the shell, so the listener runs when the dialog window is disposed.
        getShell().addDisposeListener(new LicenseDialogDisposeListener(this));

        // dialog title, etc.
        iconImages = new ArrayList(4);
        iconImages.add(ImageLoader.getImage("/t3/common/lic/gui/license_16x16.png"));
        iconImages.add(ImageLoader.getImage("/t3/common/lic/gui/license_32x32.png"));
        iconImages.add(ImageLoader.getImage("/t3/common/lic/gui/license_48x48.png"));
        iconImages.add(ImageLoader.getImage("/t3/common/lic/gui/license_64x64.png"));
        // The four sizes are passed in order from 16 to 64 pixels so the platform can pick the one
        // that fits each place the icon appears.
        getShell().setImages(new Image[]{(Image) iconImages.get(0), (Image) iconImages.get(1),
                (Image) iconImages.get(2), (Image) iconImages.get(3)});
        getShell().setText("License Management");

        setTitle("License Management");
        setMessage("Review and edit your installed 3T license.");
        titleImage = ImageLoader.getImage("/t3/common/lic/gui/license_75x66.png");
        setTitleImage(titleImage);

        Composite parent = (Composite) super.createDialogArea(parentComposite);

        // create controls
        Composite composite = new Composite(parent, SWT.NULL);
        // Three columns: a blank spacer, a caption and a value field; each blank Label below fills
        // the first column to indent its row.
        composite.setLayout(GridLayoutBuilder.newLayout().numColumns(3).equalWidth(false).margins(10, 10).create());
        composite.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Label labelTop = new Label(composite, SWT.NULL);
        // Spans all three columns so the heading sits above the indented rows.
        labelTop.setLayoutData(GridDataBuilder.newData().align(SWT.LEFT, SWT.CENTER).span(3, 1).grab(false, false).create());
        labelTop.setText("This software is licensed for:");

        new Label(composite, SWT.NULL);

        Label labelCustomerName = new Label(composite, SWT.NULL);
        labelCustomerName.setText("Customer name:");

        customerName = new Text(composite, SWT.BORDER);
        customerName.setEditable(false);
        customerName.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

        new Label(composite, SWT.NULL);

        Label labelCompanyName = new Label(composite, SWT.NULL);
        labelCompanyName.setText("Company name:");

        companyName = new Text(composite, SWT.BORDER);
        companyName.setEditable(false);
        companyName.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

        new Label(composite, SWT.NULL);

        Label labelExpirationDate = new Label(composite, SWT.NULL);
        labelExpirationDate.setText("Expiration date:");

        expirationDate = new Text(composite, SWT.BORDER);
        expirationDate.setEditable(false);
        expirationDate.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

        new Label(composite, SWT.NULL);

        Label labelExpirationUsers = new Label(composite, SWT.NULL);
        labelExpirationUsers.setText("Licensed Users:");

        licensedUsers = new Text(composite, SWT.BORDER);
        licensedUsers.setEditable(false);
        licensedUsers.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

        new Label(composite, SWT.NULL);

        Label labelBottom = new Label(composite, SWT.NULL);
        labelBottom.setText("License status:");

        // MULTI and WRAP let a long status description break across several lines inside the
        // field.
        licenseStatus = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP);
        licenseStatus.setEditable(false);
        licenseStatus.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
        // Spacer in the first column; the button panel below then fills the other two columns of
        // this row.
        new Label(composite, SWT.NULL);

        // A longer status text wraps onto more lines, so the shell is repacked each time the text
        // changes to keep all of it visible.
        licenseStatus.addModifyListener(event -> getShell().pack(true));

        Composite buttonPanel = new Composite(composite, SWT.NULL);
        // Two columns pair each button with its description text: the import button with the link,
        // and the delete button with its label.
        buttonPanel.setLayout(GridLayoutBuilder.newLayout().numColumns(2).equalWidth(false).spacing(15, 15).margins(0, 10).create());
        buttonPanel.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(false, true).create());
        importButton = new Button(buttonPanel, SWT.NULL);
        importButton.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
        importButton.setText("&Import new license");
        importButton.addSelectionListener(new ImportButtonListener(this));

        final Link lnkBuyYourLicense = new Link(buttonPanel, SWT.WRAP);
        // The 400-pixel width hint makes the wrapping text break at that width instead of widening
        // the dialog.
        lnkBuyYourLicense.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.CENTER).hint(400, SWT.DEFAULT).span(1, 1).grab(true, false).create());
        lnkBuyYourLicense.setText(String.format("Use this option to import your new license key.%nLicense keys can be obtained at <a href=\"" +
                AppInfo.PRODUCTS + "\">" + AppInfo.PRODUCTS + "</a>"));
        lnkBuyYourLicense.addSelectionListener(new ProductLinkListener(this));

        deleteButton = new Button(buttonPanel, SWT.NULL);
        deleteButton.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
        deleteButton.setText("Delete current license");
        deleteButton.addSelectionListener(new DeleteButtonListener(this, parentComposite));

        Label deleteDescription = new Label(buttonPanel, SWT.WRAP);
        deleteDescription.setLayoutData(GridDataBuilder.newData().align(SWT.LEFT, SWT.CENTER).hint(400, SWT.DEFAULT).span(1, 1).grab(true, false).create());
        deleteDescription.setText("Use this option to delete the installed license key.");

        // Must run after every field above exists, because showLicense writes into them.
        showLicense(new LicenseManager().getActiveLicense());

        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Button okBtn = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        okBtn.setFocus();
    }

    @Override
    protected Point getInitialSize() {
        // Both dimensions are passed through WidgetUtils scaling, so the dialog starts at 640 by
        // 440 scaled for the display.
        return new Point(WidgetUtils.scaleX(640), WidgetUtils.scaleY(440));
    }


    final void importLicense() {
        LicenseImportDialog importDialog = new LicenseImportDialog(getShell());
        importDialog.setBlockOnOpen(true);
        importDialog.create();
        // In JFace, 0 is the OK return code, so a cancelled import leaves the license unchanged.
        if (0 == importDialog.open()) {
            String licenseKey = importDialog.getLicenseKeyInput();
            callback.addLicenseKey(licenseKey);
        }
    }

    public void setCallback(LicenseCallback callback) {
        this.callback = callback;
    }

    public void showError(String message) {
        MessageDialog.openError(getShell(), "Error", message);
    }

    final void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
    }


    public void showLicense(License license) {
        // With no license, every field is cleared and delete is disabled, because there is nothing
        // to delete.
        if (license.isNoLicense()) {
            customerName.setText("");
            companyName.setText("");
            expirationDate.setText("");
            licensedUsers.setText("");
            licenseStatus.setText("No license details");
            setDeleteEnabled(false);
        } else {
            licenseStatus.setText(license.getDescription());
            // The description goes straight into the status field; the other fields are filled by
            // a LicenseInfoRenderer that the license accepts.
            license.accept(new LicenseInfoRenderer(this));
        }
    }

    protected void centerOnParent() {
        // Nothing to centre on without a parent shell, or before the dialog's own shell exists.
        if (getParentShell() == null || getShell() == null) {
            return;
        }

        // Get size of parent and size of dialog
        final Rectangle parentSize = getParentShell().getBounds();
        final Rectangle locationSize = getShell().getBounds();

        final int locationX, locationY;
        // Example: a parent at x=100 with width 1000 and a dialog of width 600 gives (1000 - 600)
        // / 2 + 100 = 300.
        locationX = (parentSize.width - locationSize.width) / 2 + parentSize.x;
        locationY = (parentSize.height - locationSize.height) / 2 + parentSize.y;

        // Set location of dialog
        getShell().setLocation(new Point(locationX, locationY));
    }
}
