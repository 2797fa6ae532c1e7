/*
 * Answers data requests for an SWT drag that began in an embedded JavaFX scene by matching the
 * requested type to a transfer, getting its MIME type from the owner and fetching that data from
 * the scene.
 */
package unnamed;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;

class EmbeddedDragSourceListener implements DragSourceListener {
    final DragSource dragSource;
    final com.sun.javafx.embed.EmbeddedSceneDSInterface embeddedSource;
    final DragSourceOwner owner;

    EmbeddedDragSourceListener(DragSourceOwner owner, DragSource dragSource,
                               com.sun.javafx.embed.EmbeddedSceneDSInterface embeddedSource) {
        this.owner = owner;
        this.dragSource = dragSource;
        this.embeddedSource = embeddedSource;
    }

    @Override public void dragStart(DragSourceEvent event) {}

    @Override
    public void dragSetData(DragSourceEvent event) {
        final Transfer[] transfer = dragSource.getTransfer();
        for (int i = 0; i < transfer.length; i++) {
            if (transfer[i].isSupportedType(event.dataType)) {
                String s = owner.getMimeType(transfer[i]);
                if (s != null) {
                    event.doit = true;
                    event.data = embeddedSource.getData(s);
                    // Pixel data from the scene is converted by the owner into SWT image data
                    // before the drop target receives it.
                    if (event.data instanceof com.sun.glass.ui.Pixels) {
                        event.data = owner.toImageData((com.sun.glass.ui.Pixels)event.data);
                    }
                    break;
                }
            }
            // Runs for each transfer that does not end the loop, so doit stays true only when a
            // match breaks out first.
            event.doit = false;
        }
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        dragSource.dispose();
        // The owner converts the drop action in event.detail into the transfer mode reported to
        // the embedded scene.
        embeddedSource.dragDropEnd(owner.toTransferMode(event.detail));
    }
}
