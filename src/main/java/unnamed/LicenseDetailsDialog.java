/*
 * Read-only dialog showing whom a license is issued to: it builds labelled, non-editable text
 * fields in a two-column grid and stores them in the owning LicensePanel's package fields. A
 * LicenseDetailsFiller visitor then writes the license values into them, reaching the fields
 * through dialog.panel because they belong to the panel rather than to the dialog.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class LicenseDetailsDialog extends BaseDialog
{
    final LicensePanel panel;

    LicenseDetailsDialog(LicensePanel panel, Shell parentShell)
    {
        super(parentShell);
        this.panel = panel;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        // Adds only one button, with id 0, the JFace OK id, marked as the default, so the dialog
        // has no cancel button.
        createButton(parent, 0, "&OK", true);
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite pnl = (Composite) super.createDialogArea(parent);
        pnl.setLayout(GridLayoutBuilder.compact().columns(2)
                .margins(10, 10, 10, 10).create());
        pnl.setLayoutData(GridDataBuilder.fill().grab(true, true).widthHint(450, -1).create());

        Label label = new Label(pnl, SWT.NONE);
        label.setLayoutData(GridDataBuilder.align()
                .alignment(SWT.LEFT, SWT.TOP).grab(false, false).create());
        label.setText("This software is licensed for:");

        /*
         * Padding composite that gives the dialog a minimum size.
         */
        new FixedSizeComposite(this, pnl, 0);

        Label lblCustomer = new Label(pnl, SWT.NONE);
        lblCustomer.setText("Customer name:");
        // The text fields are assigned to the panel each time the dialog area is created,
        // replacing any fields left from an earlier dialog.
        panel.customerName = new Text(pnl, SWT.BORDER);
        panel.customerName.setEditable(false);
        panel.customerName.setLayoutData(GridDataBuilder.align()
                .alignment(SWT.FILL, SWT.CENTER)
                .span(1, 1).grab(true, false).create());

        Label lblCompany = new Label(pnl, SWT.NONE);
        lblCompany.setText("Company name:");
        panel.companyName = new Text(pnl, SWT.BORDER);
        panel.companyName.setEditable(false);
        panel.companyName.setLayoutData(GridDataBuilder.align()
                .alignment(SWT.FILL, SWT.CENTER)
                .span(1, 1).grab(true, false).create());

        Label lblExpiration = new Label(pnl, SWT.NONE);
        lblExpiration.setText("Expiration date:");

        panel.expiration = new Text(pnl, SWT.BORDER);
        panel.expiration.setEditable(false);
        panel.expiration.setLayoutData(GridDataBuilder.align()
                .alignment(SWT.FILL, SWT.CENTER)
                .span(1, 1).grab(true, false).create());

        Label lblLevel = new Label(pnl, SWT.NONE);
        lblLevel.setText("Licensed Users:");
        panel.licensedUsers = new Text(pnl, SWT.BORDER);
        panel.licensedUsers.setEditable(false);
        panel.licensedUsers.setLayoutData(GridDataBuilder.align()
                .alignment(SWT.FILL, SWT.CENTER)
                .span(1, 1).grab(true, false).create());
        
        // Optional.get() throws when no license is present; the button that opens this dialog is
        // enabled only when one is, so this call relies on that. The visitor picks the text by
        // license kind.
        panel.license.get().accept(new LicenseDetailsFiller(this));
        this.getShell().setText("View license details");
        
        // Packing after the fields are filled sizes the area to their final text.
        pnl.pack();
        
        return pnl;
    }
}
