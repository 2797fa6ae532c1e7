/*
 * Declares only the conversions the drag source listener needs from its host control;
 * implementations decide the MIME names, the pixel conversion and the detail-to-mode mapping.
 */
package unnamed;

import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.ImageData;

/**
 * The SWT control that hosts an embedded JavaFX scene, as its drag source listener sees it: it names
 * the MIME type of an SWT transfer, converts the scene's image data, and maps SWT's drop detail to a
 * JavaFX transfer mode.
 */
interface DragSourceOwner {

    String getMimeType(Transfer transfer);

    ImageData toImageData(com.sun.glass.ui.Pixels pixels);

    javafx.scene.input.TransferMode toTransferMode(int detail);
}
