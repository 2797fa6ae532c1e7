package unnamed;

import java.util.concurrent.ThreadFactory;

final class NamedThreadFactory implements ThreadFactory {

    /**
     * A prefix to include in the thread names.
     */
    final String prefix;

    /**
     * The current sequence number for the thread's name.
     */
    private int count;

    /**
     * Create a new factory with prefix
     */
    NamedThreadFactory(String prefix) {
        this.prefix = prefix;
        this.count = 0;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Names run prefix + " _" + 0, 1, 2… For example "pool _0" and then "pool _1", each with
        // NAME_PREFIX added in front.
        return new NamedDaemonThread(r, this.prefix + " _" + this.count++);
    }

}
