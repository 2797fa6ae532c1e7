/*
 * Labels each RoleInfo row in the browser table with the role's name and an icon loaded from its
 * icon path. Other elements get empty text and the default image.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class FunctionLabelProvider extends ColumnLabelProvider {
	final FunctionBrowser browser;

	FunctionLabelProvider(FunctionBrowser browser) {
		this.browser = browser;
	}

	@Override
	public String getText(Object element) {
		return element != null && element instanceof RoleInfo ?
				 ((RoleInfo) (element)).getName() : "";
	}

	@Override
	public Image getImage(Object element) {
		if (element != null && element instanceof RoleInfo) {
			return ImageLoader.getImage(((RoleInfo) (element)).getIconPath());
		}
		return super.getImage(element);
	}

}
