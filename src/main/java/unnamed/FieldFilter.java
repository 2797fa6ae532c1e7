/*
 * A list of ComparisonField entries that decides which document nodes a comparison skips, used for
 * both ignored and listed fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of comparison fields. An ABSOLUTE_PATH entry names one field path ("a.b"); an N_A entry
 * without dots names a field of that name at any level. A node is excluded when its field path,
 * or the path of one of its ancestors, is in the list: ignoring "a" also ignores "a.b".
 */
public class FieldFilter extends ArrayList<ComparisonField> {

    private static final long serialVersionUID = 1L;

    public FieldFilter() {
    }

    /** Copies each entry, so editing the copy leaves the original alone. */
    public FieldFilter(Collection<? extends ComparisonField> other) {
        for (ComparisonField field : other) {
            add(field == null ? null : new ComparisonField(field));
        }
    }

    /** True when an entry names this field path. */
    public boolean contains(String fieldName) {
        // A null path matches nothing; entries that are null or have a null or empty name are
        // skipped.
        if (fieldName == null) {
            return false;
        }
        for (ComparisonField field : this) {
            if (field != null && field.fieldName != null && !field.fieldName.isEmpty() && names(field, fieldName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean names(ComparisonField field, String path) {
        // A plain name without dots matches the last segment of the path: "id" matches "a.b.id"
        // and "id" alike; a dotted or ABSOLUTE_PATH entry must equal the whole path.
        if (field.pathType == FieldPathType.N_A && field.fieldName.indexOf('.') < 0) {
            return field.fieldName.equals(path.substring(path.lastIndexOf('.') + 1));
        }
        return field.fieldName.equals(path);
    }

    /** True when the node's field path or one of its parent paths is listed. */
    public boolean excludes(ComparisonNode node) {
        String path = node.getFieldName();
        // A node with no field path is never excluded.
        if (path == null) {
            return false;
        }
        // "a.b.c" is checked as "a.b.c", "a.b" and "a".
        while (true) {
            if (contains(path)) {
                return true;
            }
            int dot = path.lastIndexOf('.');
            if (dot < 0) {
                return false;
            }
            // Drops the last segment and tries again; the loop ends once a path without dots has
            // been checked.
            path = path.substring(0, dot);
        }
    }

    /** The field names joined by ", ", e.g. "a, b.c". */
    public String toText() {
        // Null entries are skipped, and no separator is written before the first name.
        StringBuilder sb = new StringBuilder();
        for (ComparisonField field : this) {
            if (field == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(field.fieldName);
        }
        return sb.toString();
    }
}
