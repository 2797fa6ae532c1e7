/*
 * A host and port pair that can be parsed from typed text or from the driver's address text. It
 * prints as "host:port", sorts by host then port, and is stored by XStream as a "server" element
 * with host and port attributes. equals and hashCode use both fields, so the pair can key maps and
 * sets.
 */
package unnamed;

import com.mongodb.ServerAddress;
import com.thoughtworks.xstream.XStream;

import java.util.Objects;

/**
 * A server address (host and port) of a connection. Sorted by host, then port.
 */
public class ConnectOptions implements Comparable<ConnectOptions> {

	public static final int DEFAULT_PORT = 27017;

	String host;
	int port;

	public ConnectOptions(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * "host:port", the form used for tool arguments and driver seed lists.
	 */
	public String toHostPort() {
		return host + ":" + port;
	}

	public String getSearchText() {
		return toHostPort().toLowerCase();
	}

	public ConnectOptions copy() {
		return new ConnectOptions(host, port);
	}

	/**
	 * Parses "host", "host:port" or "[ipv6]:port". A missing port gives 27017.
	 */
	public static ConnectOptions parse(String value) {
		String text = value.trim();
		int colon = text.lastIndexOf(':');
		// Only a colon after the closing bracket separates the port. "db1:27018" gives db1 and
		// 27018, "[::1]" gives "[::1]" with 27017, and "[::1]:27018" gives host "[::1]", brackets
		// kept, and 27018.
		if (colon < 0 || (text.startsWith("[") && colon < text.indexOf(']'))) {
			return new ConnectOptions(text, DEFAULT_PORT);
		}
		// A non-numeric port throws NumberFormatException, and a null value fails at trim.
		return new ConnectOptions(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1).trim()));
	}

	/** A server address as the driver writes it ("host", "host:port", "[ipv6]:port"). */
	public static ConnectOptions fromServerAddress(String address) {
		ServerAddress parsed = new ServerAddress(address);
		return new ConnectOptions(parsed.getHost(), parsed.getPort());
	}

	public static void registerAliases(XStream xstream) {
		xstream.alias("server", ConnectOptions.class);
	}

	public static void registerConverters(XStream xstream) {
		xstream.useAttributeFor(ConnectOptions.class, "host");
		xstream.useAttributeFor(ConnectOptions.class, "port");
	}

	@Override
	public int compareTo(ConnectOptions o) {
		// Host order ignores case, and String.valueOf makes a null host sort as the text "null"
		// instead of throwing.
		int c = String.valueOf(host).compareToIgnoreCase(String.valueOf(o.host));
		return c != 0 ? c : Integer.compare(port, o.port);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ConnectOptions)) {
			return false;
		}
		ConnectOptions that = (ConnectOptions) o;
		return port == that.port && Objects.equals(host, that.host);
	}

	@Override
	public int hashCode() {
		return Objects.hash(host, port);
	}

	@Override
	public String toString() {
		return toHostPort();
	}
}
