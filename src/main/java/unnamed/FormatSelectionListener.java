/*
 * Listener that the mongodump options page attaches to each option; any selection re-enables every
 * option the page streams.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FormatSelectionListener extends SelectionAdapter {

    final MongodumpOptionsPage page;

    FormatSelectionListener(MongodumpOptionsPage optionsPage) {
        this.page = optionsPage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        page.streamFormats().forEach(option -> option.setEnabled(true));
    }
}
