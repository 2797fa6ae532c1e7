/*
 * Dialog that asks which synchronization steps to run in one direction: copy differing documents,
 * copy unmatched documents, remove documents, and whether to keep the original _id. A checkbox
 * appears only for a step whose count is positive, and the _id checkbox only when at least one
 * copy step is offered. okPressed copies each shown checkbox into its field, fields for absent
 * checkboxes stay false, and the getters expose the choices after the dialog closes. The _id
 * choice is also written back to the shared ResultsView.retainIdByDefault.
 */
package unnamed;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SyncOptionsDialog extends BaseDialog {

    private final EndpointRole side;
    private final int differingCount;
    private final int unmatchedCopyCount;
    private final int removeCount;
    /**
     * All false by default, so a step without a checkbox, or a cancelled dialog, reads as not
     * selected.
     */
    private boolean copyDiffering = false;
    private boolean copyUnmatched = false;
    private boolean removeSelected = false;
    private Button differingButton = null;
    private Button unmatchedButton = null;
    private Button removeButton = null;
    private Button retainIdButton = null;
    /**
     * Starts at the shared default; only okPressed, with the checkbox shown, changes it.
     */
    private boolean retainId = ResultsView.retainIdByDefault;

    public SyncOptionsDialog(final Shell shell, final EndpointRole side, final int differingCount,
            final int unmatchedCopyCount, final int removeCount) {
        super(shell);
        this.side = side;
        this.differingCount = differingCount;
        this.unmatchedCopyCount = unmatchedCopyCount;
        this.removeCount = removeCount;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // OK is the default button, labelled Synchronize with S as its mnemonic.
        createButton(parent, IDialogConstants.OK_ID, "&Synchronize", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.dialogLayout().numColumns(1).margins(5, 10).create());
        area.setLayoutData(LayoutDataBuilder.data().fill(true, true).size(450, -1).create());

        final Label title = new Label(area, SWT.NONE);
        title.setLayoutData(LayoutDataBuilder.data().span(2, 1).create());
        title.setText("Synchronize from "
                + (side == EndpointRole.SOURCE ? "source to target:" : "target to source:"));
        // Only the two copy steps set this, so a dialog offering nothing but removal shows no _id
        // checkbox.
        boolean canRetainId = false;
        if (differingCount > 0) {
            differingButton = new Button(area, SWT.CHECK);
            // Each offered step starts checked.
            differingButton.setSelection(true);
            differingButton.setText("Copy " + differingCount
                    + StringUtils2.pluralize(" differing document", differingCount));
            canRetainId = true;
        }
        if (unmatchedCopyCount > 0) {
            unmatchedButton = new Button(area, SWT.CHECK);
            unmatchedButton.setSelection(true);
            // Unmatched copies and removals name opposite sides: from SOURCE, documents with no
            // target match are copied and those with no source match are removed.
            unmatchedButton.setText("Copy " + unmatchedCopyCount + StringUtils2.pluralize(" document", unmatchedCopyCount)
                    + (side == EndpointRole.SOURCE ? " with no target match"
                            : " with no source match"));
            canRetainId = true;
        }
        if (removeCount > 0) {
            removeButton = new Button(area, SWT.CHECK);
            removeButton.setSelection(true);
            removeButton.setText("Remove " + removeCount + StringUtils2.pluralize(" document", removeCount)
                    + (side == EndpointRole.SOURCE ? " with no source match"
                            : " with no target match"));
        }
        if (canRetainId) {
            retainIdButton = new Button(area, SWT.CHECK);
            // The label names the opposite of the sync direction: from SOURCE it offers to keep
            // the target document's _id.
            retainIdButton.setText("Retain original " + (side == EndpointRole.SOURCE ? "target" : "source")
                    + " document _id");
            retainIdButton.setLayoutData(LayoutDataBuilder.data().align(0, 15).create());
            retainIdButton.setSelection(ResultsView.retainIdByDefault);
        }
        area.getShell().setText("Synchronize Documents");
        // Packs after every checkbox has been added, so the dialog fits the steps actually shown.
        area.pack();
        return area;
    }

    @Override
    protected void okPressed() {
        // The null checks skip steps that had no checkbox, leaving their fields false.
        if (differingButton != null) {
            copyDiffering = differingButton.getSelection();
        }
        if (unmatchedButton != null) {
            copyUnmatched = unmatchedButton.getSelection();
        }
        if (removeButton != null) {
            removeSelected = removeButton.getSelection();
        }
        // The shared default changes only on OK, and only when the checkbox was shown; Cancel
        // leaves it alone.
        if (retainIdButton != null) {
            retainId = retainIdButton.getSelection();
            ResultsView.retainIdByDefault = retainId;
        }
        // Runs last because super.okPressed closes the dialog, and the checkboxes cannot be read
        // once they are disposed.
        super.okPressed();
    }

    public boolean isCopyDiffering() {
        return copyDiffering;
    }

    public boolean isCopyUnmatched() {
        return copyUnmatched;
    }

    public boolean isRemoveSelected() {
        return removeSelected;
    }

    public boolean isRetainIdSelected() {
        return retainId;
    }
}
