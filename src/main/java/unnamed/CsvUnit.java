/*
 * CSV import task. The type registry from the wizard's CSV page feeds the ImportOptions base, and
 * the CSV page builds the single ImportEntry once, at construction. That entry is the task's only
 * collection, and its description is printed before the inherited options text.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public class CsvUnit extends ImportOptions implements ImportTask {

    private final ImportEntry csvFile;
    final ImportWizard context;

    public CsvUnit(final ImportWizard context) {
        super(context.csvPage.getTypeRegistry());
        this.context = context;
        this.csvFile = context.csvPage.buildImportOptions();
    }

    @Override
    public final ExportField getFormat() {
        return ExportField.CSV;
    }

    public ImportEntry getCsvFile() {
        return csvFile;
    }

    @Override
    public List getCollections() {
        return Collections.singletonList(getCsvFile());
    }

    @Override
    public void describe(final StringBuilder sb) {
        sb.append("CSV file:\n");
        csvFile.describe(sb);
        sb.append("\n");
        super.describe(sb);
    }
}
