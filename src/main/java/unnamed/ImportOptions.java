/*
 * Mutable set of CSV reading settings, handed to the CSV import. The per-column arrays run
 * alongside fieldNames by column index, and they may be null or shorter than it; describe guards
 * every index. The copy constructor gives an object whose lists and arrays can change without
 * touching the source's.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * How a CSV file is read: delimiter, quote, escaping, header, the field names and types of its
 * columns, the columns left out, empty cells, trimming and nested field names.
 */
public class ImportOptions {

    /**
     * The defaults read comma-separated values quoted with double quotes.
     */
    public char delimiter = ',';
    public char quoteChar = '"';
    /** Whether a backslash is not an escape character. */
    public boolean disableEscaping = true;
    /** Whether the first line holds values, not the field names. */
    public boolean noHeader = false;
    /** Lines skipped at the start of the file. */
    public int skipLines = 0;
    /** The field name of each column. */
    public ArrayList fieldNames;
    /** The type of each column's values. */
    public ValueType[] columnTypes;
    /** Columns left out of the documents, as chosen. */
    public Boolean[] excludeColumns;
    /** Columns skipped while reading. */
    public Boolean[] skipColumns;
    /** Columns whose header is empty. */
    public Boolean[] emptyHeaders;
    /** Whether arrays are not detected ("Don't detect arrays"): a name with an indexed-array parent then becomes a plain embedded document like other dotted names. */
    public boolean noArrayDetection = false;
    /** Whether dots in field names become underscores. */
    public boolean dotsAsUnderscores = false;
    /**
     * Empty cells become empty strings unless another mode is chosen.
     */
    public EmptyFieldMode emptyFieldMode = EmptyFieldMode.MAKE_EMPTY_STRING;
    public boolean trimLeadingSpaces = false;
    public boolean trimTrailingSpaces = false;
    /** Set while the file could not be parsed as CSV; it is then read line by line. */
    public boolean parseError = false;

    public ImportOptions() {
    }

    /**
     * A copy of the options (the arrays and names copied too).
     */
    public ImportOptions(ImportOptions that) {
        this.delimiter = that.delimiter;
        this.quoteChar = that.quoteChar;
        this.disableEscaping = that.disableEscaping;
        this.noHeader = that.noHeader;
        this.skipLines = that.skipLines;
        // New containers are made for the list and arrays, while their elements are shared; the
        // array elements are enums and Booleans.
        this.fieldNames = that.fieldNames == null ? null : new ArrayList(that.fieldNames);
        this.columnTypes = that.columnTypes == null ? null : that.columnTypes.clone();
        this.excludeColumns = that.excludeColumns == null ? null : that.excludeColumns.clone();
        this.skipColumns = that.skipColumns == null ? null : that.skipColumns.clone();
        this.emptyHeaders = that.emptyHeaders == null ? null : that.emptyHeaders.clone();
        this.noArrayDetection = that.noArrayDetection;
        this.dotsAsUnderscores = that.dotsAsUnderscores;
        this.emptyFieldMode = that.emptyFieldMode;
        this.trimLeadingSpaces = that.trimLeadingSpaces;
        this.trimTrailingSpaces = that.trimTrailingSpaces;
        this.parseError = that.parseError;
    }

    /**
     * Appends a readable summary: the delimiter, with a tab shown as \t, whether there is a header
     * line, and each column not excluded, with its type when known. For fieldNames [id, name,
     * age], excludeColumns [false, true, false] and a type T only for id, the loop gives "fields:
     * id (T), age". The name column is skipped, and age is last, so no separator follows it.
     */
    public void describe(StringBuilder sb) {
        sb.append("CSV options:\n\tdelimiter '").append(delimiter == '\t' ? "\\t" : String.valueOf(delimiter)).append("'");
        sb.append(noHeader ? ", no header line" : ", header line").append("\n");
        if (fieldNames != null) {
            sb.append("\tfields: ");
            for (int i = 0; i < fieldNames.size(); i++) {
                // Boolean.TRUE.equals counts a null entry as not excluded.
                if (excludeColumns != null && i < excludeColumns.length && Boolean.TRUE.equals(excludeColumns[i])) {
                    continue;
                }
                sb.append(fieldNames.get(i));
                // A missing or null type leaves the name bare.
                if (columnTypes != null && i < columnTypes.length && columnTypes[i] != null) {
                    sb.append(" (").append(columnTypes[i]).append(")");
                }
                sb.append(i < fieldNames.size() - 1 ? ", " : "");
            }
            sb.append("\n");
        }
    }

    @Override
    public String toString() {
        // Short form that shows only the delimiter, names and types.
        return "ImportOptions[delimiter=" + delimiter + ", fields=" + fieldNames + ", types=" + Arrays.toString(columnTypes) + "]";
    }
}
