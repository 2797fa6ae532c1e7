/*
 * Content provider for the compare fields table: a List input yields its elements as rows, while
 * any other input, null included, yields no rows.
 */
package unnamed;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/** The rows of the compare fields table: the entries of its FieldFilter. */
class CompareContentProvider implements IStructuredContentProvider {
    final CompareConfigDialog dialog;

    CompareContentProvider(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Object[] getElements(Object input) {
        return input instanceof List ? ((List<?>) input).toArray() : new Object[0];
    }
}
