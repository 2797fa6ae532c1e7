/*
 * Wraps the dump executable as a tool that gets host arguments from TunnelableTool and adds its
 * own SSL and authentication options. The options are passed as name=value strings. fromPath and
 * bundled reuse a tool already registered for a path, or create one, and the constructor rejects
 * major versions below 3. parseOutputLine sorts each line of the tool's output into
 * DumpOutputListener callbacks by testing it against a fixed sequence of patterns.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

public class MongoDump extends TunnelableTool {

    /**
     * The comparison in isVersionSupported treats this version as supported, not just versions
     * above it.
     */
    public static final ToolVersion MINIMUM_VERSION = new ToolVersion(3, 0, 0);

    @Override
    protected boolean isVersionSupported() {
        // Compares the version parts from most to least significant, and the first part that
        // differs decides. Example: 3.0.0 reaches the final return and is supported, 2.9.9 fails
        // at the first part, and 3.2.1 passes at the second part.
        if(MongoDump.MINIMUM_VERSION.first < version.first) return true;
        if(MongoDump.MINIMUM_VERSION.first > version.first) return false;
        if(MongoDump.MINIMUM_VERSION.second < version.second) return true;
        if(MongoDump.MINIMUM_VERSION.second > version.second) return false;
        if(MongoDump.MINIMUM_VERSION.third < version.third) return true;
        if(MongoDump.MINIMUM_VERSION.third > version.third) return false;
        return  true;
    }

    public static MongoDump fromPath(String path) {
        return fromPathWithArgs(path, null);
    }

    public static MongoDump fromPathWithArgs(String path, String strVersion) {
        Tool tool = Tool.findTool(path);
        if(tool == null) {
            return new MongoDump(path, strVersion);
        }
        try {
            // A tool already registered for this path but of another type makes the cast fail,
            // which is turned into a CommandException.
            return (MongoDump) tool;
        } catch (ClassCastException e) {
            throw new CommandException(e.getMessage(), e);
        }
    }

    public static MongoDump bundled() {
        // Only a bundled executable has its version passed in from MongoTool; in every other case
        // the version argument is null.
        switch(MongoTool.MONGODUMP.getSource()) {
            case BUNDLED:
                return MongoDump.fromPathWithArgs(
                    MongoTool.MONGODUMP.get(), MongoTool.MONGODUMP.getVersion());
            default:
                return MongoDump.fromPath(MongoTool.MONGODUMP.get());
        }
    }

    protected MongoDump(String path, String strVersion) {
        super(path, strVersion);
        int major = version.first;
        if(major < 3) {
            throw new CommandException("mongodump executable version is not supported: " + version.first);
        }
        // A property flag set on every instance this constructor creates.
        properties.put("isLocalExcludedFromFullExport", Boolean.TRUE);
    }

    @Override
    protected List buildOptions(final ConnectionInfo connection) {

        final List options = new ArrayList();
        // true lets the SSL client-key password and the login password be passed on the command
        // line; the host arguments come from TunnelableTool.execute.
        options.addAll(ToolArgs.sslArgs(this, connection, true));

        // auth args
        options.addAll(ToolArgs.authArgs(this, connection, true));

        return options;
    }

    @Override
    protected List toArgs(List options) {
        // Example: a --port option with argument 27017 becomes the single string --port=27017,
        // while a flag stays as its bare name.
        return ToolArgs.toKeyValueArgs(options, "=");
    }


    public static void parseOutputLine(String line, DumpOutputListener listener) {
        Logger.debug("Parsing line = |{0}|", line);
        // Null and empty lines reach no callback.
        if (Strings.isNullOrEmpty(line)) {
            return;
        }

        // specific patterns
        Matcher mProgress = OutputPatterns.PROGRESS.matcher(line);
        // The patterns are tried in a fixed order, and the first match that is handled ends
        // parsing. A progress line whose numbers do not parse is logged and then tested against
        // the later patterns.
        if (mProgress.find()) {
            try {
                listener.onProgress(
                        mProgress.group("db"),
                        mProgress.group("collection"),
                        Long.parseLong(mProgress.group("done")),
                        Long.parseLong(mProgress.group("total")));
                return;
            } catch (NumberFormatException ex) {
                Logger.warn(ex);
            }
        }

        Matcher mError = OutputPatterns.ERROR.matcher(line);
        if (mError.find()) {
            listener.fail(mError.group("error"));
            return;
        }

        Matcher mUnexpectedError = OutputPatterns.UNEXPECTED.matcher(line);
        if (mUnexpectedError.find()) {
            listener.fail("Unexpected error");
            return;
        }

        Matcher mDatabase = OutputPatterns.DATABASE.matcher(line);
        if (mDatabase.find()) {
            listener.onDatabase(mDatabase.group("db"));
            return;
        }

        Matcher mCount = OutputPatterns.COUNT.matcher(line);
        if (mCount.find()) {
            try {
                listener.onCollectionCount(mCount.group("db"), mCount.group("collection"), Long.parseLong(mCount.group("numOfDocs")));
                return;
            } catch (NumberFormatException ex) {
                Logger.warn(ex);
            }
        }

        Matcher mMessageCount = OutputPatterns.MESSAGE_COUNT.matcher(line);
        if (mMessageCount.find()) {
            try {
                listener.onCollectionMessage(mMessageCount.group("db"), mMessageCount.group("collection"), mMessageCount.group("message"), Long.parseLong(mMessageCount.group("numOfDocs")));
                return;
            } catch (NumberFormatException ex) {
                Logger.warn(ex);
            }
        }

        // The three message patterns are tried in the listed order, with the third pattern before
        // the second.
        for (Pattern pattern : Arrays.asList(OutputPatterns.MESSAGE_1, OutputPatterns.MESSAGE_3, OutputPatterns.MESSAGE_2)) {
            Matcher mMessage = pattern.matcher(line);
            if (mMessage.find()) {
                listener.onMessage(mMessage.group("db"), mMessage.group("collection"), mMessage.group("message"));
                return;
            }
        }

        // generic pattern
        listener.onOtherLine(line);
    }

}
