/*
 * Locks the shell panel's run keys for the whole of a content-assist session by setting its
 * keysLocked flag when the session starts and clearing it when the session ends.
 */
package unnamed;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/** While the completion popup is open, the shell's run keys are left to the popup. */
class CompletionListener implements ICompletionListener {
	final ShellPanel panel;

	CompletionListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void assistSessionStarted(ContentAssistEvent event) {
		panel.keysLocked = true;
	}

	@Override
	public void assistSessionEnded(ContentAssistEvent event) {
		panel.keysLocked = false;
	}

	/**
	 * Moving the selection inside the popup does not change the lock, so nothing happens here.
	 */
	@Override
	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
	}
}
