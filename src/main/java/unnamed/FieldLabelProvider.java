/*
 * Column label provider that shows one field of a DuplicateMatches row: it reads the value under
 * the column's field name, formats it with the owner's formatter and escapes the result. Other
 * elements get an empty label.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class FieldLabelProvider extends ColumnLabelProvider {

    final ComparisonField column;
    final MultipleMatchesView owner;

    FieldLabelProvider(final MultipleMatchesView owner, final ComparisonField column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public String getText(final Object t) {
        if (t instanceof DuplicateMatches) {
            final DuplicateMatches matches = (DuplicateMatches) t;
            return Escapers.JAVA_ESCAPER.escape(owner.formatter.format(matches.getFieldValue(column.fieldName)));
        }
        return "";
    }
}
