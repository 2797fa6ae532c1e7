package unnamed;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class DisposeRefreshListener implements DisposeListener {
        private final EditorTabManager tabGroup;
        private final boolean refreshOnDispose;

        DisposeRefreshListener(EditorTabManager tabGroup, boolean refreshOnDispose) {
            this.tabGroup = tabGroup;
            this.refreshOnDispose = refreshOnDispose;
        }

        /**
         * Sent when the widget is disposed.
         *
         * @param e an event containing information about the dispose
         */
        @Override
        public void widgetDisposed(DisposeEvent e) {
            // Selection is always refreshed on dispose; the welcome check runs only when the
            // listener was built with refreshOnDispose.
            tabGroup.selectionChanged();
            if (refreshOnDispose) {
                tabGroup.showWelcomeIfEmpty();
            }
        }
    }
