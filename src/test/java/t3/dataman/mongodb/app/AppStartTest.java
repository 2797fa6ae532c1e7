/*
 * Drives the real start twice against an empty temporary user home: the first run must pass
 * through the licence wizard, and the second must skip it. main runs the SWT event loop on the
 * test thread and returns when the window closes, while the user steps run on a second thread and
 * reach widgets only through onUi, which uses syncExec. waitFor polls such lookups up to 300 times
 * at 100 ms intervals. shellsSeen collects what activeShell found, and the second run uses it to
 * confirm that no wizard appeared.
 */
package t3.dataman.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import unnamed.LicenseManager;

/**
 * The program's start as a user goes through it: the licence wizard on the first run, the main
 * window, File > Exit, and straight to the main window on the next run. The user's clicks come
 * from a second thread while MongoChefApp.main runs the event loop.
 */
class AppStartTest {

	/**
	 * Filled only by activeShell, with "wizard" each time it returns a shell.
	 */
	private final List<String> shellsSeen = new ArrayList<>();

	@Test
	void firstStartAsksForALicenceAndTheNextGoesStraightToTheMainWindow() throws Exception {
		String home = System.getProperty("user.home");
		// A fresh home holds no stored licence, so the first start must show the wizard; the
		// previous value is put back in finally.
		System.setProperty("user.home", Files.createTempDirectory("start-test").toString());
		// Outside a jar there is no manifest; the program then accepts version 1.0.0.0.
		System.setProperty("3t.useDummyMetadata", "true");
		try {
			// Exiting closes the window, so main returns and the licence assertion runs only after
			// the whole first run.
			startWithUser(() -> MongoChefApp.main(new String[0]), () -> {
				chooseTrialInTheWizard();
				exitFromTheMainWindow();
			});
			// The trial chosen in the wizard is read back from the temporary home.
			assertTrue(new LicenseManager().getActiveLicense().isActive());

			// Cleared so that only shells found during the second run count.
			shellsSeen.clear();
			startWithUser(() -> MongoChefApp.main(new String[0]), this::exitFromTheMainWindow);
			assertFalse(shellsSeen.stream().anyMatch(s -> s.equals("wizard")), shellsSeen.toString());
		} finally {
			System.setProperty("user.home", home);
			System.clearProperty("3t.useDummyMetadata");
		}
	}

	interface UserSteps {
		void run() throws Throwable;
	}

	/**
	 * Runs the start's event loop while a second thread takes the user's steps; a failed step
	 * closes the window, so the start returns, and fails the test.
	 */
	static void startWithUser(Runnable start, UserSteps steps) throws InterruptedException {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread user = new Thread(() -> {
			try {
				steps.run();
			} catch (Throwable t) {
				// The first shell is disposed on the UI thread so that main's loop ends; without
				// this, start.run would not return and join would never be reached.
				failure.set(t);
				Display display = AppRunner.getDisplay();
				display.asyncExec(() -> display.getShells()[0].dispose());
			}
		});
		user.start();
		start.run();
		// Joined only after the start has returned, so a failure the user thread recorded is
		// visible here.
		user.join();
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
	}

	void chooseTrialInTheWizard() throws InterruptedException {
		// waitFor retries until activeShell finds the shell of a wizard dialog.
		Shell wizard = waitFor(() -> activeShell(WizardDialog.class));
		onUi(() -> {
			// Ticks the first check box found, clicks Next, picks the visible radio button whose
			// text contains "14-days", then clicks Finish.
			check(find(wizard, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0));
			click(button(wizard, "Next"));
			// isVisible is checked because the controls of wizard pages not on show still exist in
			// the shell.
			check(find(wizard, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0 && b.getText().contains("14-days")
					&& b.isVisible()));
			click(button(wizard, "Finish"));
			// onUi takes a Supplier, so the block returns null.
			return null;
		});
	}

	void exitFromTheMainWindow() throws InterruptedException {
		// The main window counts once its shell exists, is not disposed and is visible; onUi
		// returns null while no display runs, which waitFor treats as not yet.
		Shell main = waitFor(() -> onUi(() -> AppRunner.getMainWindow() != null
				&& !AppRunner.getMainWindow().getShell().isDisposed() && AppRunner.getMainWindow().getShell().isVisible()
						? AppRunner.getMainWindow().getShell() : null));
		onUi(() -> {
			// Some CTabFolder of the main window must hold exactly one tab.
			assertNotNull(find(main, CTabFolder.class, f -> f.getItemCount() == 1));
			MenuItem file = main.getMenuBar().getItem(0);
			assertEquals("&File", file.getText());
			// Exit is expected to be the File menu's last item.
			MenuItem exit = file.getMenu().getItem(file.getMenu().getItemCount() - 1);
			assertEquals("E&xit", exit.getText());
			// notifyListeners fires Selection directly, so the menu never has to open.
			exit.notifyListeners(SWT.Selection, null);
			return null;
		});
	}

	/** The active shell when it belongs to a window of the given class; its kind is recorded. */
	private Shell activeShell(Class<?> windowClass) {
		Display display = AppRunner.getDisplay();
		return onUi(() -> {
			Shell shell = display.getActiveShell();
			if (shell == null) {
				// With no active shell, the last visible shell in getShells order is taken.
				for (Shell s : display.getShells()) {
					if (s.isVisible()) {
						shell = s;
					}
				}
			}
			// JFace windows store themselves as their shell's data, so getData reveals the
			// window's class.
			if (shell != null && windowClass.isInstance(shell.getData())) {
				// Recorded as "wizard" whatever windowClass is; this test only passes
				// WizardDialog.
				shellsSeen.add("wizard");
				return shell;
			}
			return null;
		});
	}

	static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
		// 300 tries with 100 ms sleeps give about 30 seconds before the test times out.
		for (int i = 0; i < 300; i++) {
			T value = condition.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the action in the program's event loop; null while no display runs. */
	static <T> T onUi(Supplier<T> action) {
		AtomicReference<T> result = new AtomicReference<>();
		Display display = AppRunner.getDisplay();
		// Returns null before main has created the display or after the display has been disposed.
		if (display == null || display.isDisposed()) {
			return null;
		}
		// syncExec blocks until the action has run on the UI thread; an exception thrown there
		// comes back to this thread wrapped in an SWTException.
		display.syncExec(() -> result.set(action.get()));
		return result.get();
	}

	private static Button button(Composite root, String text) {
		// Mnemonic ampersands are dropped and only the start is compared, so "Next" matches "&Next
		// >".
		return find(root, Button.class, b -> b.getText().replace("&", "").startsWith(text));
	}

	private static void check(Button button) {
		// setSelection alone fires no event, so Selection is sent by hand to reach the wizard's
		// listeners.
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, null);
	}

	private static void click(Button button) {
		// A disabled button fails the test with the button's text, rather than allowing a click a
		// user could not make.
		assertTrue(button.isEnabled(), button.getText());
		button.notifyListeners(SWT.Selection, null);
	}

	@SuppressWarnings("unchecked")
	static <T extends Control> T find(Composite root, Class<T> type, java.util.function.Predicate<T> test) {
		// Searches depth first over the children; root itself is never tested.
		for (Control child : root.getChildren()) {
			if (type.isInstance(child) && test.test((T) child)) {
				return (T) child;
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
