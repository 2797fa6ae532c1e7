package unnamed;

/**
 * Pairs a host string with an integer port number.
 */
public class HostPort {

	private String host;
	private int port;

}
