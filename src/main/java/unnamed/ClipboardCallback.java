/*
 * Takes text from any thread and copies it to the system clipboard on the UI thread.
 */
package unnamed;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/** Puts the copied documents' text on the clipboard, on the display thread. */
class ClipboardCallback implements Consumer<String> {

	@Override
	public void accept(String text) {
		Display display = Display.getDefault();
		// asyncExec queues the copy on the UI thread and returns at once, since the Clipboard must
		// be used on the display's thread.
		display.asyncExec(() -> {
			Clipboard clipboard = new Clipboard(display);
			try {
				clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
			} finally {
				// A Clipboard holds native resources, so it is disposed even when setContents
				// throws.
				clipboard.dispose();
			}
		});
	}
}
