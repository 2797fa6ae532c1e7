/*
 * Passes the table and a fixed row height straight to NatGridLayerPainter, which draws the grid
 * beyond the data in rows of that height.
 */
package unnamed;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.painter.layer.NatGridLayerPainter;

/**
 * Paints the field table with grid lines also below its last row, in rows of the table's height.
 */
class CustomLayerPainter extends NatGridLayerPainter {

    CustomLayerPainter(NatTable natTable, int rowHeight) {
        super(natTable, rowHeight);
    }
}
