/*
 * Base of the connection tree's nodes, holding their shared read protocol. A subclass starts a
 * read with readChildren, which sets loading and hands the read two callbacks. The success
 * callback posts the result to show on the UI thread; loading stays set until childrenShown is
 * called, so show must end with it. The failure callback clears both flags and shows the error.
 * The tree and the colour are found by walking up the parents.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * A node of the connection tree: it belongs to one connection and has a name, a parent (none for
 * the connection's own node) and a colour, which it takes from its parent unless one was chosen.
 */
public abstract class ConnectionTreeItem {

	protected final ConnectionTreeItem parent;

	protected final DatabaseConnection connection;

	protected String name;

	private Color color;

	/** A background read of the children runs. */
	boolean loading;

	/** A refresh was asked for while one ran: it runs again after. */
	boolean again;

	/** Expand the node once its children are read. */
	boolean expandWhenLoaded;

	protected ConnectionTreeItem(ConnectionTreeItem parent, DatabaseConnection connection, String name) {
		this.parent = parent;
		this.connection = connection;
		this.name = name;
	}

	public DatabaseConnection getConnection() {
		return connection;
	}

	public String getName() {
		return name;
	}

	public ConnectionTreeItem getParent() {
		return parent;
	}

	/** The chosen colour, else the parent's; null for none. */
	public Color getColor() {
		if (color != null) {
			return color;
		}
		return parent == null ? null : parent.getColor();
	}

	/** Null goes back to the parent's colour. */
	public void setColor(Color color) {
		this.color = color;
	}

	/** The nodes shown below this one. */
	public List<? extends ConnectionTreeItem> getChildNodes() {
		return Collections.emptyList();
	}

	/** True while the children are not read yet or when there are some. */
	public boolean mayHaveChildren() {
		return !getChildNodes().isEmpty();
	}

	/** Reads this node's children again from the server; nodes without any do nothing. */
	public void refresh() {
	}

	/** Called when the user expands the node: reads its children the first time. */
	void expanded() {
	}

	/**
	 * Unless a read runs, starts one: read gets the provider's success and failure callbacks. The
	 * result goes to show on the UI thread; an error is shown under errorTitle.
	 */
	void readChildren(String errorTitle, Consumer<Object> show, BiConsumer<Function, Function> read) {
		// Without a provider no read starts and loading is untouched.
		if (connection.getProvider() == null) {
			return;
		}
		// Further asks during a read only set again, so childrenShown calls refresh once, however
		// many asks came.
		if (loading) {
			again = true;
			return;
		}
		loading = true;
		// Display.getCurrent is null off the UI thread, so readChildren must be called there for
		// the callbacks to post back.
		Display display = Display.getCurrent();
		read.accept(result -> {
			display.asyncExec(() -> show.accept(result));
			// The callbacks' return value is always null; only their effect counts.
			return null;
		}, error -> {
			display.asyncExec(() -> {
				loading = false;
				again = false;
				BaseTreeMenu tree = getTree();
				if (tree != null) {
					// The error is cast to String, so the read must pass a message string to the
					// failure callback.
					tree.showError(errorTitle, (String) error);
				}
			});
			return null;
		});
	}

	/** The children read are shown: the tree follows, and a refresh asked for meanwhile runs. */
	void childrenShown() {
		loading = false;
		BaseTreeMenu tree = getTree();
		if (tree != null) {
			// expandWhenLoaded is passed on with this one update and then reset, so it applies to
			// a single read.
			tree.update(this, expandWhenLoaded);
		}
		expandWhenLoaded = false;
		if (again) {
			again = false;
			refresh();
		}
	}

	/** The tree that shows this node. */
	BaseTreeMenu getTree() {
		// Walks up to the root; a root of this class gives null, while ConnectionNode returns its
		// own tree.
		return parent == null ? null : parent.getTree();
	}

	/** The label the tree shows. */
	public String getLabel() {
		return name;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
