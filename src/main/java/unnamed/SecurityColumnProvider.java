/*
 * Security column: a key icon for connections with authentication, plus each connection's display
 * string as text.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class SecurityColumnProvider extends ColumnLabelProvider {

	final ConnectionTable owner;

	SecurityColumnProvider(ConnectionTable owner) {
		super();
		this.owner = owner;
	}

	@Override
	public Image getImage(Object element) {
		if (element == null || !(element instanceof ConnectionInfo)) {
			return super.getImage(element);
		}
		// Connections without authentication get the default image, the same as elements that are
		// not connections.
		if (((ConnectionInfo) element).hasAuthentication()) {
			return ImageLoader.getImage("/t3/utils/fc/connman/16x16/bullet_key.png");
		}
		return super.getImage(element);
	}

	@Override
	public String getText(Object element) {
		if (element != null && element instanceof ConnectionInfo) {
			return ((ConnectionInfo) element).toDisplayString();
		}
		return "";
	}

}
