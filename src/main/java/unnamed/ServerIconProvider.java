package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Name column: shows the same server icon on every row, even non-connections, with the connection
 * name as text.
 */
class ServerIconProvider extends ColumnLabelProvider {

	final ConnectionTable owner;

	ServerIconProvider(ConnectionTable owner) {
		super();
		this.owner = owner;
	}

	@Override
	public Image getImage(Object element) {
		return ImageLoader.getImage("/t3/utils/fc/connman/16x16/database_server.png");
	}

	@Override
	public String getText(Object element) {
		if (element != null && element instanceof ConnectionInfo) {
			return ((ConnectionInfo) element).getName();
		}
		return "";
	}

}
