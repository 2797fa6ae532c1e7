/*
 * Supplies the text and the icon of each entry in the connection dialog's server list. An entry
 * shows its toString, and a ReplicaMember also shows its status description after two spaces.
 * Every entry gets the same server icon.
 */
package unnamed;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Member list labels: "host:port", followed by the live state of a discovered replica member.
 */
class ServerLabelProvider extends LabelProvider {
    final ConnectionDialog editor;

    ServerLabelProvider(ConnectionDialog editor) {
        this.editor = editor;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ReplicaMember) {
            ReplicaMember.Status status = ((ReplicaMember) element).getStatus();
            // Null and empty descriptions both fall back to the plain text, so an entry never ends
            // in two stray spaces.
            if (!Strings.isNullOrEmpty(status.description)) {
                return element + "  " + status.description;
            }
        }
        return String.valueOf(element);
    }

    @Override
    public Image getImage(Object element) {
        return ImageLoader.getImage("/t3/utils/fc/connman/16x16/database_server.png");
    }
}
