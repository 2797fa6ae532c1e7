/*
 * Contract for tunnel endpoints. The default host and port getters are derived from the two
 * address methods, so they throw whenever an implementation's address methods do.
 */
package unnamed;

import java.net.InetSocketAddress;

/**
 * Wraps data about local port forward
 */
public interface PortForwarder {
    default String getRemoteHost() {
        return getRemoteAddress().getHostName();
    }

    default int getRemotePort() {
        return getRemoteAddress().getPort();
    }

    default int getLocalPort() {
        return getLocalAddress().getPort();
    }

    boolean isActive();

    InetSocketAddress getLocalAddress();

    InetSocketAddress getRemoteAddress();

    void close();
}
