/*
 * A plain holder with public, mutable fields. The copy constructor gives a separate row, so
 * editing the copy's fields leaves the original alone, and toString returns just the name for the
 * tables.
 */
package unnamed;

/**
 * One row of the comparison dialog's field tables: a field name (a dotted path such as "a.b") and
 * how that name is meant.
 */
public class ComparisonField {

    public String fieldName;

    public FieldPathType pathType;

    public ComparisonField(String fieldName, FieldPathType pathType) {
        this.fieldName = fieldName;
        this.pathType = pathType;
    }

    public ComparisonField(ComparisonField other) {
        this(other.fieldName, other.pathType);
    }

    @Override
    public String toString() {
        return fieldName;
    }
}
