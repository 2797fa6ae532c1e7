/*
 * Wraps the shell executable as a tool that is started with SSL options, no database connection
 * and, unless a setting says otherwise, no resource file. Arguments are passed as separate name
 * and value tokens. Every version is accepted.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MongoShell extends Tool {

    public static MongoShell fromPath(String path) {
        return fromPathWithArgs(path, null);
    }

    public static MongoShell fromPathWithArgs(String path, String strVersion) {
        Tool tool = Tool.findTool(path);
        if(tool == null) {
            return new MongoShell(path, strVersion);
        }
        try {
            // A tool already registered for this path but of another type makes the cast fail,
            // which is turned into a CommandException.
            return (MongoShell) tool;
        } catch (ClassCastException e) {
            throw new CommandException(e.getMessage(), e);
        }
    }

    protected MongoShell(String path, String strVersion) {
        super(path, strVersion);
    }

    @Override
    protected boolean isVersionSupported() {
        return true;
    }

    @Override
    protected List toArgs(List options) {
        // Example: --sslCAFile with a path becomes two list entries, the name followed by the
        // path.
        return ToolArgs.flattenArgs(options);
    }

    @Override
    protected List buildOptions(ConnectionInfo connection) {

        // false keeps the client-key password off the command line; sslArgs logs a warning when
        // that password is needed.
        final List options = new ArrayList<>(ToolArgs.sslArgs(this, connection, false));

        final boolean megaShellLoadResourceFile = AppProperties.INSTANCE.isMegaShellLoadResourceFile();
        // The startup resource file is skipped with --norc unless the application setting asks for
        // it to be loaded.
        if(!megaShellLoadResourceFile) {
            // --norc
            options.add(new CommandArgument("--norc"));
        }

        // --nodb
        options.add(new CommandArgument("--nodb"));

        return options;
    }
}
