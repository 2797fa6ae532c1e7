/*
 * Both helpers step through nested BSONObjects one path segment at a time using containsField and
 * get. removeField resolves the parent path with getValue and acts on the last segment only.
 */
package unnamed;

import org.bson.BSONObject;

/**
 * Reads and removes fields of a document by dotted path: "a.b" is field b of the embedded
 * document a. Each step must be a document (or a list, whose keys are the element indexes).
 */
public final class DocumentUtils {

    private DocumentUtils() {
    }

    /** The value at the path, or null when a step is missing or not a document. */
    public static Object getValue(BSONObject doc, String path) {
        Object current = doc;
        // The -1 limit keeps empty segments, so "a..b" or a trailing dot looks up an empty key
        // instead of skipping it.
        for (String part : path.split("\\.", -1)) {
            if (!(current instanceof BSONObject)) {
                return null;
            }
            BSONObject obj = (BSONObject) current;
            if (!obj.containsField(part)) {
                return null;
            }
            current = obj.get(part);
        }
        return current;
    }

    /** Removes the field at the path; a missing path leaves the document unchanged. */
    public static void removeField(BSONObject doc, String path) {
        int dot = path.lastIndexOf('.');
        // A path without a dot removes from the document itself; otherwise getValue finds the
        // parent, e.g. "a.b.c" looks up "a.b" and removes c there.
        Object parent = dot < 0 ? doc : getValue(doc, path.substring(0, dot));
        if (parent instanceof BSONObject) {
            BSONObject obj = (BSONObject) parent;
            String name = path.substring(dot + 1);
            if (obj.containsField(name)) {
                obj.removeField(name);
            }
        }
    }
}
