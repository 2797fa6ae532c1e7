/*
 * Only hands the panel to PrintDocumentSelectionListener and keeps all of its behaviour.
 */
package unnamed;

/**
 * The tree menu's "Open IntelliShell of a view": the action of PrintDocumentSelectionListener.
 */
class ViewIntelliShellListener extends PrintDocumentSelectionListener {

    ViewIntelliShellListener(final TreeContextMenu panel) {
        super(panel);
    }
}
