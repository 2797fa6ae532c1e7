/*
 * Manages the filter field's hint text and the dialog's connecting flag as focus changes. On focus
 * gain the hint is cleared only if both text and hint color match, so typed text equal to the hint
 * stays. On focus loss, blank text in normal color restores the hint. The flag is true exactly
 * while the field has focus.
 */
package unnamed;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class FilterFocusListener implements FocusListener {
    final ConnectionManagerDialog owner;

    final String emptyText = "";

    FilterFocusListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    public void focusGained(FocusEvent e) {
        if (owner.filterText.getText().equals("Click here to filter connections") &&
                owner.filterText.getForeground().equals(owner.hintTextColor)) {
            owner.filterText.setText("");
            owner.filterText.setForeground(owner.normalTextColor);
        }
        owner.connecting = true;
    }

    public void focusLost(FocusEvent e) {
        if (owner.filterText.getText().trim().equals(emptyText) &&
                owner.filterText.getForeground().equals(owner.normalTextColor)) {
            owner.resetFilterText();
        }
        owner.connecting = false;
    }
}
