/*
 * Draws an icon-only column. Each ConnectionInfo row gets a 16 by 16 image that ImageLoader builds
 * from the connection's colour store.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class ConnectionIconProvider extends ColumnLabelProvider {

	final ConnectionTable owner;

	ConnectionIconProvider(ConnectionTable owner) {
		super();
		this.owner = owner;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof ConnectionInfo) {
			return ImageLoader.getColorImage(((ConnectionInfo) element).getColorStore().getColor(), 16, 16);
		}
		// Any element that is not a ConnectionInfo falls back to the default image.
		return super.getImage(element);
	}

	@Override
	public String getText(Object element) {
		// Always empty, so this column never shows text beside the icon.
		return "";
	}

}
