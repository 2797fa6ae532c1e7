/*
 * Builds the completion scope for the shell's current settings. getMemberMap copies
 * MongoShellCompletion.databaseMembers, adds one "collection" member for each collection of the
 * current database, and files the list under "root.db", the only key it fills.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * The names the shell knows at a moment: the database object's members, its methods and the
 * collections of the database it uses.
 */
public class ShellEnvironment {

    private final ShellSettings settings;

    public ShellEnvironment(ShellSettings settings) {
        this.settings = settings;
    }

    ShellSettings getSettings() {
        return settings;
    }

    /** Members by where they are reached, e.g. "root.db" to the methods and collections; a new map each call. */
    public Map<String, List<ShellMember>> getMemberMap() {
        Map<String, List<ShellMember>> members = new HashMap<>();
        // A copy, so adding collections never changes the shared static list.
        List<ShellMember> database = new ArrayList<>(MongoShellCompletion.databaseMembers);
        try {
            for (String name : settings.getConnection().getMongoClient().getDatabase(settings.getDatabase()).listCollectionNames()) {
                database.add(new ShellMember(name, "collection", ""));
            }
        } catch (RuntimeException e) {
            Logger.debug(e, "Could not list the collections");
        }
        members.put("root.db", database);
        return members;
    }
}
