/*
 * Host and port of a replica-set member, stored by XStream under the alias replicaMember with its
 * runtime Status left out. of, from and copy all build a new member from host and port alone, so
 * no Status is ever carried over.
 */
package unnamed;

import com.thoughtworks.xstream.XStream;

/**
 * A replica set member. The status is filled from the cluster description after connecting and
 * is not stored.
 */
public class ReplicaMember extends ConnectOptions {

	/**
	 * Live state of the member as last seen by the driver.
	 */
	public static class Status {
		public boolean primary;
		public String replicaSetName = "";
		public String description = "";
	}

	/**
	 * Transient and omitted in registerConverters, so a loaded or copied member has no Status
	 * until getStatus creates an empty one.
	 */
	private transient Status status;

	public ReplicaMember(String host, int port) {
		super(host, port);
	}

	public static ReplicaMember of(ConnectOptions server) {
		return new ReplicaMember(server.getHost(), server.getPort());
	}

	/**
	 * Used for legacy seed lists; same as of.
	 */
	public static ReplicaMember from(ConnectOptions server) {
		return of(server);
	}

	public Status getStatus() {
		if (status == null) {
			status = new Status();
		}
		return status;
	}

	@Override
	public ConnectOptions copy() {
		return new ReplicaMember(host, port);
	}

	public static void registerAliases(XStream xstream) {
		xstream.alias("replicaMember", ReplicaMember.class);
	}

	public static void registerConverters(XStream xstream) {
		xstream.omitField(ReplicaMember.class, "status");
	}
}
