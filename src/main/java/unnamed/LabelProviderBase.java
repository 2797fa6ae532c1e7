package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Column labels for document-tree nodes: the field name (name column) or the value text, with
 * fixed colours, font and image where given; null ones leave the viewer's defaults.
 */
public class LabelProviderBase extends ColumnLabelProvider {

    protected final boolean nameColumn;
    protected final Display display;
    private final Color foreground;
    private final Color background;
    private final Font font;
    private final Image image;

    public LabelProviderBase(boolean nameColumn, Display display, Color foreground, Color background, Font font,
            Image image) {
        this.nameColumn = nameColumn;
        this.display = display;
        this.foreground = foreground;
        this.background = background;
        this.font = font;
        this.image = image;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ComparisonNode) {
            ComparisonNode node = (ComparisonNode) element;
            return nameColumn ? node.getName() : node.toString();
        }
        return element == null ? "" : element.toString();
    }

    @Override
    public Image getImage(Object element) {
        return image;
    }

    @Override
    public Color getForeground(Object element) {
        return foreground;
    }

    @Override
    public Color getBackground(Object element) {
        return background;
    }

    @Override
    public Font getFont(Object element) {
        return font;
    }
}
