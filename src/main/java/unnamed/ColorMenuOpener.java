/*
 * A selection listener that runs the given callback to show the color menu, keeping the connection
 * dialog alongside it.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A click on the color item opens the color menu below it.
 */
class ColorMenuOpener extends SelectionAdapter {
    final Runnable showColorMenu;
    final ConnectionDialog editor;

    ColorMenuOpener(ConnectionDialog editor, Runnable showColorMenu) {
        super();
        this.editor = editor;
        this.showColorMenu = showColorMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.showColorMenu.run();
    }
}
