/*
 * Tree folder under a connection that holds its replica set members. setMembers replaces the child
 * list as a whole, and getChildNodes and getLabel read that list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder of a connection's replica set members. It shows only when the cluster has more
 * than one member.
 */
public class FolderNode extends ConnectionTreeItem {

	private List<ReplicaMemberNode> members = new ArrayList<>();

	public FolderNode(ConnectionNode connectionNode, String name) {
		super(connectionNode, connectionNode.getConnection(), name);
	}

	@Override
	public List<? extends ConnectionTreeItem> getChildNodes() {
		return members;
	}

	/** Replica set members become nodes; a single server or a mongos list shows none. */
	void setMembers(List<? extends ConnectOptions> servers) {
		List<ReplicaMemberNode> result = new ArrayList<>();
		for (ConnectOptions server : servers) {
			// Server entries that are not replica set members are skipped.
			if (server instanceof ReplicaMember) {
				result.add(new ReplicaMemberNode(this, (ReplicaMember) server));
			}
		}
		// A single member gives an empty list, so a one-member replica set shows no children and a
		// count of 0.
		members = result.size() > 1 ? result : new ArrayList<>();
	}

	@Override
	public String getLabel() {
		// Shows the number of member nodes, e.g. "Members (3)".
		return name + " (" + members.size() + ")";
	}
}
