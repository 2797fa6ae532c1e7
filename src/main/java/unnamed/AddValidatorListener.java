/*
 * Adds nothing to DeleteSelectionListener2; the inherited handler runs for this entry.
 */
package unnamed;

/**
 * The tree menu's "Add/Edit Validator of a collection": the action of DeleteSelectionListener2.
 */
class AddValidatorListener extends DeleteSelectionListener2 {

    AddValidatorListener(final TreeContextMenu panel) {
        super(panel);
    }
}
