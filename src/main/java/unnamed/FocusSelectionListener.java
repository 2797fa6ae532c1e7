package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Gaining focus is handled like a tab selection, so the manager refreshes its selection state.
 */
class FocusSelectionListener extends FocusAdapter {
        private final EditorTabManager tabGroup;

        FocusSelectionListener(EditorTabManager tabGroup) {
            this.tabGroup = tabGroup;
        }

        /**
         * Sent when a control gets focus.
         *
         * @param e an event containing information about the focus change
         */
        @Override
        public void focusGained(FocusEvent e) {
            tabGroup.selectionChanged();
        }
    }
