/*
 * A tool base class that puts host arguments, routed through SSH tunnels when the connection uses
 * them, in front of the caller's arguments before running the executable. It makes sure the
 * tunnels are closed either when the execution result runs its cleanup or straight away if
 * starting the tool fails.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.math3.util.Pair;

public abstract class TunnelableTool extends Tool {


    protected TunnelableTool(String path, String strVersion) {
        super(path, strVersion);
    }

    @Override
    public ExecutionResult execute(ConnectionInfo connection, List args) {
        final List newArgs = new ArrayList(args.size() + 2);
        // false passes every configured server, so the tool can be given a comma-separated host
        // list.
        final Pair pair = ToolArgs.hostArgs(this, connection, false);
        newArgs.addAll((Collection) pair.getSecond());
        newArgs.addAll(args);
        boolean showMsg = false;
        try {
            ExecutionResult res = super.execute(connection, newArgs);
            res.addCleanup((Runnable) pair.getFirst());
            // Set only once the cleanup is attached to the result; if execute throws, the finally
            // block closes the tunnels itself instead.
            showMsg = true;
            return res;
        } finally {
            if (!showMsg) {
                ((Runnable) pair.getFirst()).run();
            }
        }
    }
}
