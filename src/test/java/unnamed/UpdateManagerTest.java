/*
 * Builds a MainWindow and an UpdateManager under the temporary home, then pumps SWT events until
 * the notification bar shows the version the service offers, or until a timeout passes. The
 * manager reads the service address from a system property, so the property must be set before the
 * manager is constructed. It is cleared both after each test and after all tests.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.update.UpdateService;

/**
 * The update check asks the service the setting names (the stand-in on a loopback port) and shows
 * its news in the main window's bar; without the setting there is no check. The first check comes
 * 30 seconds after the start.
 */
class UpdateManagerTest extends TemporaryHomeTest {

	@BeforeAll
	static void setUp() {
		System.setProperty("3t.useDummyMetadata", "true");
	}

	@AfterAll
	static void tearDown() {
		System.clearProperty("3t.useDummyMetadata");
		System.clearProperty(UpdateManager.SERVICE_PROPERTY);
	}

	@Test
	void aNewerVersionFromTheServiceIsShown() throws Exception {
		Display display = Display.getDefault();
		MainWindow window = new MainWindow(display);
		try (UpdateService service = UpdateService.start(0, "9.9.9")) {
			System.setProperty(UpdateManager.SERVICE_PROPERTY, service.getAddress());
			UpdateManager manager = new UpdateManager(window);
			// The 60-second cap leaves room for the first check, which comes 30 seconds after the
			// start.
			long end = System.currentTimeMillis() + 60_000;
			while (!window.getNotificationBar().getText().contains("9.9.9") && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					Thread.sleep(50);
				}
			}
			// The manager's thread is interrupted before the assertions, whether or not the text
			// arrived in time.
			manager.updateThread.interrupt();
			assertTrue(window.getNotificationBar().getText().contains("Version 9.9.9 is available"),
					window.getNotificationBar().getText());
			// The query sent to the service carries the program's version, 1.0.0 in this run.
			assertTrue(service.getLastQuery().contains("softwareVersion=1.0.0"), service.getLastQuery());
		} finally {
			System.clearProperty(UpdateManager.SERVICE_PROPERTY);
			window.getShell().dispose();
		}
	}

	@Test
	void withoutTheSettingThereIsNoCheck() throws InterruptedException {
		MainWindow window = new MainWindow(Display.getDefault());
		UpdateManager manager = new UpdateManager(window);
		// Without the property, the update thread is expected to end on its own within 5 seconds.
		manager.updateThread.join(5000);
		assertFalse(manager.updateThread.isAlive());
		window.getShell().dispose();
	}
}
