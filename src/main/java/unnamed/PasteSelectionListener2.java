/*
 * On Paste, replaces the key text with the clipboard's plain text, which also fires the import
 * page's verification; an empty clipboard and read failures are reported in an information dialog
 * instead.
 */
package unnamed;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class PasteSelectionListener2 extends SelectionAdapter {

	final LicenseImportPage page;
	final Composite composite;
	final Text text;

	PasteSelectionListener2(LicenseImportPage licenseImportPage, Composite parent, Text licenseText) {
		this.page = licenseImportPage;
		this.composite = parent;
		this.text = licenseText;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			String text;
			Clipboard cb = new Clipboard(composite.getDisplay());
			TextTransfer transfer = TextTransfer.getInstance();

			text = (String) cb.getContents(transfer);
			// The clipboard holds native resources, so it is disposed right after reading.
			cb.dispose();

			// getContents returns null when the clipboard has no text format.
			if (null == text) {
				Dialogs.openInformation(composite.getShell(), "Information", "The clipboard doesn't contain any text.");
			} else {
				this.text.setText(text);
			}

		} catch (Throwable ioe) {
			Dialogs.openInformation(composite.getShell(), "Information",
					"Couldn't read from the clipboard:\n\n" + ioe.getMessage());
		}
	}
}
