/*
 * Message dialog with an extra checkbox asking whether to keep the original _id of the source or
 * target document. The checkbox starts from the shared ResultsView.retainIdByDefault flag, and
 * pressing any button writes its state back to that flag, so the choice carries over to the next
 * dialog. Callers read the result through isRetainIdSelected after the dialog closes.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class RetainIdDialog extends MessageDialog {

    private Button retainIdButton;
    /**
     * Starts at the shared default, so isRetainIdSelected still has a value when the dialog closes
     * without a button press, such as from the title bar.
     */
    private boolean retainId = ResultsView.retainIdByDefault;
    private final EndpointRole side;

    public RetainIdDialog(final Shell parentShell, final String dialogTitle, final Image dialogTitleImage,
            final String dialogMessage, final int dialogImageType, final String[] dialogButtonLabels,
            final int defaultIndex, final EndpointRole side) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, MessageDialog.NONE,
                dialogButtonLabels, defaultIndex);
        this.side = side;
    }

    @Override
    protected void buttonPressed(final int buttonId) {
        // Reads the checkbox before super closes the dialog, then stores the choice as the shared
        // default. MessageDialog's buttons never reach okPressed, so this runs for each button.
        retainId = retainIdButton.getSelection();
        ResultsView.retainIdByDefault = retainId;
        super.buttonPressed(buttonId);
    }

    @Override
    protected Control createCustomArea(final Composite parent) {
        final Composite area = new Composite(parent, SWT.NONE);
        area.setLayoutData(LayoutDataBuilder.data().fill(true, false).create());
        area.setLayout(LayoutBuilder.areaLayout().numColumns(1).create());

        retainIdButton = new Button(area, SWT.CHECK);
        // The label names the side the caller passed: TARGET reads "target" and any other role
        // reads "source".
        retainIdButton.setText("Retain original " + (side == EndpointRole.TARGET ? "target" : "source")
                + " document _id");
        retainIdButton.setLayoutData(LayoutDataBuilder.data().align(0, 15).create());
        retainIdButton.setSelection(ResultsView.retainIdByDefault);

        return area;
    }

    public boolean isRetainIdSelected() {
        return retainId;
    }
}
