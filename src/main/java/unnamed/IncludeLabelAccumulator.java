package unnamed;

import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;

/**
 * Labels each row of the field table as included or excluded (the flags mean exclusion), so
 * excluded fields are shown greyed.
 */
class IncludeLabelAccumulator implements IConfigLabelAccumulator {
    final JsonFormatPage page;
    final Boolean[] excluded;

    IncludeLabelAccumulator(JsonFormatPage page, Boolean[] excluded) {
        this.page = page;
        this.excluded = excluded;
    }

    @Override
    public void accumulateConfigLabels(LabelStack labels, int columnPosition, int rowPosition) {
        if (rowPosition >= 0 && rowPosition < excluded.length) {
            labels.addLabel(Boolean.TRUE.equals(excluded[rowPosition]) ? JsonFormatPage.EXCLUDED_LABEL : JsonFormatPage.INCLUDED_LABEL);
        }
        if (columnPosition == 0) {
            labels.addLabel(JsonFormatPage.NOT_EDITABLE_LABEL);
        }
    }
}
