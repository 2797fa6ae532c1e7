/*
 * Supplies a JFace tree viewer's labels: text from getLabel and an icon chosen by node class.
 * Invalid bucket-file and index nodes get grey text. The node's colour, inherited through its
 * parents, serves as the background.
 */
package unnamed;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Text, icon and colour of the connection tree's nodes. Invalid nodes (gone from the server) are
 * greyed; a chosen colour shows as the background.
 */
public class ConnectionTreeLabelProvider extends LabelProvider implements IColorProvider {

	@Override
	public String getText(Object element) {
		// An element that is not a tree node shows String.valueOf, so null shows as the text null.
		return element instanceof ConnectionTreeItem ? ((ConnectionTreeItem) element).getLabel() : String.valueOf(element);
	}

	@Override
	public Image getImage(Object element) {
		String path;
		// The first matching test wins; a node of no listed class gets the last icon.
		if (element instanceof ConnectionNode) {
			path = "/t3/utils/fc/connection/16x16/database_server.png";
		} else if (element instanceof ReplicaMemberNode) {
			path = "/t3/utils/fc/connman/16x16/database_server.png";
		} else if (element instanceof DatabaseNode) {
			path = "/t3/utils/fc/connection/16x16/database.png";
		} else if (element instanceof ViewNode) {
			path = "/t3/utils/fc/connection/16x16/edit_view_tz.png";
		} else if (element instanceof BucketNode) {
			path = "/t3/utils/fc/connection/16x16/bucket.png";
		} else if (element instanceof CollectionNode) {
			path = "/t3/utils/fc/connection/16x16/collection.png";
		} else if (element instanceof IndexNode) {
			path = "/t3/utils/fc/connman/16x16/bullet_key.png";
		} else {
			path = "/t3/utils/fc/16x16/folder_explore.png";
		}
		return ImageLoader.getImage(path);
	}

	@Override
	public Color getForeground(Object element) {
		boolean invalid = (element instanceof BucketFileNode && ((BucketFileNode) element).isInvalid())
				|| (element instanceof IndexNode && ((IndexNode) element).isInvalid());
		// Null keeps the viewer's default foreground for valid nodes.
		return invalid ? ColorFactory.getColor(128, 128, 128) : null;
	}

	@Override
	public Color getBackground(Object element) {
		// A node's colour falls back through its parents, so a coloured connection tints its whole
		// subtree.
		return element instanceof ConnectionTreeItem ? ((ConnectionTreeItem) element).getColor() : null;
	}
}
