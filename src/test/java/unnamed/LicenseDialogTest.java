/*
 * Opens the licence dialog without blocking and plays the user with a Runnable that
 * display.timerExec re-arms every 100 ms while importLicense runs. The Runnable finds the import
 * dialog by its title, types a key and presses Import. When an error box appears, it records its
 * labels' text and closes it. After importLicense returns, the test expects a verification error,
 * no stored licence and an empty customer name. find walks the widget tree depth-first to collect
 * the controls of one type.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Help > About's licence dialog: a key imported there is checked and, without the certificate, refused. */
class LicenseDialogTest extends TemporaryHomeTest {

	@Test
	void anImportedKeyIsRefusedAndNotStored() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		LicenseDialog dialog = new LicenseDialog(shell);
		new LicenseDialogSetup().apply(dialog);
		// Without blocking, open returns at once and the test goes on to drive the dialog.
		dialog.setBlockOnOpen(false);
		dialog.create();
		dialog.open();

		// Plays the user: pastes a key into the import dialog and presses Import, then reads and
		// closes the error box that follows.
		List<String> errors = new ArrayList<>();
		Runnable user = new Runnable() {
			@Override
			public void run() {
				for (Shell open : display.getShells()) {
					if ("Import License".equals(open.getText())) {
						find(open, Text.class).get(0).setText("AAAA-BBBB-CCCC-DDDD");
						for (Button button : find(open, Button.class)) {
							if (button.getText().equals("&Import")) {
								// Sends the selection event directly, as a click would, so the
								// import runs without real input.
								button.notifyListeners(SWT.Selection, new Event());
							}
						}
					} else if ("Error".equals(open.getText())) {
						find(open, Label.class).forEach(label -> errors.add(label.getText()));
						open.close();
						return;
					}
				}
				// Re-arms itself until the error box has been seen; returning without re-arming
				// stops the loop.
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, user);
		// The timer only gets its turns while importLicense dispatches events, so the scripted
		// user acts from inside this call.
		dialog.importLicense();

		assertTrue(errors.stream().anyMatch(text -> text.contains("could not be verified")), errors.toString());
		assertNull(new LicenseManager().getKeyStore().getLicense());
		assertEquals("", dialog.customerName.getText());
		dialog.close();
		shell.dispose();
	}

	/**
	 * Also searches nested composites, so controls deep inside layout containers are found.
	 */
	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}
}
