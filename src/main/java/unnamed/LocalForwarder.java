/*
 * Runs one SSH local port forward. The constructor binds a server socket on an ephemeral local
 * port, builds an sshj LocalPortForwarder over it to the target host and port, and starts a daemon
 * thread that loops on listen. SshSessionManager registers the instance in the session's
 * forwarders map and hands it out through ForwarderHandle objects that maintain refCount. close
 * removes it from that map, clears the open flag, interrupts the thread and closes the socket,
 * which ends the listen loop.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;

import org.pmw.tinylog.Logger;

public class LocalForwarder implements PortForwarder {
    protected final NamedDaemonThread listenerThread;
    protected final LocalPortForwarder.Parameters forwarderParams;
    protected final ServerSocket serverSocket;
    protected LocalPortForwarder forwarder;
    protected final InetSocketAddress localAddress, remoteAddress;
    protected volatile boolean open;
    /**
     * Number of live handles; it is changed only by ForwarderHandle while that class holds this
     * object's monitor.
     */
    int refCount;
    final SshSessionManager session;

//-- Constructor

    /**
     * Create a tunnel through SSH to the remoteHost:Port
     *
     * @param session The SSH session, already opened
     * @param targetHost the target host
     * @param targetPort the target port
     */
    LocalForwarder(final SshSessionManager session, String targetHost, int targetPort) throws IOException {
        this.session = session;
        open = true;
        refCount = 0;

        final String localHost = "localhost";

        // Port 0 lets the operating system pick a free port, which is read back for the forwarder
        // parameters and the local address.
        serverSocket = new ServerSocket(0);
        serverSocket.setReuseAddress(true);
        int localPort = serverSocket.getLocalPort();

        forwarderParams = new LocalPortForwarder.Parameters(localHost, localPort, targetHost, targetPort);
        forwarder = session.client.newLocalPortForwarder(forwarderParams, serverSocket);
        localAddress = new InetSocketAddress(localHost, serverSocket.getLocalPort());
        remoteAddress = new InetSocketAddress(forwarderParams.getRemoteHost(), forwarderParams.getRemotePort());
        // The thread name comes from toString, which reads session.client, so session must already
        // be assigned at this point.
        listenerThread = new NamedDaemonThread(this::listen, this.toString());
        listenerThread.start();
        Logger.info("Started {0}", this);
    }


//--- Protected

    protected void listen() {
        // open is volatile, so a false value written by close on another thread is seen here.
        while (open) {
            try {
                forwarder.listen();
            } catch (IOException e) {
                // A channel that failed to open ends listen; the tunnel stops only once the SSH session is gone.
                Logger.debug(e, "on LocalPortForwarder.listen()");
                // While the SSH session is open the loop calls listen again; once the session is
                // closed the loop exits and the socket is closed below.
                if (!session.isOpen()) {
                    break;
                }
            }
        }
        try {
            if (!serverSocket.isClosed()) serverSocket.close();
        } catch (IOException e) {
            Logger.debug(e, "on ServerSocket.close()");
        }
        Logger.info("Stopped listening {0}", this);
    }

    @Override
    public void close() {
        // The open check and the flag change happen under the session's forwarders-map lock, so a
        // second close finds open false and does nothing.
        synchronized (session.forwarders) {
            if (open) {
                Logger.info("Closing port forwarder to {0}", this);
                session.forwarders.remove(getRemoteAddress());
                open = false;
                listenerThread.interrupt();
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    // Propagated undeclared to the caller
                    throw sneakyThrow(e);
                }
            }
        }
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        return localAddress;
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public boolean isActive() {
        // Becomes false once close has run or once the listener thread has ended, for example
        // after the SSH session dropped.
        return listenerThread.isAlive() && open;
    }

    @Override
    public String toString() {
        return String.format("%s[%s]-[%s]", getClass().getSimpleName(), session.client.getRemoteAddress(), getRemoteAddress());
    }

    /**
     * Synchronized on this forwarder so the refCount increment in the handle constructor cannot
     * interleave with ForwarderHandle.close.
     */
    public synchronized PortForwarder acquireHandle() {
        return new ForwarderHandle(this);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
