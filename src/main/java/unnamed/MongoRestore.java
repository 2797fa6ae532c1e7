/*
 * Runs the mongorestore executable. Instances come from fromPath, fromPathWithArgs or bundled,
 * which reuse a Tool already registered for the same path. buildOptions adds SSL and
 * authentication arguments from the connection, and toArgs joins each option with "=". restore
 * appends the unit's source path and then calls execute.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The mongorestore executable: the counterpart of MongoDump, with the same connection options
 * (one name=value token each). Each import WorkUnit is one run.
 */
public class MongoRestore extends TunnelableTool {

    public static final ToolVersion MINIMUM_VERSION = MongoDump.MINIMUM_VERSION;

    /**
     * Same rule as MongoDump: major, then minor, then patch, at least 3.0.0.
     */
    @Override
    protected boolean isVersionSupported() {
        // Compares field by field and returns at the first difference. Example: for a minimum of
        // 3.2.1, 4.0.0 passes at the first check and 3.1.9 fails at the second; 3.2.1 passes at
        // the third because equal is allowed.
        if (MINIMUM_VERSION.first != version.first) return MINIMUM_VERSION.first < version.first;
        if (MINIMUM_VERSION.second != version.second) return MINIMUM_VERSION.second < version.second;
        return MINIMUM_VERSION.third <= version.third;
    }

    public static MongoRestore fromPath(String path) {
        return fromPathWithArgs(path, null);
    }

    /**
     * Reuses a tool already registered for the path, as MongoDump does.
     */
    public static MongoRestore fromPathWithArgs(String path, String strVersion) {
        Tool tool = Tool.findTool(path);
        if (tool == null) {
            return new MongoRestore(path, strVersion);
        }
        try {
            // A tool registered for the path with a different type makes the cast fail, and the
            // failure is rethrown as a CommandException.
            return (MongoRestore) tool;
        } catch (ClassCastException e) {
            throw new CommandException(e.getMessage(), e);
        }
    }

    public static MongoRestore bundled() {
        // Only a bundled executable passes its known version string; any other source passes a
        // null version.
        switch (MongoTool.MONGORESTORE.getSource()) {
            case BUNDLED:
                return MongoRestore.fromPathWithArgs(MongoTool.MONGORESTORE.get(), MongoTool.MONGORESTORE.getVersion());
            default:
                return MongoRestore.fromPath(MongoTool.MONGORESTORE.get());
        }
    }

    protected MongoRestore(String path, String strVersion) {
        super(path, strVersion);
    }

    @Override
    protected List buildOptions(final ConnectionInfo connection) {
        final List options = new ArrayList();
        options.addAll(ToolArgs.sslArgs(this, connection, true));
        options.addAll(ToolArgs.authArgs(this, connection, true));
        return options;
    }

    /**
     * A WorkUnit's folder goes last as the bare path argument; --archive carries its own file.
     */
    public ExecutionResult restore(ConnectionInfo connection, WorkUnit unit) {
        // Copies the unit's arguments into a new list, so appending the path leaves the unit
        // itself unchanged.
        List args = new ArrayList(unit);
        // The path is added only for a FileBsonSource and only when no --archive option is
        // present; any other source adds no path.
        if (!unit.hasOption("--archive") && unit.getPath() instanceof FileBsonSource) {
            args.add(new CommandArgument(((FileBsonSource) unit.getPath()).getPath().toString()));
        }
        return execute(connection, args);
    }

    @Override
    protected List toArgs(List options) {
        // Hands the options to ToolArgs.toKeyValueArgs with "=" as the separator between name and
        // value.
        return ToolArgs.toKeyValueArgs(options, "=");
    }
}
