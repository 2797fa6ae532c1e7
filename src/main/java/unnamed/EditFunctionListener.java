/*
 * Opens the functions selected in the manager's list for editing. Several selected functions are
 * loaded together, a single one opens on its own, and none shows a prompt.
 */
package unnamed;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditFunctionListener extends SelectionAdapter {
	final FunctionManagerPanel parent;

	EditFunctionListener(FunctionManagerPanel parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		super.widgetSelected(event);
		// While the list is disabled nothing happens at all, not even the prompt.
		if (parent.functionList.isEnabled())
			if (parent.functionList.getSelectionCount() > 1)
				parent.loadFunctions(Arrays.asList(parent.functionList
						.getSelection()));
			else if (parent.functionList.getSelectionCount() == 1)
				parent.openFunction(parent.functionList.getSelection()[0]);
			else
				Dialogs.openInformation(parent.getShell(),
						"Edit function(s)",
						"Please select the function you would like to edit.");
	}

}
