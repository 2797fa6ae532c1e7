/*
 * Starts renaming the function selected in the manager's list, which needs exactly one selection.
 * Several selections or none show an information dialog instead.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameFunctionListener extends SelectionAdapter {
	final FunctionManagerPanel parent;

	RenameFunctionListener(FunctionManagerPanel parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		super.widgetSelected(event);
		// While the list is disabled the click is ignored entirely, and no dialog appears.
		if (parent.functionList.isEnabled())
			if (parent.functionList.getSelectionCount() > 1)
				Dialogs.openInformation(parent.getShell(),
						"Rename function", "Please select only one function "
								+ "to rename.");
			else if (parent.functionList.getSelectionCount() == 1)
				parent.promptRename(parent.functionList.getSelection()[0]);
			else
				Dialogs.openInformation(parent.getShell(),
						"Rename function",
						"Please select the function you would "
								+ "like to rename.");
	}

}
