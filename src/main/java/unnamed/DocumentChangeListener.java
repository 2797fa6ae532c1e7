/*
 * Forwards every edit of the watched document to the owning panel's updateSummary(); the
 * notification sent before a change is ignored.
 */
package unnamed;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class DocumentChangeListener implements IDocumentListener {

	final FinalizePanel owner;

	DocumentChangeListener(FinalizePanel owner) {
		this.owner = owner;
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) { }

	@Override
	public void documentChanged(DocumentEvent event) {
		owner.updateSummary();
	}
}
