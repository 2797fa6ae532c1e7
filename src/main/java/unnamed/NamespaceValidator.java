package unnamed;

import com.google.common.primitives.Chars;

import java.nio.charset.StandardCharsets;
import java.util.List;

public final class NamespaceValidator {

    // The full name of a collection is the name of its containing database, concatenated with a dot character, concatenated with the name of the
    // collection.

    private NamespaceValidator() { }

    /**
     * Boxed Characters, so contains() compares each char by value. The list includes the dot, the
     * space and NUL.
     */
    private static final List<Character> ILLEGAL_CHARS = Chars.asList("\0/\\. \"$*<>:|?".toCharArray());

    /**
     * Check whether the given database name is legal.
     * <p>
     * A database name cannot be empty, must have less than 64 characters, and cannot have any of the following:
     * <ul>
     * <li>/ (forward slash)</li>
     * <li>\ (backslash)</li>
     * <li>. (dot)</li>
     * <li>" (double-quote)</li>
     * <li>$ (dollar sign)</li>
     * <li>* (asterisk)</li>
     * <li>&lt; (less-than)</li>
     * <li>&gt; (greater-than)</li>
     * <li>: (colon)</li>
     * <li>| (pipe)</li>
     * <li>(the space character)</li>
     * <li>(null character)</li>
     * <li>? (question mark)</li>
     * </ul>
     *
     * @param database the database name
     * @return {@code true} if the name is legal, or {@code false} otherwise
     */
    public static boolean isValidDbName(String database) {
        if (database == null) return false;
        // Length counts UTF-16 chars, so 63 is the longest accepted name and 64 is rejected.
        if (database.isEmpty() || database.length() >= 64) return false;
        for (int i = 0; i < database.length(); ++i) {
            if (ILLEGAL_CHARS.contains(database.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Check whether the given collection name is legal.
     * <p>
     * A collection name cannot be empty, must not be longer than 120 characters, and cannot contain the characters \0 (the null character) or $.
     *
     * @param collection the collection name
     * @return {@code true} if the name is legal, or {@code false} otherwise
     */
    public static boolean isValidCollectionName(String collection) {
        if (collection == null) return false;
        // 120 is a char count here. isValidNamespace applies a stricter UTF-8 byte limit to the
        // combined name.
        if (collection.length() > 120) return false;
        if (collection.contains("$")) return false;
        if (collection.contains("\0")) return false;
        // Each check returns false on its own, so their order does not change the result. An empty
        // name passes the earlier checks and is rejected here.
        if (collection.isEmpty()) return false;
        return true;
    }

    /**
     * Check whether the given database and collection have a legal namespace.
     * <p>
     * The full name of a collection is the name of its containing database, concatenated with a dot character, concatenated with the name of the
     * collection. A namespace cannot be more than 120 bytes when UTF-8 encoded.
     *
     * @param database the database name
     * @param collection the collection name
     * @return {@code true} if the namespace is legal, or {@code false} otherwise
     */
    public static boolean isValidNamespace(String database, String collection) {
        if (!isValidDbName(database)) return false;
        if (!isValidCollectionName(collection)) return false;
        final String namespace = database + "." + collection;
        // Counts UTF-8 bytes, not chars. Database "a" plus a 118-char ASCII collection is 1 + 1 +
        // 118 = 120 bytes and passes. Swapping one ASCII char for a two-byte char gives 121 bytes
        // and fails.
        final int length = StandardCharsets.UTF_8.encode(namespace).remaining();
        if (length > 120) return false;
        return true;
    }

}
