/*
 * Supplies text, icon and colors for comparison tree rows, handling ComparisonNode specially and
 * passing every other element to LabelProviderBase. Text and icon depend on the node's DiffSide.
 * The background is the side's own color unless the ignored filter excludes the node. The
 * foreground is chosen from three field filters and the field mode, and all four can be replaced
 * after construction through the setters. The constructor fixes the dim color as the display's
 * dark gray and the changed color as its blue.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class DiffLabelProvider extends LabelProviderBase {

    protected FieldFilter highlightFields;
    protected FieldFilter specificFields;
    protected FieldFilter ignoredFields;
    protected FieldMode fieldMode;
    protected Color dimColor;
    protected Color changedColor;

    public DiffLabelProvider(final Display display, final FieldFilter highVisFields, final FieldMode fMode,
            final FieldFilter specificFields, final FieldFilter ignoredFields) {
        super(true, display, null, null, null, null);
        setHighlightFields(highVisFields);
        setSpecificFields(specificFields);
        setIgnoredFields(ignoredFields);
        fieldMode = fMode;
        dimColor = display.getSystemColor(SWT.COLOR_DARK_GRAY);
        changedColor = display.getSystemColor(SWT.COLOR_BLUE);
    }

    @Override
    public String getText(final Object o) {
        // A node whose side is one-sided gets placeholder text: only the Document2 itself reads
        // "No target matched" or "No source matched", and its descendants stay blank.
        if (o instanceof ComparisonNode) {
            if (DiffSide.SOURCE_ONLY_TARGET_SIDE.equals(((ComparisonNode) o).getSide())) {
                return o instanceof Document2 ? "No target matched" : "";
            }
            if (DiffSide.TARGET_ONLY_SOURCE_SIDE.equals(((ComparisonNode) o).getSide())) {
                return o instanceof Document2 ? "No source matched" : "";
            }
            // Matched sides render with no text, and getImage gives them no icon either.
            if (DiffSide.MATCHED_SIDES.contains(((ComparisonNode) o).getSide())) {
                return "";
            }
            // Any other side shows the node's name after it has passed through
            // Escapers.JAVA_ESCAPER.
            return Escapers.JAVA_ESCAPER.escape(((ComparisonNode) o).getName());
        }
        return super.getText(o);
    }

    @Override
    public Image getImage(final Object o) {
        if (o instanceof ComparisonNode
                && DiffSide.MATCHED_SIDES.contains(((ComparisonNode) o).getSide())) {
            return null;
        }
        return super.getImage(o);
    }

    @Override
    public Color getBackground(final Object o) {
        // Stays null unless a side color applies, and a side whose getColor returns null falls
        // back to the base color too.
        Color custom = null;

        if (o instanceof ComparisonNode) {
            final ComparisonNode c = (ComparisonNode) o;
            // The side color is used only when the ignored filter does not exclude the node and a
            // side is set.
            if (!ignoredFields.excludes(c) && c.getSide() != null) {
                custom = ((ComparisonNode) o).getSide().getColor();
            }
        }
        if (custom == null) {
            return super.getBackground(o);
        }
        return custom;
    }

    @Override
    public Color getForeground(final Object object) {
        // Document roots always keep the base color, so the field rules below apply only to nodes
        // inside a document.
        if (object instanceof Document2) {
            return super.getForeground(object);
        }

        if (object instanceof ComparisonNode) {
            final ComparisonNode cn = (ComparisonNode) object;

            final String fieldName = cn.getFieldName();
            // A highlighted field turns blue in every mode, because this check runs before any
            // mode is examined.
            if (highlightFields.contains(fieldName)) {
                return changedColor;
            }
            if (fieldMode == FieldMode.ALL_FIELDS) {
                return super.getForeground(object);
            }
            // In specific mode only listed fields keep the base color and all others are dimmed;
            // with specific fields {name}, a field "age" turns dark gray.
            if (fieldMode == FieldMode.SPECIFIC_FIELDS) {
                if (specificFields.contains(fieldName)) {
                    return super.getForeground(object);
                }
                if (highlightFields.contains(fieldName)) {
                    return super.getForeground(object);
                }
                return dimColor;
            }
            // Ignore mode is the reverse: listed fields are dimmed and every other field keeps the
            // base color.
            if (fieldMode == FieldMode.IGNORE_FIELDS) {
                if (ignoredFields.contains(fieldName)) {
                    return dimColor;
                }
                return super.getForeground(object);
            }
        }

        // Reached by elements that are not comparison nodes and by a null or other field mode.
        return super.getForeground(object);
    }

    public void setHighlightFields(final FieldFilter values) {
        // Each setter wraps the given filter in a new FieldFilter. The specific and ignored
        // setters also accept null, which gives an empty filter.
        highlightFields = new FieldFilter(values);
    }

    /**
     * Only stores the mode; it affects the next getForeground call.
     */
    public void setFieldMode(final FieldMode mode) {
        fieldMode = mode;
    }

    public void setSpecificFields(final FieldFilter values) {
        if (values == null) {
            specificFields = new FieldFilter();
        } else {
            specificFields = new FieldFilter(values);
        }
    }

    public void setIgnoredFields(final FieldFilter values) {
        if (values == null) {
            ignoredFields = new FieldFilter();
        } else {
            ignoredFields = new FieldFilter(values);
        }
    }
}
