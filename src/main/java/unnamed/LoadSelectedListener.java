/*
 * Reacts to a widget selection by passing the owner's screenTabs to the owner's loadSelected; the
 * event is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LoadSelectedListener extends SelectionAdapter {
    final MainWindow owner;
    
    LoadSelectedListener(final MainWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.owner.loadSelected(this.owner.screenTabs);
    }
}
