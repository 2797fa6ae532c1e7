/*
 * Callback-based access to a database's stored functions. Each method takes the connection, the
 * database and a success callback plus an error callback that receives a message. The save and
 * rename calls take an overwrite prompt that decides whether an existing function may be replaced.
 */
package unnamed;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Reads and writes the stored functions of a database in the background. Each call reports its
 * result, or the message of its failure, on the UI thread.
 */
public interface ExecutionHandler {

    /** The collection the functions are kept in. */
    String getTitle();

    /** Loads one function's source (a String). */
    void executeNamed(DatabaseConnection connection, String database, String functionName, Consumer<String> onSource, Consumer<String> onError);

    /** Loads several functions: a Map of name to source. */
    void executeForEach(DatabaseConnection connection, String database, List functionNames, Consumer<Map> onSources, Consumer<String> onError);

    /** Removes the named functions. */
    void executeThen(DatabaseConnection connection, String database, List functionNames, Runnable onDone, Consumer<String> onError);

    /** Lists the function names, sorted, with the time they were read. */
    void executeWithCallback(DatabaseConnection connection, String database, BiConsumer<List, Date> onList, Consumer<String> onError);

    /** Tells whether a function of that name exists (a Boolean). */
    void executeAsync(DatabaseConnection connection, String database, String functionName, Consumer<Boolean> onExists, Consumer<String> onError);

    /** Saves a function; with an overwrite prompt, an existing one is replaced only if it agrees. */
    void executeWithSupplier(DatabaseConnection connection, String database, String functionName, String body, Supplier overwritePrompt, Consumer<Boolean> onSaved, Consumer<String> onError);

    /** Renames a function; an existing target is replaced only if the overwrite prompt agrees. */
    void executeWithSupplierAsync(DatabaseConnection connection, String database, String oldName, String newName, Supplier overwritePrompt, Consumer<Boolean> onRenamed, Consumer<String> onError);

    /** Removes one function. */
    default void executeSingle(DatabaseConnection connection, String database, String functionName, Runnable onDone, Consumer<String> onError) {
        // Wraps the name in a one-element list, so single removal follows exactly the same path as
        // removing several functions.
        executeThen(connection, database, Collections.singletonList(functionName), onDone, onError);
    }
}
