/*
 * On each edit of the tab's name field, marks the tab unsaved and shows the validator's message as
 * the field's tooltip.
 */
package unnamed;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ValidatingTextListener implements ModifyListener
{

	FunctionNameValidator validator;
	final FunctionManagerPanel context;
	final FunctionTab owner;

	ValidatingTextListener( FunctionTab owner, FunctionManagerPanel context )
	{
		this.owner = owner;
		this.context = context;
		validator = new FunctionNameValidator();
	}

	@Override
	public void modifyText( ModifyEvent event )
	{
		owner.setUnsaved( true );
		String valid = validator.isValid( owner.nameText.getText() );
		// A null result means the name passed, so the tooltip is cleared to an empty string.
		if ( valid != null ) {
			owner.nameText.setToolTipText( valid );
		}
		else {
			owner.nameText.setToolTipText( "" );
		}
	}
}
