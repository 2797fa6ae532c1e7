/*
 * Consumer that disposes a connection node and, when the node's parent is a Shell, that shell too;
 * accept simply forwards to disposeContent.
 */
package unnamed;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

class CompositeDisposer implements Consumer<ConnectionNode2> {
        private final EditorTabManager tabGroup;

        CompositeDisposer(EditorTabManager tabGroup) {
            this.tabGroup = tabGroup;
        }

        public void disposeContent(ConnectionNode2 node) {
            // The parent must be read before dispose, since SWT throws on most calls to a disposed
            // widget.
            Composite parent = node.getParent();
            node.dispose();
            // a node living in its own shell takes the shell with it
            if (parent instanceof Shell) {
                parent.dispose();
            }
        }

        @Override
        public void accept(ConnectionNode2 node) {
            disposeContent(node);
        }
    }
