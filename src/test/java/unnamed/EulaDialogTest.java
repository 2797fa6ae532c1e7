/*
 * Sets a system property and loads AppProperties for this class before any test. The test then
 * shows EulaDialog without blocking, presses OK, and checks that acceptance of the version is
 * saved and read back after AppProperties.load. Finally it runs AppPaths.ensureLatestVersion on
 * the same shell once the version counts as accepted, and the property is cleared after all tests.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Accepting the shipped agreement records this version, so the start doesn't ask again. */
class EulaDialogTest extends TemporaryHomeTest {

	@BeforeAll
	static void setUp() {
		System.setProperty("3t.useDummyMetadata", "true");
		AppProperties.INSTANCE.loadForClass(EulaDialogTest.class);
	}

	@AfterAll
	static void tearDown() {
		System.clearProperty("3t.useDummyMetadata");
	}

	@Test
	void acceptingRecordsTheVersion() {
		Shell shell = new Shell(Display.getDefault());
		// The agreement text is read before any dialog exists, and the temporary home holds no
		// acceptance yet.
		assertTrue(EulaDialog.readAgreement().startsWith("END USER LICENSE AGREEMENT"));
		assertFalse(AppProperties.INSTANCE.hasAcceptedEulaVersion("1.0.0.0"));

		EulaDialog dialog = new EulaDialog(EulaDialogTest.class, shell);
		// Without blocking, open returns, so the test can press OK itself.
		dialog.setBlockOnOpen(false);
		dialog.create();
		dialog.open();
		dialog.okPressed();

		// OK closes the dialog, which leaves it with no shell.
		assertNull(dialog.getShell());
		// Reloading from disk shows that the acceptance was written out and not only held in
		// memory.
		AppProperties.INSTANCE.load();
		assertTrue(AppProperties.INSTANCE.hasAcceptedEulaVersion("1.0.0.0"));
		// The start's check now passes without a dialog.
		AppPaths.ensureLatestVersion(EulaDialogTest.class, shell);
		shell.dispose();
	}
}
