/*
 * A ServerEndpoint built from a host and port, adding nothing of its own.
 */
package unnamed;

/**
 * Name under which ConnectionInfo and the connector reach the router registration.
 */
public class ConnectionAliases extends ServerEndpoint {

	public ConnectionAliases(String host, int port) {
		super(host, port);
	}
}
