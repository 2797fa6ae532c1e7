/*
 * Opens PreferencesDialog without blocking, types into two of its fields and presses OK, then
 * shows that OK wrote a settings file by overwriting the values in memory and reloading
 * AppProperties. The test extends TemporaryHomeTest, and AppProperties.INSTANCE is a shared
 * singleton, so every value set here stays for the rest of the JVM.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The preferences dialog's OK writes the settings file that the next start reads. */
class PreferencesDialogTest extends TemporaryHomeTest {

	@BeforeAll
	static void setUp() {
		// Properties are loaded once before the dialog opens, so it starts from loaded values.
		AppProperties.INSTANCE.loadForClass(PreferencesDialogTest.class);
	}

	@Test
	void okSavesThePreferencesAndTheNextStartReadsThem() {
		Shell shell = new Shell(Display.getDefault());
		PreferencesDialog dialog = new PreferencesDialog(shell, LicenseType2.CommercialLicenseUser, UtilityKind.GENERAL);
		// Without blocking, open returns at once and the test can fill the fields itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		dialog.initialPageSizeField.setText("77");
		dialog.maxParallelField.setText("7");
		dialog.okPressed();
		// okPressed closes the dialog, so it no longer has a shell.
		assertNull(dialog.getShell());

		// Setting other values first means the checks below pass only if load reads 77 and 7 back
		// from the file.
		AppProperties.INSTANCE.setInitNumDocsInDocsView(50);
		AppProperties.INSTANCE.setMaxNumberBackOps(3);
		AppProperties.INSTANCE.load();
		assertEquals(77, AppProperties.INSTANCE.getInitNumDocsInDocsView());
		assertEquals(7, AppProperties.INSTANCE.getMaxNumberBackOps());
		shell.dispose();
	}
}
