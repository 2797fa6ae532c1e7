/*
 * Tree item for one replica member, named host:port under its folder's connection.
 */
package unnamed;

/**
 * A member of the connection's replica set.
 */
public class ReplicaMemberNode extends ConnectionTreeItem {

	private final ReplicaMember member;

	public ReplicaMemberNode(FolderNode folder, ReplicaMember member) {
		super(folder, folder.getConnection(), member.getHost() + ":" + member.getPort());
		this.member = member;
	}

	public ReplicaMember getReplicaMember() {
		return member;
	}

	@Override
	public String getLabel() {
		String description = member.getStatus().description;
		// The status description is appended after a space when it is non-empty, e.g. "h1:27017"
		// with "PRIMARY" shows "h1:27017 PRIMARY".
		return description == null || description.isEmpty() ? name : name + " " + description;
	}
}
