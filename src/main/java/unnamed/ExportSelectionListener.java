/*
 * Selection listener that opens the schema analysis on the main window each time the control is
 * selected; the event itself is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {

    final MainWindow area;

    ExportSelectionListener(final MainWindow area) {
        this.area = area;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        area.openSchemaAnalysis();
    }
}
