/*
 * Starts ProApp on an empty temporary home and reuses AppStartTest's helpers: it chooses the trial
 * in the wizard, waits for the main window, checks the File menu and the toolbars, then exits. All
 * widget access goes through AppStartTest.onUi from the user thread that startWithUser starts.
 */
package t3.dataman.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

/**
 * The Pro start on a first run: after the trial is chosen in the licence wizard, the main window
 * offers the Pro-only entries, Compare in the File menu and Schema on the toolbar. A class of its
 * own, so that the start runs in a JVM whose settings singletons no other start has filled.
 */
class ProAppStartTest {

	@Test
	void proStartOffersCompareAndSchemaAfterTheTrialIsChosen() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("pro-start-test").toString());
		System.setProperty("3t.useDummyMetadata", "true");
		AppStartTest start = new AppStartTest();
		AppStartTest.startWithUser(() -> ProApp.main(new String[0]), () -> {
			start.chooseTrialInTheWizard();
			// This wait differs from the one in exitFromTheMainWindow: it does not check whether
			// the shell is disposed.
			Shell main = AppStartTest.waitFor(() -> AppStartTest.onUi(() -> AppRunner.getMainWindow() != null
					&& AppRunner.getMainWindow().getShell().isVisible() ? AppRunner.getMainWindow().getShell() : null));
			AppStartTest.onUi(() -> {
				// The texts must match exactly, including the mnemonic ampersand; only the first
				// menu of the bar is searched.
				assertTrue(Arrays.stream(main.getMenuBar().getItem(0).getMenu().getItems())
						.anyMatch(i -> i.getText().equals("Co&mpare To...")));
				// Any toolbar in the main window may hold the Schema item.
				assertNotNull(AppStartTest.find(main, ToolBar.class,
						t -> Arrays.stream(t.getItems()).anyMatch(i -> i.getText().equals("Schema"))));
				return null;
			});
			// Exits last so that ProApp.main returns and startWithUser can finish.
			start.exitFromTheMainWindow();
		});
	}
}
