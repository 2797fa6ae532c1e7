/*
 * Keeps the dialog's OK button enabled only while its confirmation checkbox is selected, and
 * rechecks the checkbox on each selection event it receives.
 */
package unnamed;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener extends SelectionAdapter
{
	final ConfirmDialog dialog;

	ButtonSelectionListener(ConfirmDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		dialog.getButton(IDialogConstants.OK_ID).setEnabled(dialog.confirmCheck.getSelection());
	}
}
