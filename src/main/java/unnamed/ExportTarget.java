/*
 * Base class for export destinations that wrap one data value. Identity, hashing and the default
 * toString all derive from that value, and describe returns toString. Subclasses supply the save
 * and import description lines.
 */
package unnamed;

import java.util.Objects;

////////////////////////////////////////////////////////////////////////////
//
// Export / Target Base Class
//
////////////////////////////////////////////////////////////////////////////

public abstract class ExportTarget {

    protected final Object data;

    protected ExportTarget(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // Needs non-null data unless a subclass overrides toString.
        return data.toString();
    }

    public String describe() {
        return toString();
    }

    public abstract void appendSaveDescription(StringBuilder sb);

    public abstract void appendImportDescription(StringBuilder sb);

    @Override
    public int hashCode() {
        return Objects.hash(data);
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof ExportTarget && Objects.equals(this.data, ((ExportTarget) that).data);
    }

}
