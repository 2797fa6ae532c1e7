/*
 * Describes a comparison between a source and a target collection. matchOnId chooses whether
 * documents are paired by _id or by the match fields. mode chooses whether all fields, only the
 * compare fields, or all but the ignored fields are compared. All three filters are kept whatever
 * the mode, so switching back to a mode brings back its earlier list. The list and text getters
 * check the mode and matchOnId and return only the one in force.
 */
package unnamed;

/**
 * What to compare: the source and target collections, the fields documents are matched on, and
 * which fields are compared.
 */
public class ComparisonSpec {

    private final CollectionSpec source;
    private final CollectionSpec target;
    /**
     * Matching on _id and ALL_FIELDS are the defaults, so a new spec compares whole documents
     * paired by _id.
     */
    private boolean matchOnId = true;
    private FieldFilter matchFields = new FieldFilter();
    private FieldFilter compareFields = new FieldFilter();
    private FieldFilter ignoredFields = new FieldFilter();
    private FieldMode mode = FieldMode.ALL_FIELDS;

    public ComparisonSpec(CollectionSpec source, CollectionSpec target) {
        this.source = source;
        this.target = target;
    }

    /** A deep copy: later edits of this spec don't reach the copy. */
    public ComparisonSpec copy() {
        // Collection specs and filters are rebuilt through their copy constructors; the flag and
        // the mode are plain values, so assignment is enough.
        ComparisonSpec c = new ComparisonSpec(new CollectionSpec(source), new CollectionSpec(target));
        c.matchOnId = matchOnId;
        c.matchFields = new FieldFilter(matchFields);
        c.compareFields = new FieldFilter(compareFields);
        c.ignoredFields = new FieldFilter(ignoredFields);
        c.mode = mode;
        return c;
    }

    public CollectionSpec getSource() {
        return source;
    }

    public CollectionSpec getTarget() {
        return target;
    }

    public boolean isMatchOnId() {
        return matchOnId;
    }

    public void setMatchOnId(boolean matchOnId) {
        this.matchOnId = matchOnId;
    }

    public FieldFilter getMatchFields() {
        return matchFields;
    }

    public void setMatchFields(FieldFilter matchFields) {
        this.matchFields = matchFields;
    }

    public FieldFilter getCompareFields() {
        return compareFields;
    }

    public void setCompareFields(FieldFilter compareFields) {
        this.compareFields = compareFields;
    }

    public FieldFilter getIgnoredFields() {
        return ignoredFields;
    }

    public void setIgnoredFields(FieldFilter ignoredFields) {
        this.ignoredFields = ignoredFields;
    }

    public FieldMode getMode() {
        return mode;
    }

    public void setMode(FieldMode mode) {
        this.mode = mode;
    }

    /** The fields documents are matched on: just _id, or the chosen match fields. */
    public FieldFilter getKeyFields() {
        if (matchOnId) {
            // Builds a new one-field filter on each call, so edits to it never reach the spec. The
            // match-fields branch instead returns the spec's own filter.
            FieldFilter id = new FieldFilter();
            id.add(new ComparisonField("_id", FieldPathType.N_A));
            return id;
        }
        return matchFields;
    }

    public FieldFilter getMatchFieldList() {
        return getKeyFields();
    }

    /** The listed compare fields in SPECIFIC_FIELDS mode, else null. */
    public FieldFilter getCompareFieldList() {
        // Outside this mode the result is null, not an empty filter, so callers must check for
        // null.
        return mode == FieldMode.SPECIFIC_FIELDS ? compareFields : null;
    }

    /** The ignored fields in IGNORE_FIELDS mode, else null. */
    public FieldFilter getExcludedFieldList() {
        return mode == FieldMode.IGNORE_FIELDS ? ignoredFields : null;
    }

    /** The match fields as text, e.g. "_id" or "name, address.city". */
    public String getMatchFieldsText() {
        return getKeyFields().toText();
    }

    /** The compared fields as text, e.g. "All fields" or "All fields except a, b". */
    public String getCompareFieldsText() {
        // ALL_FIELDS, and any other mode, falls to the default text.
        switch (mode) {
        case SPECIFIC_FIELDS:
            return compareFields.toText();
        case IGNORE_FIELDS:
            return "All fields except " + ignoredFields.toText();
        default:
            return "All fields";
        }
    }
}
