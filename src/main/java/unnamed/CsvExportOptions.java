/*
 * Holds the CSV export's settings and reports itself as the CSV format. describe appends them to a
 * builder as a readable summary.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The CSV export's settings: the fields (dotted paths, one column each), the delimiter and whether
 * a header line with the field names comes first.
 */
public class CsvExportOptions implements ExportOutput, FieldSelector {

    public char delimiter = ',';
    public boolean header = true;
    private final List<String> fields = new ArrayList<>();

    @Override
    public void setFields(List<String> fields) {
        // The fields are copied in rather than shared, so later changes to the caller's list do
        // not reach these fields.
        this.fields.clear();
        this.fields.addAll(fields);
    }

    public List<String> getFields() {
        return fields;
    }

    @Override
    public ExportField getFormat() {
        return ExportField.CSV;
    }

    @Override
    public void describe(StringBuilder sb) {
        // A tab delimiter is written as the word tab and any other as the quoted character, e.g.
        // ';' for a semicolon. The field line is the names joined by ", ".
        sb.append("Export format:\n\tCSV, delimiter ").append(delimiter == '\t' ? "tab" : "'" + delimiter + "'");
        sb.append(header ? ", with header line" : "").append("\n");
        sb.append("Fields:\n\t").append(String.join(", ", fields)).append("\n");
    }
}
