/*
 * Feeds a JSON file to ChunkedImporter, which calls init, then nextChunk repeatedly, then close.
 * init records the file size in bytes and opens a UTF-8 reader; nextChunk reads up to 65536
 * characters at a time into one reused buffer.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Imports a JSON file into a collection, read in chunks.
 */
public class FileJsonImporter extends ChunkedImporter {

    private final Path file;
    private BufferedReader reader;
    private final char[] buffer = new char[65536];

    public FileJsonImporter(Path file, IdConflictPolicy policy, DatabaseConnection connection, String database, String collection,
            ImportListener listener) {
        super(connection, database, collection, policy, listener);
        this.file = file;
    }

    @Override
    protected void init() throws IOException {
        // The size is in bytes, while the chunks are counted in characters.
        totalSize = Files.size(file);
        processedSize = 0;
        reader = Files.newBufferedReader(file, StandardCharsets.UTF_8);
    }

    @Override
    protected String nextChunk() throws IOException {
        int n = reader.read(buffer);
        // read returns -1 at the end of the file, which turns into an empty string; every other
        // chunk copies only the n characters just read.
        return n <= 0 ? "" : new String(buffer, 0, n);
    }

    @Override
    protected void close() {
        try {
            // The reader is null when init never ran or failed before opening it.
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            // A failure while closing is only logged at debug level, so it never stops the import.
            org.pmw.tinylog.Logger.debug(e, "Closing {0}", file);
        }
    }
}
