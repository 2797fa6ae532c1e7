/*
 * A plain SashForm subclass that only forwards parent and style to the SWT constructor.
 */
package unnamed;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * A sash form; the editor area nests these to split its tab folders.
 */
public class ConnectionNode2 extends SashForm {

    public ConnectionNode2(Composite parent, int style) {
        super(parent, style);
    }
}
