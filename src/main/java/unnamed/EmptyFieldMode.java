/*
 * Each constant carries the type and value an empty CSV cell becomes; a null type means the field
 * is dropped. emptyValue reports that choice, and addMissing applies it to a record too short to
 * reach a column.
 */
package unnamed;

import java.util.List;
import java.util.Optional;

import org.apache.commons.math3.util.Pair;

/**
 * What a CSV import makes of an empty cell (or a cell missing at the end of a short record).
 */
public enum EmptyFieldMode {
    /** The field is left out of the document. */
    EXCLUDE(null, null),
    /** The field is null. */
    MAKE_NULL(ValueType.NULL, null),
    /** The field is the empty string. */
    MAKE_EMPTY_STRING(ValueType.STRING, "");

    /**
     * Null only for EXCLUDE, and that null is what both methods test for.
     */
    private final ValueType type;
    private final Object value;

    EmptyFieldMode(ValueType type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * The type and value of an empty cell; empty when the field is left out.
     */
    public Optional<Pair<ValueType, Object>> emptyValue() {
        return type == null ? Optional.empty() : Optional.of(new Pair<>(type, value));
    }

    /**
     * Adds the field of column i for a cell the record lacks, unless the field is left out.
     */
    public void addMissing(List fieldNames, Document2 document, int i) {
        // With EXCLUDE nothing is added. Otherwise the field gets the column's name, and i must be
        // a valid index into fieldNames.
        if (type != null) {
            document.addField(new ComparisonNode((String) fieldNames.get(i), type, value));
        }
    }
}
