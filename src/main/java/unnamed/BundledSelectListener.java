package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sets the owning tab's source to the bundled executable when its radio button is selected;
 * ExecutableTab.save stores it later.
 */
class BundledSelectListener extends SelectionAdapter {
    final ExecutableTab owner;

    BundledSelectListener(ExecutableTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.location = ShellSource.BUNDLED;
    }
}
