/*
 * Calls its Supplier on each button press and discards the result; because the Supplier is raw,
 * any result type fits.
 */
package unnamed;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs its action (showing the previous or next preview document) when its button is pressed.
 */
class NavigateListener extends SelectionAdapter {
    final Supplier action;

    NavigateListener(Supplier action) {
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.get();
    }
}
