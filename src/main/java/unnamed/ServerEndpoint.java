/*
 * Represents a router endpoint as a ConnectOptions subtype whose only difference is its runtime
 * class, which XStream writes under the "router" alias. copy and resolveAlias both build a new
 * instance from host and port, so copying or re-marking keeps the router type.
 */
package unnamed;

import com.thoughtworks.xstream.XStream;

/**
 * A router (mongos) of a sharded cluster. Same address form as any server; the type marks it.
 */
public class ServerEndpoint extends ConnectOptions {

	public ServerEndpoint(String host, int port) {
		super(host, port);
	}

	@Override
	public ConnectOptions copy() {
		return new ServerEndpoint(host, port);
	}

	/**
	 * Marks a server found on a sharded connection as a router.
	 */
	public static ConnectOptions resolveAlias(ConnectOptions server) {
		return new ServerEndpoint(server.getHost(), server.getPort());
	}

	public static void registerAliases(XStream xstream) {
		xstream.alias("router", ServerEndpoint.class);
	}

	public static void registerConverters(XStream xstream) {
		// host and port are attributes through ConnectOptions
	}
}
