/*
 * A tree-menu listener that adds nothing to PrintSelectionListener beyond binding it to the given
 * TreeContextMenu.
 */
package unnamed;

/**
 * The tree menu's "Open IntelliShell of the Views folder": the action of PrintSelectionListener.
 */
class ViewsIntelliShellListener extends PrintSelectionListener {

    ViewsIntelliShellListener(final TreeContextMenu panel) {
        super(panel);
    }
}
