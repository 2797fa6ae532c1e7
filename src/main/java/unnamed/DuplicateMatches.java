/*
 * Holds the shared match-key values plus two id lists that callers fill through the returned
 * mutable lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An n:m match: the match-field values shared by several source or target documents, with the
 * _id of each such document.
 */
public class DuplicateMatches {

    /**
     * Kept by reference, so later changes to the caller's map show here.
     */
    private final Map<String, Object> keyValues;
    private final List<Object> sourceIds = new ArrayList<>();
    private final List<Object> targetIds = new ArrayList<>();

    public DuplicateMatches(Map<String, Object> keyValues) {
        this.keyValues = keyValues;
    }

    public List<Object> getSourceIds() {
        return sourceIds;
    }

    public List<Object> getTargetIds() {
        return targetIds;
    }

    /** The value of a match field these documents share. */
    public Object getFieldValue(String fieldName) {
        // Null when the field is not one of the keys, or when its shared value is null.
        return keyValues.get(fieldName);
    }
}
