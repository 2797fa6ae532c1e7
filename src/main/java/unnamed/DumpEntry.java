/*
 * Ties a namespace to a dump file read through FileBsonSource, adding flags for gzip compression
 * and for the oplog; isOplog reports the flag to NamespaceEntry's callers.
 */
package unnamed;

import java.nio.file.Path;

/**
 * A collection's data in a mongodump folder (database/collection.bson, or .bson.gz when
 * compressed), or the folder's oplog.bson.
 */
public class DumpEntry extends NamespaceEntry {

    private final boolean compressed;
    private final boolean oplog;

    public DumpEntry(String database, String collection, Path file, boolean compressed, boolean oplog) {
        super(database, collection, FileBsonSource.forPath(file));
        this.compressed = compressed;
        this.oplog = oplog;
    }

    public boolean isCompressed() {
        return compressed;
    }

    @Override
    public boolean isOplog() {
        return oplog;
    }
}
