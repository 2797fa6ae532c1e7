/*
 * Each toggle cancels any running timer, stores the checkbox state in the controller's settings
 * and, when checked, starts a daemon Timer whose task hands panel.refresh to the UI thread once
 * per period.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Auto Refresh of the current operations screen: while checked, the operations are read again
 * every period of the settings (milliseconds); unchecking stops the timer.
 */
class AutoRefreshListener extends SelectionAdapter {

	final CurrentOperationsPanel panel;
	final Button button;

	AutoRefreshListener(CurrentOperationsPanel panel, Button button) {
		this.panel = panel;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Cancelling first keeps at most one timer running, however often the box is toggled.
		if (panel.refreshTimer != null) {
			panel.refreshTimer.cancel();
			panel.refreshTimer = null;
		}
		panel.controller.getSettings().setAutoRefresh(button.getSelection());
		if (!button.getSelection()) {
			return;
		}
		// A period under one second is raised to 1000 ms: 500 becomes 1000, while 5000 stays 5000.
		long period = Math.max(1000, AppProperties.INSTANCE.getTaskMonitorAutoRefreshPeriod());
		// A daemon timer thread does not keep the program alive on exit.
		panel.refreshTimer = new Timer("Current operations refresh", true);
		panel.refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!panel.isDisposed()) {
					// The timer thread must not touch widgets, so the refresh goes through
					// asyncExec; the checks repeat there because the panel may be disposed, or
					// auto refresh turned off, before the queued code runs.
					panel.getDisplay().asyncExec(() -> {
						if (!panel.isDisposed() && panel.controller.getSettings().isAutoRefresh()) {
							panel.refresh();
						}
					});
				}
			}
		}, period, period);
	}
}
