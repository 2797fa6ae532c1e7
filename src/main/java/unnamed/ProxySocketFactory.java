/*
 * Creates sockets that reach their target through an SSH tunnel for one ConnectionInfo. Each raw
 * socket comes from the delegate factory and is wrapped in SshTunnelSocket, whose connect opens
 * the tunnel. Every overload funnels through createSocket(), so each socket it returns is wrapped.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class ProxySocketFactory extends SocketFactory {

	/**
	 * The platform default factory is used unless setDelegate replaces it; a replacement affects
	 * only sockets created afterwards.
	 */
	private SocketFactory delegate = SocketFactory.getDefault();
	final ConnectionInfo connection;

	public ProxySocketFactory(ConnectionInfo connection) {
		this.connection = connection;
	}

	public void setDelegate(SocketFactory delegate) {
		this.delegate = delegate;
	}

	/**
	 * Override point for supplying a different wrapper around each raw socket.
	 */
	protected Socket wrapSocket(Socket delegate) {
		return new SshTunnelSocket(this, delegate);
	}

	@Override
	public Socket createSocket() throws IOException {
		return wrapSocket(delegate.createSocket());
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		Socket s = createSocket();
		s.connect(new InetSocketAddress(host, port));
		return s;
	}

	/**
	 * Binds to the local address before connecting, since a connected socket can no longer be
	 * bound.
	 */
	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		Socket s = createSocket();
		s.bind(new InetSocketAddress(localHost, localPort));
		s.connect(new InetSocketAddress(host, port));
		return s;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket s = createSocket();
		s.connect(new InetSocketAddress(host, port));
		return s;
	}

	@Override
	public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
		// Converts the address to its IP text so the String overload can bind and connect.
		return createSocket(host.getHostAddress(), port, localHost, localPort);
	}

}
