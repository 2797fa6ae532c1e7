package unnamed;

import java.util.concurrent.ThreadFactory;

public class NamedDaemonThread extends Thread {

    public static final String NAME_PREFIX = "Acme::";

    /**
     * An alternative to {@link Thread#Thread(Runnable, String)} that automatically sets the daemon property to {@code true}.
     */
    public NamedDaemonThread(Runnable target, String name) {
        super(target);
        // Every name starts with NAME_PREFIX, so "worker" becomes NAME_PREFIX + "worker".
        this.setName(NamedDaemonThread.NAME_PREFIX + name);
        // Daemon threads do not keep the JVM alive. This must run before start(), which the
        // constructor guarantees.
        this.setDaemon(true);
    }

    public static ThreadFactory threadFactory(String suffix) {
        return new NamedThreadFactory(suffix);
    }

}
