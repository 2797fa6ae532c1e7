/*
 * Streams JSON text through a character-level splitter that tracks brace depth, string quotes and
 * escapes across chunk boundaries. Each completed top-level object is parsed with
 * BasicDBObject.parse and written with ExportRunner.writeDocument under the chosen id policy.
 * Subclasses supply init, nextChunk and close: run calls init once, then nextChunk until it
 * returns an empty string, and close at the end whatever the outcome. The listener hears progress
 * after each chunk and then finished, cancelled or failed. validateOnly runs the same parse
 * without dropping or writing anything.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import org.bson.json.JsonParseException;

/**
 * Imports JSON text read in chunks into a collection: one document (mongo shell or mongoexport
 * JSON), several in a row, with or without commas, or an array of them. Text that is not JSON
 * stops the import with the line it is on. Progress is counted in characters.
 */
public abstract class ChunkedImporter implements ImportJob, Runnable {

    protected final DatabaseConnection connection;
    protected final String database;
    protected final String collection;
    protected final IdConflictPolicy policy;
    protected final ImportListener listener;
    /**
     * The count in status is documents, written or, when only validating, parsed; it is not
     * characters.
     */
    protected final DefaultImportStatus status = new DefaultImportStatus(null, null, null);

    /**
     * processedSize grows by each chunk's length in characters; init sets both values.
     */
    protected long totalSize;
    protected long processedSize;

    /** Only reads the text, so errors in it are found before anything is written. */
    protected boolean validateOnly;
    /**
     * Volatile so that cancel and the state queries work from a thread other than the one running
     * run.
     */
    private volatile boolean cancelled;
    private volatile boolean started;
    private volatile boolean finished;

    // The splitter's state across chunks.
    private final StringBuilder current = new StringBuilder();
    /**
     * Number of braces open in the current document; 0 means the splitter is between documents.
     */
    private int depth;
    private boolean inString;
    /**
     * The quote that opened the current string, so a ' inside "..." does not end it.
     */
    private char quote;
    private boolean escaped;
    /**
     * 1-based line of the character being read; startLine is the line of the current document's
     * opening brace.
     */
    private int line = 1;
    private int startLine;

    protected ChunkedImporter(DatabaseConnection connection, String database, String collection, IdConflictPolicy policy,
            ImportListener listener) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        // A null policy falls back to OVERWRITE_EXISTING.
        this.policy = policy == null ? IdConflictPolicy.OVERWRITE_EXISTING : policy;
        this.listener = listener;
    }

    /**
     * Sets totalSize (and processedSize) before the first chunk is read.
     */
    protected abstract void init() throws Exception;

    /**
     * The next piece of the text; empty at its end.
     */
    protected abstract String nextChunk() throws Exception;

    /**
     * Called when the import ends, also after an error.
     */
    protected void close() {
    }

    @Override
    public void run() {
        started = true;
        int count = 0;
        try {
            init();
            DBCollection target = connection.getClient().getDB(database).getCollection(collection);
            // The drop happens before the first chunk is read, so a later parse error leaves the
            // collection empty or partly filled; in validate-only mode nothing is dropped.
            if (policy == IdConflictPolicy.DROP_EXISTING_COLLECTION && !validateOnly) {
                target.drop();
            }
            // An empty chunk ends the loop, so a subclass must not return an empty string before
            // the end of the text; a null chunk throws and ends the import as a failure.
            for (String chunk = nextChunk(); !chunk.isEmpty(); chunk = nextChunk()) {
                for (int i = 0; i < chunk.length(); i++) {
                    // Cancellation is checked for every character, so it takes effect in the
                    // middle of a chunk; close in finally still runs.
                    if (cancelled) {
                        status.setCount(count);
                        listener.onImportCancelled(status);
                        return;
                    }
                    DBObject document = accept(chunk.charAt(i));
                    // Only documents for which writeDocument returns true are counted; in
                    // validate-only mode every parsed document counts.
                    if (document != null && (validateOnly || ExportRunner.writeDocument(target, document, policy))) {
                        count++;
                    }
                }
                // Progress is reported once per chunk, after all of its characters are taken.
                processedSize += chunk.length();
                listener.onProgress(processedSize, totalSize);
            }
            // Text that ends inside a document or a string is an error, reported at the line where
            // that document started.
            if (depth > 0 || inString) {
                throw new JsonParseException("line " + startLine + ": the document starting here is not complete");
            }
            status.setCount(count);
            listener.onImportFinished(status);
        } catch (Exception e) {
            status.setCount(count);
            // The count so far is kept, so the listener learns how many documents went in before
            // the failure.
            listener.onImportFailed(status, e.getMessage(), false);
        } finally {
            close();
            finished = true;
        }
    }

    /**
     * Takes the next character; returns the document it completes, if any.
     */
    private DBObject accept(char c) {
        // Lines are counted for every character, inside strings too, so the numbers match the
        // text's physical lines.
        if (c == '\n') {
            line++;
        }
        // Between documents only whitespace, commas and array brackets are allowed; that is how
        // arrays and comma-separated or back-to-back documents pass, e.g. [{a:1},{b:2}] yields two
        // documents.
        if (depth == 0) {
            if (c == '{') {
                depth = 1;
                startLine = line;
                current.setLength(0);
                current.append(c);
            } else if (!Character.isWhitespace(c) && c != ',' && c != '[' && c != ']') {
                // Any other character, such as a bare value or a stray '}', stops the import.
                throw new JsonParseException("line " + line + ": unexpected '" + c + "' outside of a document");
            }
            return null;
        }
        current.append(c);
        // Inside a string only escapes and the closing quote matter, so a brace in text such as
        // "a{b" does not change depth.
        if (inString) {
            if (escaped) {
                // The character after a backslash is taken as is, so \" does not close the string.
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                inString = false;
            }
        } else if (c == '"' || c == '\'') {
            // Both double and single quotes open a string.
            inString = true;
            quote = c;
        } else if (c == '{') {
            depth++;
        } else if (c == '}' && --depth == 0) {
            // Only the brace that brings depth back to zero completes a document; inner closing
            // braces just decrement it.
            try {
                // The whole text from the opening brace to its match is parsed at once, so the
                // parser decides which syntax is valid.
                return BasicDBObject.parse(current.toString());
            } catch (RuntimeException e) {
                // Parse errors are thrown again with the line where the document started.
                throw new JsonParseException("line " + startLine + ": " + e.getMessage());
            }
        }
        return null;
    }

    public void setValidateOnly(boolean validateOnly) {
        this.validateOnly = validateOnly;
    }

    @Override
    public boolean hasStarted() {
        return started;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public long getCompletedCount() {
        return processedSize;
    }

    @Override
    public long getTotalCount() {
        return totalSize;
    }
}
