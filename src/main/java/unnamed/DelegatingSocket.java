/*
 * Forwards connect, bind, address, stream, option, close and state calls to the wrapped socket, so
 * every answer comes from the delegate. Code that holds the wrapper reads and writes through the
 * delegate's streams and sees its settings. A subclass overrides single methods to add work around
 * the forwarded call, and toString names both the subclass and the delegate.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

/**
 * A socket that hands every call to another socket, so a subclass can change only what it needs
 * (where it connects, what happens on close).
 */
class DelegatingSocket extends Socket {

	/**
	 * Protected so that subclasses can reach the real socket directly; it is set once, and every
	 * forwarded call goes to it.
	 */
	protected final Socket delegate;

	DelegatingSocket(Socket delegate) {
		// The implicit super() makes an unconnected base Socket; connect and bind below act on
		// delegate, so the base socket itself stays unconnected.
		this.delegate = delegate;
	}

	@Override
	public void connect(SocketAddress endpoint) throws IOException {
		// Connect errors come straight from the delegate, and afterwards isConnected reports the
		// delegate's state.
		delegate.connect(endpoint);
	}

	@Override
	public void connect(SocketAddress endpoint, int timeout) throws IOException {
		delegate.connect(endpoint, timeout);
	}

	@Override
	public void bind(SocketAddress bindpoint) throws IOException {
		delegate.bind(bindpoint);
	}

	@Override
	public InetAddress getInetAddress() {
		return delegate.getInetAddress();
	}

	@Override
	public InetAddress getLocalAddress() {
		return delegate.getLocalAddress();
	}

	@Override
	public int getPort() {
		return delegate.getPort();
	}

	@Override
	public int getLocalPort() {
		return delegate.getLocalPort();
	}

	@Override
	public SocketAddress getRemoteSocketAddress() {
		return delegate.getRemoteSocketAddress();
	}

	@Override
	public SocketAddress getLocalSocketAddress() {
		return delegate.getLocalSocketAddress();
	}

	@Override
	public SocketChannel getChannel() {
		// Returns the delegate's channel, which is null for a socket not created from a
		// SocketChannel.
		return delegate.getChannel();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Reads and writes use the delegate's streams directly; no bytes pass through this class.
		return delegate.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return delegate.getOutputStream();
	}

	@Override
	public void setTcpNoDelay(boolean on) throws SocketException {
		delegate.setTcpNoDelay(on);
	}

	@Override
	public boolean getTcpNoDelay() throws SocketException {
		return delegate.getTcpNoDelay();
	}

	@Override
	public void setSoLinger(boolean on, int linger) throws SocketException {
		delegate.setSoLinger(on, linger);
	}

	@Override
	public int getSoLinger() throws SocketException {
		return delegate.getSoLinger();
	}

	@Override
	public void sendUrgentData(int data) throws IOException {
		delegate.sendUrgentData(data);
	}

	@Override
	public void setOOBInline(boolean on) throws SocketException {
		delegate.setOOBInline(on);
	}

	@Override
	public boolean getOOBInline() throws SocketException {
		return delegate.getOOBInline();
	}

	@Override
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		// The synchronized methods lock this wrapper, not the delegate, so callers that use the
		// delegate directly are not held off by that lock.
		delegate.setSoTimeout(timeout);
	}

	@Override
	public synchronized int getSoTimeout() throws SocketException {
		return delegate.getSoTimeout();
	}

	@Override
	public synchronized void setSendBufferSize(int size) throws SocketException {
		delegate.setSendBufferSize(size);
	}

	@Override
	public synchronized int getSendBufferSize() throws SocketException {
		return delegate.getSendBufferSize();
	}

	@Override
	public synchronized void setReceiveBufferSize(int size) throws SocketException {
		delegate.setReceiveBufferSize(size);
	}

	@Override
	public synchronized int getReceiveBufferSize() throws SocketException {
		return delegate.getReceiveBufferSize();
	}

	@Override
	public void setKeepAlive(boolean on) throws SocketException {
		delegate.setKeepAlive(on);
	}

	@Override
	public boolean getKeepAlive() throws SocketException {
		return delegate.getKeepAlive();
	}

	@Override
	public void setTrafficClass(int tc) throws SocketException {
		delegate.setTrafficClass(tc);
	}

	@Override
	public int getTrafficClass() throws SocketException {
		return delegate.getTrafficClass();
	}

	@Override
	public void setReuseAddress(boolean on) throws SocketException {
		delegate.setReuseAddress(on);
	}

	@Override
	public boolean getReuseAddress() throws SocketException {
		return delegate.getReuseAddress();
	}

	@Override
	public synchronized void close() throws IOException {
		// Only the delegate is closed; a subclass that needs more done on close overrides this and
		// calls super.
		delegate.close();
	}

	@Override
	public void shutdownInput() throws IOException {
		delegate.shutdownInput();
	}

	@Override
	public void shutdownOutput() throws IOException {
		delegate.shutdownOutput();
	}

	@Override
	public boolean isConnected() {
		return delegate.isConnected();
	}

	@Override
	public boolean isBound() {
		return delegate.isBound();
	}

	@Override
	public boolean isClosed() {
		return delegate.isClosed();
	}

	@Override
	public boolean isInputShutdown() {
		return delegate.isInputShutdown();
	}

	@Override
	public boolean isOutputShutdown() {
		return delegate.isOutputShutdown();
	}

	@Override
	public String toString() {
		// For example, a subclass named Foo prints as "Foo[" followed by the delegate's own text
		// and "]".
		return getClass().getSimpleName() + "[" + delegate + "]";
	}
}
