package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.io.input.BOMInputStream;

/**
 * Reads CSV documents from a file.
 *   Also holds the file name
 *   Also holds file length and the last parse error message
 * */
public class FileCsvReader extends CsvDocumentReader
{
    private final String fileName;
    protected long fileLength;
    private String errorMessage;

    /**
     * The BOM stream drops a leading byte order mark so it does not end up in the first header
     * name. The file is decoded as UTF-8, and a missing file throws unchecked.
     */
    @SneakyThrows
    private static BufferedReader openReader(String fileName) {
        FileInputStream fis = new FileInputStream(fileName);
        BOMInputStream bs = new BOMInputStream(fis);
        InputStreamReader isr = new InputStreamReader(bs, "UTF-8");
        return new BufferedReader(isr);
    }

    public FileCsvReader(String fileName, ImportOptions options)
    {
        super(openReader(fileName), options);
        fileLength = new File(fileName).length();
        this.fileName = fileName;
    }

    /**
     * Stays in raw mode after a parse error unless forceUseFields asks for another CSV attempt on
     * a fresh reader.
     */
    public void reload(boolean forceUseFields)
    {
        if (!forceUseFields && isParseError()) {
            reopenRawMode();
        }
        else {
            reader = openReader(fileName);
            init();
        }
    }


    public void reinitialize()
    {
        reload(true);
    }

    @SneakyThrows
    public void rewind() throws java.io.IOException
    {
        this.reader = openReader(fileName);
        skipLines(reader, options.skipLines);

        // Kept aside because re-initialising overwrites options.fieldNames. The saved names are
        // then applied trimmed to the reader, while options keeps the originals.
        ArrayList bkpfn = (ArrayList) options.fieldNames;
        if (options.parseError)
            initRawHeader();
        else
            initCsvParser();
        this.setFieldNames((ArrayList) bkpfn.stream().map( (x) -> (Object) normalizeText((String)x) ).collect(Collectors.toCollection(ArrayList::new)));
        options.fieldNames = bkpfn;
    }

    public void reopenRawMode() {
        this.reader = openReader(fileName);
        this.setParseError(true);
        skipLines(reader, options.skipLines);
        initRawHeader();
    }


    /**
     * Falls back to reading raw lines if the CSV parser fails
     * */
    @Override
    public void init() {
        // Any Throwable, not only IOException as in the base class, switches to raw mode.
        try {
            skipLines(reader, options.skipLines);
            this.initCsvParser();
        } catch(Throwable t) {
            // we are operating only on the header / first line, so create a new reader:
            reader = openReader(fileName);
            skipLines(reader, options.skipLines);
            this.initRawHeader();
            errorMessage = t.getMessage();
            assert isParseError();
        }
    }

    /**
     * Without forceUseFields, a previous parse error keeps raw mode and the current reader is used
     * as is.
     */
    public void init(boolean forceUseFields) {
        if (forceUseFields || !options.parseError) {
            init();
        } else {
            skipLines(reader, options.skipLines);
            this.initRawHeader();
        }
    }

    /**
     * Reads and discards up to the given number of lines, fewer at end of input.
     */
    private static void skipLines(BufferedReader reader, int lines) {
        if (lines > 0) {
            reader.lines().limit(lines).forEach(l -> {});
        }
    }

    /**
     * Whether the field names make valid nested documents: no empty part ("a..b", ".a"), no part
     * starting with '$', and no name that is also the parent of another ("a" and "a.b").
     */
    public static boolean isValidFieldNames(java.util.List<String> names) {
        java.util.Set<String> all = new java.util.HashSet<>(names);
        for (String name : names) {
            String[] parts = name.split("\\.", -1);
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].isEmpty() || parts[i].startsWith("$")) {
                    return false;
                }
                if (i < parts.length - 1 && all.contains(String.join(".", java.util.Arrays.copyOf(parts, i + 1)))) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
