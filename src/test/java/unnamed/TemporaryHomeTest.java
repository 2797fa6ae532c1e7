/*
 * Before a subclass's tests, user.home is swapped for a new temporary folder and the default
 * Display is created; afterwards the Display is disposed and the saved home is restored.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Test classes whose program writes settings: they run with a display and a home of their own. */
abstract class TemporaryHomeTest {

	private static String originalHome;

	@BeforeAll
	static void useTemporaryHome() throws IOException {
		originalHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("test-home").toString());
		Display.getDefault();
	}

	@AfterAll
	static void restoreHome() {
		Display.getDefault().dispose();
		System.setProperty("user.home", originalHome);
	}
}
