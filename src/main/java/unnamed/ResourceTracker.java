/*
 * Holds the widgets registered through track and disposes the ones still alive when dispose is
 * called; a widget disposed elsewhere removes itself from the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Widget;

/**
 * Keeps the widgets an EditorTabManager creates and disposes whatever is left of them with it.
 */
public class ResourceTracker {
    private final EditorTabManager manager;
    private final List<Widget> widgets = new ArrayList<>();

    public ResourceTracker(EditorTabManager manager) {
        this.manager = manager;
    }

    public void track(Widget widget) {
        widgets.add(widget);
        widget.addDisposeListener(e -> widgets.remove(widget));
    }

    public void dispose() {
        // Iterates over a copy because each dispose fires the listener that removes the widget
        // from the list, which would otherwise break the loop.
        for (Widget widget : new ArrayList<>(widgets)) {
            if (!widget.isDisposed())
                widget.dispose();
        }
        widgets.clear();
    }
}
