/*
 * Stores a trial start that leaves eight days, runs NotificationUpdateTask directly and drains the
 * event queue, expecting an empty notification bar. It then repeats this with seven days left and
 * expects the expiry text in the bar.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/** The reminder timer's task shows the trial's end in the main window's bar in its last seven days. */
class LicenseReminderTest extends TemporaryHomeTest {

	@Test
	void aTrialWithSevenDaysLeftIsRemindedAndOneWithEightIsNot() {
		MainWindow window = new MainWindow(Display.getDefault());

		startTrialWithDaysLeft(8);
		new NotificationUpdateTask(window).run();
		runPending();
		assertEquals("", window.getNotificationBar().getText());

		startTrialWithDaysLeft(7);
		new NotificationUpdateTask(window).run();
		runPending();
		assertTrue(window.getNotificationBar().getText().contains("will expire in 7 days"),
				window.getNotificationBar().getText());
		window.getShell().dispose();
	}

	/** A trial started so long ago that the given whole days (and an hour) are left. */
	private static void startTrialWithDaysLeft(int days) {
		// Worked: with 7 days, the start lies TRIAL_DAYS − 7 days back, moved one hour later, so
		// seven days and an hour remain. The hour keeps the count off the day boundary.
		long started = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(LicenseManager.TRIAL_DAYS - days)
				+ TimeUnit.HOURS.toMillis(1);
		new SettingsStore().put(LicenseManager.TRIAL_KEY, Long.toString(started));
	}

	private static void runPending() {
		// Runs queued UI work, such as a bar update the task posted, until the queue is empty.
		while (Display.getDefault().readAndDispatch()) {
		}
	}
}
