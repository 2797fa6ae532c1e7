/*
 * Copies the chosen collection combo entry into the panel's collection field.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollectionSelectionListener extends SelectionAdapter
{
	final CurrentOperationsPanel panel;

	CollectionSelectionListener( CurrentOperationsPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		super.widgetSelected( e );
		// Index 0 is the all-collections entry, so that choice stores an empty string instead of
		// its text.
		panel.collection = panel.collectionCombo.getSelectionIndex() > 0 ? panel.collectionCombo
				.getText()
				: "";
	}
}
