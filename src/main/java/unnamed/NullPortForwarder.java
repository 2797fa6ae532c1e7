/*
 * Placeholder forwarder that is never active and does nothing on close. Asking it for either
 * address throws IllegalStateException. SshSessionManager exposes it as NULL_FORWARDER.
 */
package unnamed;

import java.net.InetSocketAddress;

final class NullPortForwarder implements PortForwarder {
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        throw new IllegalStateException(this.toString());
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        throw new IllegalStateException(this.toString());
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "NULL_PORT_FORWARDER";
    }
}
