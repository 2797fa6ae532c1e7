/*
 * Entry point for managing server-side JavaScript functions in a database's system.js collection.
 * Each execute method wraps the caller's consumers in a callback object, builds one of the task
 * classes with this store as its owner, and submits the task to BackgroundTaskRunner. The task and
 * the runner share the same callback instance, and the task puts its result there. The tasks call
 * back into getCollection2 to reach the collection, and SaveFunctionTask also calls
 * validateFunction. executeNamed reads one function, executeForEach several, executeThen removes
 * some, executeWithCallback lists names, executeAsync checks existence, executeWithSupplier saves
 * and executeWithSupplierAsync moves a function to a new name.
 */
package unnamed;

import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.antlr.v4.runtime.tree.ParseTreeWalker;

import unnamed.JsParser.ExpressionContext;
import unnamed.JsParser.FunctionExpressionContext;

/**
 * A helper class for the server side functions of a database,
 * stored in the system.js collection.
 */
public class JsFunctionStore implements ExecutionHandler{

    /**
     * Field holding the saved code.
     */
    protected static final String VALUE_FIELD = "value";

    /**
     * Maximum number of syntax error lines reported.
     */
    public static final int MAX_ERROR_LINES = 3;

    /**
     * Returns an empty list when the source parses as a function expression with no syntax errors.
     * Otherwise the first message is the generic heading, followed by any detail. Example: a
     * source whose parsed expression is not a function expression gives ["Invalid javascript
     * code", "Not a valid function expression..."].
     */
    protected List<String> validateFunction(final String source) {
        List<String> errors = new ArrayList<>();
        final ParseResult parse = new ShellParser(source).parse();
        final ExpressionContext tree = parse.getExpression();
        if (!(tree instanceof FunctionExpressionContext)) {
            errors.add("Not a valid function expression. e.g. function (x, y) { return x+y; }");
        } else {
            // Holds line numbers as strings, filled by the collector. The collector stops at
            // MAX_ERROR_LINES distinct lines, and several errors on one line count once.
            final Set<String> lines = new HashSet<>();
            SyntaxErrorCollector errorCollector = new SyntaxErrorCollector(this, lines);
            ParseTreeWalker.DEFAULT.walk(errorCollector, tree);
            if (!lines.isEmpty()) {
                final int limit = Math.min(MAX_ERROR_LINES, lines.size());
                // The limit never cuts anything, because the collector already caps the set at
                // three. The sort is on strings, so the lines {"3", "12"} are reported as "12, 3".
                // The trailing "..." is added whenever three lines were collected.
                final List<String> reportedLines = new ArrayList<>(lines).subList(0, limit);
                Collections.sort(reportedLines);
                errors.add("Errors detected at line(s): " + String.join(", ", reportedLines) + (reportedLines.size() >= MAX_ERROR_LINES ? "..." : ""));
            }
        }

        // The parser's own error count can mark the source invalid even when the walk found no
        // error nodes; in that case the list holds only the heading. The heading is inserted at
        // index 0 so that it always comes first.
        if (parse.getNumberOfSyntaxErrors() > 0 || !errors.isEmpty()) {
            errors.add(0, "Invalid javascript code");
        }
        return errors;
    }

    /**
     * Casts the connection's client to the legacy MongoClient, and names the collection through
     * getTitle so that the two always match.
     */
    protected DBCollection getCollection2(DatabaseConnection client, String db) {
        return ((MongoClient) client.getClient()).getDB(db).getCollection(getTitle());
    }

    @Override
    public String getTitle() {
        return "system.js";
    }

    @Override
    public void executeNamed(DatabaseConnection connection, String database, String param1, Consumer param2, Consumer param3) {
        final ResultCallback callback = new ResultCallback(param2, param3);
        // The callback goes both to the task, which sets the looked-up source on it, and to the
        // runner.
        BackgroundTaskRunner.submit(new GetFunctionTask(this, connection, database, param1, callback), null, callback);


    }

    @Override
    public void executeForEach(DatabaseConnection connection, String db, List functionNames, Consumer param2, Consumer param3) {
        final ResultCallback callback = new ResultCallback(param2, param3);
        // functionNames is used unchanged in an $in query.
        BackgroundTaskRunner.submit(new GetFunctionsTask(this, connection, db, functionNames, callback), null, callback);
    }

    @Override
    public void executeThen(DatabaseConnection connection, String database, List param1, Runnable param2, Consumer param3) {
        final CompletionCallback callback = new CompletionCallback( param2, param3);
        // param1 is the list of names to remove; the task reports the number of documents deleted
        // to the CompletionCallback.
        BackgroundTaskRunner.submit(new RemoveFunctionsTask(this, connection, database, param1, callback), null, callback);

    }

    @Override
    public void executeWithCallback(DatabaseConnection connection, String database, BiConsumer param1, Consumer param2) {
        final BiResultCallback callback = new BiResultCallback(param1, param2);
        // The BiResultCallback receives both the sorted name list and a timestamp from the task.
        BackgroundTaskRunner.submit(new ListFunctionNamesTask(this, connection, database, callback), null, callback);
    }

    @Override
    public void executeAsync(DatabaseConnection connection, String database, String param1, Consumer param2, Consumer param3) {
        final ResultCallback callback = new ResultCallback(param2, param3);
        BackgroundTaskRunner.submit(new HasFunctionTask(this, connection, database, param1, callback), null, callback);
    }

    @Override
    public void executeWithSupplier(final DatabaseConnection connection, final String database, final String functionName, final String body, final Supplier overwritePrompt, Consumer param4, Consumer param5) {
        final ResultCallback callback = new ResultCallback(param4, param5);
        BackgroundTaskRunner.submit(new SaveFunctionTask(this, functionName, body, connection, database, overwritePrompt, callback), null, callback);
    }


    @Override
    public void executeWithSupplierAsync(final DatabaseConnection connection, final String database, final String param1, final String param2, final Supplier param3, Consumer param4, Consumer param5) {
        final ResultCallback callback = new ResultCallback(param4, param5);
        // param1 is the source name, param2 the new name and param3 the optional overwrite prompt.
        BackgroundTaskRunner.submit(new CopyFunctionTask(this, connection, database, param1, param2, param3, callback), null, callback);
    }


}
