/*
 * Marks the owning function tab unsaved on every document change; the about-to-change event is
 * ignored, and the panel reference is only stored.
 */
package unnamed;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class DocumentDirtyListener implements IDocumentListener
{

	final FunctionManagerPanel context;
	final FunctionTab owner;

	DocumentDirtyListener( FunctionTab owner, FunctionManagerPanel context )
	{
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void documentAboutToBeChanged( DocumentEvent event )
	{
	}

	@Override
	public void documentChanged( DocumentEvent event )
	{
		owner.setUnsaved( true );
	}

}
