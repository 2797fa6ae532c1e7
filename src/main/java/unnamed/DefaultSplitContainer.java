/*
 * Adds no behaviour of its own: the parent composite and the orientation go straight to
 * ConnectionNode2.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

/**
 * The sash an EditorTabManager creates for each split level.
 */
public class DefaultSplitContainer extends ConnectionNode2 {

    public DefaultSplitContainer(Composite parent, int orientation) {
        super(parent, orientation);
    }
}
