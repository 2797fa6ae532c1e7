/*
 * Socket wrapper that routes connections through SSH. On connect it opens a port forward, via
 * SshSessionManager, to the requested host and port, then connects the wrapped socket to the
 * tunnel's local address. The tunnel is closed on close, when either stream cannot be obtained,
 * and on finalization, so its lifetime follows the socket's.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import lombok.SneakyThrows;
import org.pmw.tinylog.Logger;

class SshTunnelSocket extends DelegatingSocket {

	/**
	 * Starts as NULL_FORWARDER, so close, the stream getters and finalize can call tunnel.close()
	 * before any connect without null checks.
	 */
	private PortForwarder tunnel = SshSessionManager.NULL_FORWARDER;
	final ProxySocketFactory factory;

	public SshTunnelSocket(ProxySocketFactory factory, Socket delegate) {
		super(delegate);
		this.factory = factory;
	}

	/**
	 * Any earlier tunnel is closed before a new one opens, so reconnecting does not keep an old
	 * forward. An endpoint that is not an InetSocketAddress fails the cast and becomes an
	 * IOException. SneakyThrows lets those IOExceptions escape without a throws clause.
	 */
	@Override
	@SneakyThrows
	public void connect(SocketAddress endpoint, int timeout) {
		try {
			tunnel.close();
			InetSocketAddress tcpEndpoint = (InetSocketAddress) endpoint;
			tunnel = SshSessionManager.openPortForward(factory.connection, tcpEndpoint.getHostName(), tcpEndpoint.getPort());
			Logger.debug("Socket connecting through " + tunnel);
			super.connect(tunnel.getLocalAddress(), timeout);
		} catch (SshException w) {
			Logger.warn(w);
			tunnel.close();
			throw new IOException("Failed to create SSH tunnel: " + w.getMessage(), w);
		} catch (ClassCastException e) {
			Logger.error(e);
			throw new IOException("Unsupported connection type: " + e.getMessage(), e);
		}
	}

	/**
	 * The tunnel is closed first, and the finally block makes sure the wrapped socket is closed
	 * even if closing the tunnel throws.
	 */
	@Override
	public synchronized void close() throws IOException {
		try {
			tunnel.close();
		} finally {
			super.close();
		}
	}

	/**
	 * A failure to get the stream also closes the tunnel before the original IOException is
	 * rethrown.
	 */
	@Override
	@SneakyThrows
	public InputStream getInputStream() {
		try {
			return super.getInputStream();
		} catch (IOException e) {
			Logger.error(e);
			tunnel.close();
			throw e;
		}
	}

	@Override
	@SneakyThrows
	public OutputStream getOutputStream() {
		try {
			return super.getOutputStream();
		} catch (IOException e) {
			Logger.error(e);
			tunnel.close();
			throw e;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			tunnel.close();
		} finally {
			super.finalize();
		}
	}

}
