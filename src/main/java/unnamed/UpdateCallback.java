/*
 * Hands the status clearing, refresh and info box to the panel's asyncExecOnUiThread and returns
 * null right away, before that work runs.
 */
package unnamed;

import java.util.function.Function;

/** Reports the update's outcome (success or error text) and refreshes the view. */
class UpdateCallback implements Function<Object, Object> {

	final ResultsPanelBase2 panel;

	UpdateCallback(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public Object apply(Object message) {
		panel.asyncExecOnUiThread(() -> {
			panel.clearStatus();
			panel.refresh();
			// String.valueOf turns a null message into the text "null".
			panel.showInfo("Update Documents", String.valueOf(message));
		});
		return null;
	}
}
