/*
 * Bundles a script, the raw flag and a callback, tagged with a random UUID made at construction so
 * each command has its own id. deliver passes each result to the callback and ignores its Void
 * return.
 */
package unnamed;

import java.util.UUID;
import java.util.function.Function;

/** A script handed to the shell session; each of its results goes to the callback. */
public class ShellCommand {

    private final UUID id = UUID.randomUUID();
    private final String source;
    private final boolean raw;
    private final Function<ShellResult, Void> callback;

    /** With raw, the script goes to the shell as it is and its output is shown as it came. */
    public ShellCommand(String source, boolean raw, Function<ShellResult, Void> callback) {
        this.source = source;
        this.raw = raw;
        this.callback = callback;
    }

    public UUID getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public boolean isRaw() {
        return raw;
    }

    /**
     * Package-private, so only this package hands results on. The callback runs on the calling
     * thread.
     */
    void deliver(ShellResult result) {
        callback.apply(result);
    }
}
