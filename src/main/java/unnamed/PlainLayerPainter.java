package unnamed;

import org.eclipse.nebula.widgets.nattable.painter.layer.GridLineCellLayerPainter;

/**
 * Paints the field table's body cells with grid lines between them.
 */
class PlainLayerPainter extends GridLineCellLayerPainter {
}
