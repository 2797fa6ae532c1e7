/*
 * Reference-counted handle onto a shared LocalForwarder. Each construction increments the
 * forwarder's refCount. The first close of a handle, whether called directly or from finalize,
 * decrements the count and closes the forwarder once the count reaches zero. Address queries and
 * toString delegate to the forwarder, while isActive also requires this handle to be open.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.pmw.tinylog.Logger;

/**
 * Handle of a LocalForwarder
 */
public class ForwarderHandle implements PortForwarder {
    final LocalForwarder forwarder;
    private boolean handleOpen;


    public ForwarderHandle(final LocalForwarder forwarder) {
        this.forwarder = forwarder;
        handleOpen = true;
        // The increment is not synchronized here; LocalForwarder.acquireHandle calls this
        // constructor while holding the forwarder's monitor, the same lock close takes.
        forwarder.refCount ++;
    }

    @Override
    public void close() {
        // Guarded so that close() and finalize() decrement the count only once
        synchronized(forwarder) {
            if (handleOpen) {
                handleOpen = false;
                forwarder.refCount--;
                Logger.debug("{0} instances of {1} are still required",  forwarder.refCount, forwarder);
                // With two handles, the first close leaves the count at 1 and the second leaves it
                // at 0, so only the second closes the forwarder; that close runs with the lock
                // still held.
                if (forwarder.refCount <= 0) {
                    try {
                        forwarder.close();
                    } catch (Exception e) {
                        // close() may throw an undeclared IOException
                        if (!(e instanceof IOException)) {
                            throw e;
                        }
                        Logger.info(e);
                    }
                }
            }
        }
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        return forwarder.getLocalAddress();
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return forwarder.getRemoteAddress();
    }

    @Override
    public boolean isActive() {
        return handleOpen && forwarder.isActive();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public String toString() {
        return forwarder.toString();
    }

}
