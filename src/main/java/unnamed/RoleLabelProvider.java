/*
 * Labels each role row in the chooser dialog with the role's name and the icon at its icon path.
 * Anything that is not a RoleInfo gets empty text and the default image.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class RoleLabelProvider extends ColumnLabelProvider {
	final RoleChooserDialog owner;

	RoleLabelProvider(RoleChooserDialog owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		return element != null && element instanceof RoleInfo ?
				 ((RoleInfo) (element)).getName() : "";
	}

	@Override
	public Image getImage(Object element) {
		if (null != element && element instanceof RoleInfo) {
			return ImageLoader.getImage(((RoleInfo) (element)).getIconPath());
		}
		return super.getImage(element);
	}

}
