/*
 * Extends a JFace message dialog with a labelled, read-only drop-down of caller-supplied choices
 * in its custom area. The constructor only stores the label, the choices and the initial index,
 * and createCustomArea builds the widgets when the dialog opens. Just before the base class
 * handles a button, buttonPressed copies the combo's selection into selectedIndex, so callers read
 * getSelectedIndex after open returns.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ComboChoiceDialog extends MessageDialog {

    /**
     * Stays -1 until a button is pressed. It is also -1 when a button is pressed while nothing is
     * selected in the combo.
     */
    private int selectedIndex = -1;

    private String labelText;
    private String choices[];
    private int initialSelection = -1;
    private Combo combo;

    ComboChoiceDialog(Shell parentShell, String dialogTitle, String dialogMessage, int dialogImageType,
                      String[] dialogButtonLabels, int defaultIndex, String labelText, String[] choices, int initialSelection) {
        super(parentShell, dialogTitle, null, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);

        this.labelText = labelText;
        this.choices = choices;
        this.initialSelection = initialSelection;
    }

    @Override
    protected Control createCustomArea(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());
        container.setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(-1, -1, -1, 15).numColumns(2).equalWidth(false).create());

        final Label label = new Label(container, SWT.NONE);
        label.setLayoutData(GridDataBuilder.swtDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).create());
        label.setText(labelText);

        combo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setLayoutData(GridDataBuilder.swtDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).create());
        for (String choice : choices) {
            combo.add(choice);
        }
        // SWT ignores an out-of-range index, so the default of -1 leaves the combo with no
        // selection.
        combo.select(initialSelection);

        return container;
    }

    @Override
    protected void buttonPressed(int index) {
        // The selection has to be read first, because the base class's button handling closes the
        // dialog and disposes the combo.
        selectedIndex = combo.getSelectionIndex();
        super.buttonPressed(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
