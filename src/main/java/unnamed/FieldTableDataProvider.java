/*
 * Backs the three-column field table (name, type, include) with a name list and two arrays that
 * the page built in rebuildFieldTable, and pushes every edit back into the page's settings. The
 * include column shows the inverse of the stored exclusion flags. After any edit the flags and
 * types are copied to the settings through the page's includedFields index pairs. A type edit also
 * counts how many preview values convert and warns when some fail. Every edit ends by reloading
 * the preview.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.pmw.tinylog.Logger;

class FieldTableDataProvider implements IDataProvider {
    private ArrayList names;
    private ValueType[] types;
    private Boolean[] includeFlags;
    final JsonFormatPage page;

    public FieldTableDataProvider(JsonFormatPage panel, ArrayList fieldNames, ValueType[] fieldType, Boolean[] users) {
        this.page = panel;

        names = fieldNames;
        types = fieldType;
        includeFlags = users;
    }

    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        return names.size();
    }

    public Object getDataValue(int columnIndex, int rowIndex) {
        switch (columnIndex) {
        case 0:
            return names.get(rowIndex);
        case 1:
            // The stored ValueType is shown by its ColumnTypeName name; setDataValue maps the
            // edited string back by upper-casing it and looking up the constant of that name.
            return ColumnTypeName.of(types[rowIndex]).name;
        case 2:
            return !includeFlags[rowIndex];
        default:
            return null;
        }
    }

    public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
        switch (columnIndex) {
        case 0:
            names.set(rowIndex, (String) newValue);
            break;

        case 1:
            // Upper-casing accepts a type name in any case; a string matching no ColumnTypeName
            // constant makes valueOf throw IllegalArgumentException before anything is written
            // back.
            types[rowIndex] = ColumnTypeName.valueOf(((String)newValue).toUpperCase()).valueType;
            break;

        case 2:
            // The table shows inclusion, the stored flags mean exclusion
            includeFlags[rowIndex] = !((boolean) newValue);
            break;
        }

        // Write the include flags and column types back to the settings
        page.applyIncludeFlags(page.settings, includeFlags, page.includedFields);       
        page.applyColumnTypes(page.settings, types, page.includedFields);

        // Only type edits are checked. The table row index is passed as the column to count, and a
        // null result or an IO failure becomes an IllegalStateException.
        if(columnIndex == 1) {
            Pair kv = null;
            try {
                kv = page.countConversionResults(rowIndex);
            } catch (IOException ioe) {
                Logger.error(ioe);
                throw new IllegalStateException("Internal error: checkConversion threw IO exception");
            }

            if (kv == null) {
                Logger.error("checkConversion method failed {0}, {1}", 
                    page.fieldNames, Arrays.toString(page.settings.columnTypes));
                throw new IllegalStateException("Internal error: checkConversion returned null");
            } else if (kv != null && (Integer) kv.getSecond() > 0) {
                Dialogs.openInformation(page.getShell(), "Warning",
                    "Could not convert all " + page.previewRowCount +
                        " preview values to the configured " +  newValue + " type." +
                        "\n\nNumber of successful conversions: " + kv.getFirst() +
                        "\nNumber of unsuccessful conversions: " + kv.getSecond() +
                        "\n\nValues that can not be converted will be left as String type.");
            }
        }

        page.loadPreviewDocuments(page.previewRowCount);
    }
}
