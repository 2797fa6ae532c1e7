/*
 * Turns CSV text into Document2 trees and passes each to onDocument, which subclasses override.
 * init builds a commons-csv parser from ImportOptions and reads the header or synthesizes Field_N
 * names; on IOException it falls back to raw mode, where each line is a one-field document and
 * options.parseError stays true. run, readRows and readDocuments check that flag to choose between
 * the parser and plain lines, and they drain pendingRecords before the parser. Dotted header names
 * become embedded documents, and parent paths with contiguous numeric children, like tags.0 and
 * tags.1, become arrays through headerIndex. Static helpers validate header lists, type values and
 * guess column types.
 */
package unnamed;

import static unnamed.ValueType.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.math3.util.Pair;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.joda.time.DateTime;

/**
 * Raw ArrayList and Map types are used throughout, so casts such as the one to
 * ArrayList<CSVRecord> in run are unchecked.
 */
@SuppressWarnings("unchecked")
public class CsvDocumentReader
{
    /**
     * Shared with the caller and written here: parseError, fieldNames and the setter-controlled
     * flags live in this object, so the caller sees every change made through the same
     * ImportOptions instance.
     */
    protected final ImportOptions options;
    /**
     * Null until initCsvParser runs; the raw-mode paths read from reader and never touch it.
     */
    private CSVParser parser;
    protected CSVFormat format;
    protected BufferedReader reader;
    private int fieldCount;
    /**
     * Column names by position, already normalized in header mode; entry i names cell i of each
     * record.
     */
    private ArrayList fieldNames = null;
    /**
     * Records already pulled from the parser but not yet converted, such as the first data row
     * read to count columns when there is no header; every consumer drains it before iterating the
     * parser so that row is not lost.
     */
    private ArrayList pendingRecords = new ArrayList();
    /**
     * Value behind getOffset: the start character position of the last imported record, or in raw
     * mode the running total of line lengths.
     */
    private long offset;

    public void setNoArrayDetection(boolean noArrayDetection)
    {
        options.noArrayDetection = noArrayDetection;
    }

    public void setDotsAsUnderscores(boolean dotsAsUnderscores)
    {
        options.dotsAsUnderscores = dotsAsUnderscores;
    }

    public void setFieldNames(ArrayList fieldNames)
    {
        this.fieldNames = fieldNames;
        this.fieldCount = fieldNames.size();
    }

    public ArrayList getFieldNames()
    {
        return fieldNames;
    }

    /**
     * Types are looked up by a field name's position in fieldNames, so the array needs at least
     * fieldCount entries.
     */
    public void setColumnTypes(ValueType[] columnTypes)
    {
        options.columnTypes = columnTypes;
    }

    public void setSkipColumns(Boolean[] skipColumns)
    {
        options.skipColumns = skipColumns;
    }

    public void setParseError(boolean parseError) {
        options.parseError = parseError;
    }

    public CsvDocumentReader(Reader reader) {
        this(reader, new ImportOptions());
    }

    /**
     * True while an initCsvParser attempt has not finished and after a fallback to raw mode; run
     * and the read methods then treat the input as plain lines.
     */
    public boolean isParseError()
    {
        return options.parseError;
    }

    /**
     * Only wraps the reader; nothing is parsed until init, which run and the read methods need
     * first because they use fieldNames.
     */
    public CsvDocumentReader(Reader reader, ImportOptions options)
    {
        this.reader = new BufferedReader(reader);
        this.options = options;
    }

    /**
     * parseError is set before any step that can throw and cleared only after the header is
     * stored, so an exception anywhere leaves the reader flagged for raw mode. The parser reads
     * from this.reader, so lines already consumed from it are not seen.
     */
    protected void initCsvParser() throws IOException {
        options.parseError = true;
        pendingRecords.clear();
        format = CSVFormat.DEFAULT.withDelimiter(options.delimiter)
            .withQuote(options.quoteChar);

        if (!options.disableEscaping) {
            // With backslash escaping on, a cell written as a\,b keeps the delimiter as text and
            // parses to a,b.
            format = format.withEscape('\\');
        }

        if (!options.noHeader) {
            // withHeader() with no names makes the parser take the first record as its header map.
            format = format.withHeader();
        }

        parser = new CSVParser(reader, format);

        parseHeaderAndStore();
        options.parseError = false;
    }

    /**
     * Raw-mode fallback: a single column, named Field_0 or taken verbatim from the next line of
     * the reader, which consumes that line. parseError is left true, which routes run and the read
     * methods to line handling.
     */
    protected void initRawHeader() {
        options.parseError = true;
        pendingRecords.clear();
        this.fieldCount = 1;
        fieldNames = new ArrayList();
        if (options.noHeader) {
            fieldNames.add("Field_0");
        } else {
            // On an empty reader readLines(1) returns an empty list, so get(0) throws
            // IndexOutOfBoundsException.
            fieldNames.add(readLines(1).get(0));
        }
        options.fieldNames = fieldNames;
    }

    /**
     * Only IOException triggers the raw fallback, including the empty-input case that
     * parseHeaderAndStore wraps; other exceptions propagate with parseError still true.
     */
    public void init()
    {
        pendingRecords.clear();
        try {
            initCsvParser();
        } catch (IOException e) {
            initRawHeader();
        }
    }

    /**
     * Header-reading variant that, without a header, takes options.fieldNames when they are
     * supplied instead of synthesizing Field_N names, while still buffering the first record;
     * unlike parseHeaderAndStore it does not write fieldNames back to options.
     */
    private void parseHeaderRecord() throws IOException
    {
        assert parser != null;
        assert format != null;
        assert reader != null;

        if (options.noHeader) {

            if (options.fieldNames == null) {
                try {
                    CSVRecord firstRecord = parser.iterator().next();
                    pendingRecords.add(firstRecord);
                    fieldCount = firstRecord.size();
                    fieldNames = new ArrayList(fieldCount);
                    for (int i = 0; i < fieldCount; i++)
                        fieldNames.add("Field_" + i);
                } catch (NoSuchElementException e) {
                    throw new IOException(e);
                }
            } else {
                CSVRecord firstRecord = parser.iterator().next();
                pendingRecords.add(firstRecord);
                fieldNames = options.fieldNames;
                fieldCount = fieldNames.size();
            }
        } else {
            Map headerMap = parser.getHeaderMap();
            if (headerMap == null)
                throw new IOException("Cannot parse header");

            fieldCount = headerMap.size();
            fieldNames = new ArrayList(fieldCount);
            for (Map.Entry entry: ((Set<Map.Entry>) headerMap.entrySet())) {
                String s = normalizeText((String) entry.getKey());
                fieldNames.add(((Integer) entry.getValue()).intValue(), s);
            }
            this.headerIndex = buildIndexMap(fieldNames);
        }
    }

    /**
     * Fills fieldNames and fieldCount from the header or, without one, from the first data record.
     * headerIndex, the array-detection map, is built only in header mode, so header-less input
     * never produces indexed arrays.
     */
    private void parseHeaderAndStore() throws IOException {
        assert parser != null;
        assert format != null;
        assert reader != null;

        if (options.noHeader) {
            try {
                // The first record is read only to count columns, so it is kept in pendingRecords
                // for import; a first row a,b,c gives Field_0, Field_1 and Field_2.
                CSVRecord firstRecord = parser.iterator().next();
                pendingRecords.add(firstRecord);
                fieldCount = firstRecord.size();
                fieldNames = new ArrayList(fieldCount);
                for (int i = 0; i < fieldCount; i++)
                    fieldNames.add("Field_" + i);
            } catch (NoSuchElementException e) {
                // Empty input has no first record; wrapping the failure as IOException lets init
                // fall back to raw mode.
                throw new IOException(e);
            }
        } else {
            Map headerMap = parser.getHeaderMap();
            if (headerMap == null)
                throw new IOException("Cannot parse header");

            fieldCount = headerMap.size();
            fieldNames = new ArrayList(fieldCount);
            for (Map.Entry entry : ((Set<Map.Entry>) headerMap.entrySet())) {
                String s = normalizeText((String) entry.getKey());
                // add(index, s) needs entries in column order, because inserting past the current
                // size throws IndexOutOfBoundsException; names are trimmed per the options before
                // they are stored.
                fieldNames.add(((Integer) entry.getValue()).intValue(), s);
            }
            // Built from the normalized names, so array detection matches the names documents use.
            this.headerIndex = buildIndexMap(fieldNames);
        }

        assert fieldNames != null;
        options.fieldNames = fieldNames;
    }

    @SneakyThrows
    public void run()
    {
        assert fieldNames != null;
        int errors = 0;

        // In raw mode the reader is consumed line by line; initRawHeader has already cleared
        // pendingRecords, and no parser is used.
        if (options.parseError) {
            assert pendingRecords.isEmpty();
            importRawLines();
            return;
        }

        // Buffered records go first so a header-less first row keeps its place ahead of the rest.
        for (CSVRecord r: (ArrayList<CSVRecord>) pendingRecords) {
            try {

                // Only this loop checks the interrupt flag itself; the parser loop below stops
                // only when importRecord throws InterruptedException.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("CSV document importer is interrupted");
                }

                importRecord(r);
            } catch (InterruptedException ie) {
                throw ie;
            } catch (Exception e) {
                errors++;
                continue;
            }
        }
        // Cleared so a later run or read does not import these records a second time.
        pendingRecords.clear();


        // The parser's iterator continues after the records already taken, since it is consumed as
        // it goes.
        for (CSVRecord r: parser) {
            try {
                importRecord(r);
            } catch (Exception e) {
                // InterruptedException is rethrown; any other failure only skips the record.
                if (e instanceof InterruptedException)
                    throw e;
                errors++;
                continue;
            }
        }
    }

    public void importRawLines() throws InterruptedException {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Document2 doc = new Document2();
                addValue(doc, (String) fieldNames.get(0), line);
                onDocument(doc);
                // readLine strips the line terminator, so each line adds only its visible
                // character count.
                offset += line.length();
            }
        } catch (IOException e) {
            // The IOException reaches callers wrapped in an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    void importRecord(CSVRecord r) throws InterruptedException
    {
        Document2 doc = toDocument(r);
        offset = r.getCharacterPosition();
        onDocument(doc);
    }

    /**
     * Skip and exclude flags are indexed by column and must cover fieldCount entries. A name with
     * an indexed-array parent goes through addNestedValue unless noArrayDetection is set. Other dotted
     * names become plain embedded documents in addValue.
     */
    Document2 toDocument(CSVRecord r)
    {
        Document2 doc = new Document2();
        for (int i = 0; i < fieldCount; i++) {
            if (options.skipColumns != null && options.skipColumns[i])
                continue;

            if (options.excludeColumns != null && options.excludeColumns[i])
                continue;

            if (i >= r.size()) {   // if missing columns at the end
                // emptyFieldMode.addMissing decides what, if anything, goes into the document for
                // a cell the record lacks.
                options.emptyFieldMode.addMissing(fieldNames, doc, i);
                continue;
            }

            // Under EXCLUDE an empty cell adds no field; other modes pass the empty text on, where
            // parseOptionalTyped consults the mode again when column types are set.
            if (r.get(i).isEmpty() && options.emptyFieldMode == EmptyFieldMode.EXCLUDE)
                continue;

            String s = (String) fieldNames.get(i);

            // Only names with an indexed-array parent path go to addNestedValue; 'addr.city' with
            // no such parent still becomes embedded documents through addValue.
            if (options.noArrayDetection || !isNestedField(s)) {
                addValue(doc, (String) fieldNames.get(i), normalizeText(r.get(i)));
            } else {
                addNestedValue(doc, s, r);
            }
        }
        // Array slots that received no values remain as empty objects and are pruned here.
        if (!options.noArrayDetection)
            removeEmptyObjects(doc);
        return doc;
    }

    /**
     * Used for previews: a record that cannot be converted yields a document holding a single
     * error field instead of an exception, so one bad row does not stop readDocuments.
     */
    Document2 toDocumentSafe(CSVRecord r)
    {
        Document2 doc;
        try {
            doc = toDocument(r);
        } catch (Exception e) {
            // return error message replacing document:
            doc = new Document2();
            doc.add(new ComparisonNode("error", STRING, e.getLocalizedMessage() + "\nThe document will ignored during import"));
        }

        return doc;
    }


    /**
     * With headerIndex holding 'tags', 'tags.0' has parent path 'tags' and is nested; 'name' has
     * no parent paths and 'addr.city' only 'addr', so neither is nested.
     */
    private boolean isNestedField(String name)
    {
        Set<String> p = getParentPaths(name).stream().collect(Collectors.toSet());
        if (headerIndex == null || p.isEmpty())
            return false;

        p.retainAll(headerIndex.keySet());

        if (p.isEmpty())
            return false;
        else
            return true;
    }

    /**
     * True only for paths recorded as contiguous indexed arrays, not for every parent path.
     */
    private boolean isKnownPrefix(String prefix)
    {
        if (headerIndex == null)
            return false;

        if (headerIndex.containsKey(prefix)) {
            return true;
        } else {
            return false;
        }
    }


    protected void onDocument(Document2 doc) throws InterruptedException
    {
        // Override in a subclass to handle each document
    }

    /**
     * Returns the indexed-array paths among the name's parent paths: null when there is no
     * headerIndex or the name has no dot, otherwise a possibly empty set.
     */
    protected Collection findPrefixKeys(String name) {
        Set<String> p = getParentPaths(name).stream().collect(Collectors.toSet());
        if (headerIndex == null || p.isEmpty())
            return null;

        p.retainAll(headerIndex.keySet());
        return p;
    }


    /**
     * Builds the containers along a dotted path and stores the cell for that path at the end. A
     * prefix that is an indexed array becomes an ArrayField sized from headerIndex, any other
     * prefix an EmbeddedDocument, and getChild finds containers made for earlier cells so they are
     * reused. Example: for 'tags.1' = 'x', 'tags' becomes an ArrayField of size 2 on the document
     * and 'x' goes under key '1'.
     */
    void addNestedValue(Document2 doc, String path, CSVRecord r)
    {
        assert doc != null;

        Container parent = doc;
        ComparisonNode child;
        String[] names = path.split("\\.");

        for (int i = 0; i < names.length - 1; i++) {

            String childName = names[i];
            child = (ComparisonNode) parent.getChild(childName);
            // prefix is the path up to and including the current segment, e.g. 'a.b' at i = 1 of
            // 'a.b.c'.
            String prefix = joinPath(names, 0, i);

            if (child == null) {

                if (isKnownPrefix(prefix)) {
                    int arraySize = headerIndex.get(prefix).size();
                    child = new ArrayField(childName, arraySize);
                } else {
                    child = new EmbeddedDocument(childName);
                }
                // A new child is attached by name to an object, or under its index key to an
                // array.
                if (parent instanceof EmbeddedDocument) {
                    ((EmbeddedDocument) parent).add(child);
                } else if (parent instanceof ArrayField) {
                    ((ArrayField) parent).put(childName, child);
                }
            }

            // an object element under an indexed array prefix is replaced by an array
            if (parent.getType() == ARRAY && isKnownPrefix(prefix) && child.getType() == OBJECT) {
                // Reached when the array holds an object at this index but that element's own path
                // is itself an indexed array, as with 'm.0.0' and 'm.0.1'; after the swap the
                // element is ARRAY, so later columns under it reuse it.
                Map<Integer, Integer> headerIndex = this.headerIndex.get(prefix);
                int arraySize = headerIndex.size();
                child = new ArrayField("placeholder", arraySize);
                ((ArrayField) parent).put(childName, child);
            }

            // A child that is neither array nor object cannot hold further segments, so the walk
            // stops with a RuntimeException.
            if (child.getType() == ARRAY)
                parent = (ArrayField) child;
            else if (child.getType() == OBJECT)
                parent = (EmbeddedDocument) child;
            else
                throw new RuntimeException("Logic error: unexpected child element type " + child.getType());
        }

        if (parent != null) {

            String lastName = names[names.length - 1];

            // The cell is looked up by header name; nested handling needs headerIndex, which
            // exists only when a header was parsed.
            String text = normalizeText(r.get(path));

            Object value = text;
            ValueType vt = STRING;

            // optional step to generate typed entities
            if (options.columnTypes != null) {
                // Column types are indexed by the field's position, so the path must be one of
                // fieldNames.
                int column = fieldNames.indexOf(path);
                Optional<Pair<ValueType, Object>> typed =
                        parseOptionalTyped(options.columnTypes[column], text,
                                options.emptyFieldMode);

                if (!typed.isPresent())
                    return;  // skip

                vt = typed.get().getFirst();
                value = typed.get().getSecond();
            }

            if (parent.getType() == OBJECT) {
                ((EmbeddedDocument) parent).add(new ComparisonNode(names[names.length - 1], vt, value));
            } else if (parent.getType() == ARRAY) {
                String prefix = joinPath(names, 0, names.length - 2);
                int i = headerIndex.get(prefix).get(Integer.parseInt(lastName));
                ((ArrayField) parent).put(lastName, new ComparisonNode("irrelevant", vt, value));
            }
        }
    }

    /**
     * Adds one cell as a typed value. With column types set, a name absent from fieldNames is
     * dropped silently, and the type lookup uses the dotted name even when dotsAsUnderscores later
     * renames it. 'addr.city' = 'Rome' gives {addr: {city: 'Rome'}}, and a later 'addr.zip' column
     * reuses the same addr object.
     */
    void addValue(Document2 doc, String name, String value)
    {
        assert doc != null;

        ValueType vt = STRING;
        Object value2 = value;

        if (options.columnTypes != null) {

            assert fieldNames != null;

            int column = fieldNames.indexOf(name);

            if (column == -1)
                return;

            Optional<Pair<ValueType, Object>> typed =
                parseOptionalTyped(options.columnTypes[column], value, options.emptyFieldMode);

            if (!typed.isPresent())
                return;  // skip

            vt = typed.get().getFirst();
            value2 = typed.get().getSecond();
        }

        if (!name.contains(".")) {
            doc.add(new ComparisonNode(name, vt, value2));
        } else {
            if (options.dotsAsUnderscores) {
                // 'a.b.c' is stored flat as 'a_b_c' and no nesting is built.
                doc.add(new ComparisonNode(name.replaceAll("\\.", "_"), vt, value2));
            } else {
                String[] names = name.split("\\.");
                EmbeddedDocument parent = doc;
                ComparisonNode child = null;
                // create an intermediate JSON nodes
                for (int i = 0; i < names.length - 1; i++) {

                    String childName = names[i];
                    child = parent.getChild(childName);
                    if (child == null) {
                        child = new EmbeddedDocument(childName);
                        parent.add(child);
                    }

                    // An intermediate name that already holds a scalar cannot take children, so
                    // the dotted name is rejected.
                    if (child instanceof EmbeddedDocument)
                        parent = (EmbeddedDocument) child;
                    else
                        throw new IllegalArgumentException("Cannot create JSON");
                }
                if (parent != null) {
                    parent.add(new ComparisonNode(names[names.length - 1], vt, value2));
                }
            }
        }
    }

    /**
     * Maps each parent path whose children are all numeric with indices 0..n-1 to a map from array
     * index to column position. Fields id, tags.0, tags.1 give {tags: {0: 1, 1: 2}}; tags.0 with
     * tags.2, or tags.x, give no entry for tags. A path already in the map is skipped because
     * findArrayIndices has already scanned every field for it.
     */
    protected static Map<String, Map<Integer, Integer>> buildIndexMap(ArrayList<String> fieldNames) {
        Map<String, Map<Integer, Integer> > map = new HashMap();
        for (String fn: fieldNames) {
            Collection<String> parentPaths = getParentPaths(fn);
            if (parentPaths.isEmpty())
                continue;
            for (String path: parentPaths) {
                if (map.containsKey(path))
                    continue;
                Map<Integer, Integer> indices = findArrayIndices(path, fieldNames);
                if (isContiguousIndex(indices)) {
                    map.put(path, indices);
                }
            }
        }
        return map;
    }

    /**
     * Rejects leading or trailing dots, duplicates, and any name that is both a field and a parent
     * path, checked in both orders since either may come first: in ['a', 'a.b'] the parent 'a' is
     * already a field, and in ['a.b', 'a'] the field 'a' is already a parent.
     */
    protected static boolean isHeaderListValid(List<String> fields) {
        if (fields == null)
            return true;  // still valid

        Set<String> parents = new HashSet(), fieldSet = new HashSet();
        for (String fn: fields) {
            if (fn.endsWith(".") || fn.startsWith("."))
                return false;
            if (parents.contains(fn))
                return false;  // a field may not also be a parent path
            if (fieldSet.contains(fn))
                return false;   // duplicate fields are not tolerated
            Collection<String> p = getParentPaths(fn);
            // Path "one..two" creates problems, disallow
            for (String pp: p) {
                // 'a..b' yields parent paths 'a' and 'a.', and the second ends with a dot.
                if (pp.endsWith("."))
                    return false;
                if (fieldSet.contains(pp))
                    return false;   // a parent path may not also be a field
                parents.add(pp);
            }
            fieldSet.add(fn);
        }
        return true;
    }

    /**
     * Validates only the columns that are not excluded, so excluded columns may carry duplicate or
     * conflicting names; names [x, x] with flags [false, true] pass. Both lists must have the same
     * length, and fieldNames must be non-null when excludeColumns is given.
     */
    protected static boolean isHeaderListConsistent(List<String> fieldNames, List<Boolean> excludeColumns) {
        if (fieldNames == null && excludeColumns == null)
            return true;
        else if (excludeColumns == null)
            return isHeaderListValid(fieldNames);
        if (fieldNames.size() != excludeColumns.size())
            return false;
        if (fieldNames.isEmpty())
            return true;
        int i = 0;
        ArrayList<String> filtFieldNames = new ArrayList();
        for (boolean exclude: excludeColumns) {
            if (!exclude)
                filtFieldNames.add(fieldNames.get(i));
            i++;
        }
        return isHeaderListValid(filtFieldNames);
    }

    /**
     * Records the first segment after path + '.' of each field as an integer index mapped to that
     * field's column position. A later field with the same index overwrites it, so 'tags.0.a' then
     * 'tags.0.b' map 0 to the column of 'tags.0.b'. One non-numeric segment disqualifies the whole
     * path through an empty map.
     */
    protected static Map<Integer, Integer> findArrayIndices(String path, ArrayList<String> fieldNames) {
        HashMap<Integer, Integer> indices = new HashMap<>();
        // Group 2 is the text up to the next dot or the end, e.g. '0' from '0.name'.
        Pattern pat = Pattern.compile("(^)([^\\.]+)(\\.|$)");
        int i = 0;
        for (String fn: fieldNames) {
            try {
                if (fn.startsWith(path + ".") && fn.length() > path.length()) {
                    Matcher m = pat.matcher(fn.substring(path.length() + 1, fn.length()));
                    if (m.find()) {
                        int index = Integer.parseInt(m.group(2));
                        indices.put(index, i);
                    }
                }
            } catch (NumberFormatException nfe) {
                // disqualify field
                return new HashMap<>();
            }
            i++;
        }

        return indices;
    }

    /**
     * True only when the keys are exactly 0..n-1: {0, 2} fails at 1, and an empty or null map
     * never counts as an array.
     */
    protected static Boolean isContiguousIndex(Map<Integer, Integer> indices) {
        if (indices == null || indices.size() == 0)
            return false;

        Set<Integer> s = indices.keySet();
        for (Integer i = 0; i < s.size(); i++) {
            if (!s.contains(i))
                return false;
        }
        return true;
    }


    /**
     * Every prefix ending just before a dot, shortest first: 'a.b.c' gives 'a' and 'a.b', 'a..b'
     * gives 'a' and 'a.', and a name without dots gives an empty list.
     */
    protected static Collection<String> getParentPaths(String field) {
        ArrayList<String> s = new ArrayList<>();
        for (int i = 0; i < field.length(); i++) {
            if (field.charAt(i) == '.') {
                s.add(field.substring(0, i));
            }
        }
        return s;
    }

    /**
     * Joins a[start] through a[end] inclusive with dots, e.g. (['a','b','c'], 0, 1) gives 'a.b';
     * end must be a valid index, and start > end returns a[end] alone.
     */
    static String joinPath(String[] a, int start, int end) {
        if (end >= a.length) {
            throw new IndexOutOfBoundsException("Array is smaller than end index");
        }

        String res = "";
        for (int i = start; i < end; i++) {
            res += a[i] + ".";
        }
        return res + a[end];
    }


    /**
     * Preview as lists of cell strings that consumes what it returns: buffered records are taken
     * and cleared, then up to count parser records follow, so the result can hold count plus the
     * buffered rows. A count of zero or less reads every remaining record. In raw mode each line
     * becomes a one-cell row.
     */
    public List readRows(int count) {
        ArrayList rows = new ArrayList();

        if (options.parseError) {
            this.readLines(count).forEach(e -> {
                ArrayList row = new ArrayList();
                row.add(e);
                rows.add(row);
            });
            return rows;
        }

        List<CSVRecord> records = new ArrayList(pendingRecords);
        pendingRecords.clear();
        {
            int i = 0;
            for (CSVRecord r : parser) {
                records.add(r);
                if (++i == count) {
                    break;
                }
            }
        }

        records.forEach(record -> {
            ArrayList a = new ArrayList();
            record.forEach(e -> a.add(e));
            rows.add(a);
        });
        return rows;
    }


    public List readDocuments(int count)
    {
        try {
            if (options.parseError) {
                return readRawDocuments(count);
            }

            List documents = new ArrayList();

            int i = 0;
            for (CSVRecord r: (ArrayList<CSVRecord>) pendingRecords) {
                documents.add(toDocumentSafe(r));
                if (++i == count)
                    break;
            }

            pendingRecords.clear();
            // Returns before touching the parser once the buffered records alone have filled the
            // request.
            if (count > 0 && i == count)
                return documents;
            for (CSVRecord r: parser) {
                documents.add(toDocumentSafe(r));
                if (++i == count)
                    break;
            }
            return documents;
        } catch(Exception e) {
            throw e;
        }
    }

    /**
     * Each of the next count lines becomes a one-field document; Stream.limit rejects a negative
     * count with IllegalArgumentException.
     */
    public List readRawDocuments(int count) {
        ArrayList<Document2> documents = new ArrayList();
        assert pendingRecords.isEmpty();
        reader.lines().limit(count).forEach(ln -> {
            Document2 d = new Document2();
            addValue(d, (String) fieldNames.get(0), ln);
            documents.add(d);
        });
        return documents;
    }

    @SneakyThrows
    public List readLines(int count) {
        ArrayList lines = new ArrayList();
        String ln;
        int i = 0;
        while (i++ < count && (ln = reader.readLine()) != null) {
            lines.add(ln);
        }
        return lines;
    }


    /**
     * Any parse failure, or a type not listed, yields STRING with the original text: NUMBER_INT
     * with '3.5' throws NumberFormatException and returns (STRING, '3.5'). Boolean never fails:
     * only 'true' in any letter case gives true, so 'yes' becomes false.
     */
    public static Pair<ValueType, Object> parseTyped(ValueType vt, String text)
    {
        try {
            if (vt == NUMBER) {
                return new Pair(NUMBER, Double.parseDouble(text));
            } else if (vt == NUMBER_INT) {
                return new Pair(NUMBER_INT, Integer.parseInt(text));
            } else if (vt == NUMBER_LONG) {
                return new Pair(NUMBER_LONG, Long.parseLong(text));
            } else if (vt == NUMBER_DECIMAL) {
                return new Pair(NUMBER_DECIMAL, Decimal128.parse(text));
            } else if (vt == BOOLEAN) {
                return new Pair(BOOLEAN, Boolean.parseBoolean(text));
            } else if (vt == DATE) {
                DateTime datetime = DateParser2.parse(text);
                if (datetime == null) {
                    return new Pair(STRING, text); // the value was forced into DATE type, and failed
                }
                else
                    return new Pair(DATE, new Date(datetime.getMillis()));
            } else if (vt == OBJECT_ID) {
                return new Pair(OBJECT_ID, new ObjectId(text));
            } else
                return new Pair(STRING, text);
        } catch(Exception e) {
            // Impossible to parse, keep the text as a string
            return new Pair(STRING, text);
        }
    }

    /**
     * Empty text is left to emptyFieldMode, whose empty Optional makes addValue and addNestedValue
     * skip the field; non-empty text is always typed by parseTyped.
     */
    public static Optional<Pair<ValueType, Object>> parseOptionalTyped(ValueType vt, String text,
                                                                       EmptyFieldMode emptyFieldMode)
    {
        if (text.isEmpty())
            return emptyFieldMode.emptyValue();
        else
            return Optional.of(parseTyped(vt, text));
    }

    // Removes empty objects left in the indexed arrays of the document
    private void removeEmptyObjects(Document2 doc)
    {
        // Only indexed-array paths are examined, so there is nothing to prune without a header
        // index.
        if (headerIndex == null)
            return;

        for (Map.Entry<String, Map<Integer, Integer>> entry : headerIndex.entrySet()) {
            Container parent = doc;
            String[] names = entry.getKey().split("\\.");
            // Walks the path segment by segment; the child for the last segment must be that
            // path's ArrayField.
            for (int i = 0; i < names.length; i++) {
                ComparisonNode child = parent.getChild(names[i]);
                if (child == null)
                    return;

                if (child.getType() == ARRAY)
                    parent = (ArrayField) child;
                else if (child.getType() == OBJECT)
                    parent = (EmbeddedDocument) child;
                else
                    throw new RuntimeException("Logic error");
            }

            assert parent instanceof ArrayField;
            ArrayField array = (ArrayField) parent;
            int size = entry.getValue().size();
            // After a removal the loop re-checks the same slot and shortens the bound, as the code
            // expects later elements to move down by one; [{}, {x}, {}] ends as [{x}].
            for (int i = 0; i < size; i++) {
                ComparisonNode element = array.get(i);
                if (element instanceof EmbeddedDocument && !element.hasChildren()) {
                    array.remove(i);
                    i--;
                    size--;
                }
            }
        }
    }

    /**
     * True when every non-empty value parses as a date and at least one value is non-empty, so an
     * all-empty column is not a date column.
     */
    private static boolean isDateColumn(String[] values)
    {
        int nonEmpties = 0;

        try {
            for (int i = 0; i < values.length; i++) {
                if (!values[i].isEmpty()) {
                    DateTime datetime = DateParser2.parse(values[i]);
                    nonEmpties++;
                    if (datetime == null) {
                        return false;
                    }
                }
            }
        } catch(NumberFormatException e) {
            return false;
        }

        return nonEmpties > 0;
    }

    /**
     * Numeric detection is delegated to NumberUtil and mapped to a ValueType; an empty result
     * sends detectColumnType on to the other checks.
     */
    public static Optional<ValueType> detectValueType(String[] values) {
        return NumberUtil.detect(values).map(NumberUtil::toValueType);
    }

    /**
     * Each non-empty value must be accepted by the ObjectId constructor, and at least one
     * non-empty value is required.
     */
    private static boolean isObjectIdColumn(String[] values)
    {
        int nonEmpties = 0;

        for (int i = 0; i < values.length; i++) {
            if (!values[i].isEmpty()) {
                try {
                    new ObjectId(values[i]);
                    nonEmpties++;
                } catch(IllegalArgumentException e) {
                    return false;
                }
            }
        }

        return nonEmpties > 0;
    }

    /**
     * Accepts only true or false in any letter case, so '1' or 'yes' rule the column out; at least
     * one non-empty value is required.
     */
    private static boolean isBooleanColumn(String[] values)
    {
        int nonEmpties = 0;

        for (int i = 0; i < values.length; i++) {
            if (!values[i].isEmpty()) {
                if (values[i].toLowerCase().equals("false")
                        || values[i].toLowerCase().equals("true")) {
                    nonEmpties++;
                } else {
                    return false;
                }
            }
        }

        return nonEmpties > 0;
    }

    /**
     * Tries numeric, date, ObjectId and boolean in that order and takes the first match, so a
     * column the numeric detector accepts is never tested as a date; anything else is STRING.
     */
    static ValueType detectColumnType(String[] values) {
        Optional<ValueType> vt = detectValueType(values);
        if (vt.isPresent()) {
            return vt.get();
        } else if (isDateColumn(values)) {
            return DATE;
        } else if (isObjectIdColumn(values)) {
            return OBJECT_ID;
        } else if (isBooleanColumn(values)) {
            return BOOLEAN;
        } else {
            return STRING;
        }
    }

    /**
     * Start of the last imported record in characters, or the summed raw line lengths in raw mode.
     */
    public long getOffset()
    {
        return offset;
    }

    /**
     * Each trim option applies independently: for '  a  ', both give 'a' and leading-only gives 'a
     * '.
     */
    public String normalizeText(String text) {
        if (options.trimLeadingSpaces && options.trimTrailingSpaces)
            return text.trim();
        else if (options.trimLeadingSpaces)
          return StringUtils2.trimStart(text);
        else if (options.trimTrailingSpaces)
          return StringUtils2.trimEnd(text);
        else
            return text;
    }


    /**
     * Indexed-array map from buildIndexMap, array path to (index to column position); null until a
     * header is parsed and never built for header-less input.
     */
    private Map<String, Map<Integer, Integer>> headerIndex;

}
