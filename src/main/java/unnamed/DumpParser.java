/*
 * Scans a dump folder on disk into a flat list of DumpEntry objects. The top folder is checked for
 * oplog files first; then each subfolder is taken as a database and its .bson and .bson.gz files
 * as collections. A missing or unreadable folder makes Files.list throw, and the IOException
 * leaves parse.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Reads what a mongodump folder holds: a subfolder per database with a collection.bson (or
 * collection.bson.gz) per collection, and optionally oplog.bson at the top.
 */
public final class DumpParser {

    private DumpParser() {
    }

    /**
     * The dump's entries, databases and collections in name order, the oplog first; empty when the
     * folder holds no dump.
     */
    public static List<DumpEntry> parse(String root) throws IOException {
        Path dir = Paths.get(root);
        List<DumpEntry> entries = new ArrayList<>();
        // Both names are tested, so a folder holding both oplog files yields two oplog entries,
        // the plain one first.
        for (String name : new String[] { "oplog.bson", "oplog.bson.gz" }) {
            if (Files.isRegularFile(dir.resolve(name))) {
                entries.add(new DumpEntry("", "oplog", dir.resolve(name), name.endsWith(".gz"), true));
            }
        }
        for (Path database : list(dir)) {
            // Top-level files other than the oplog are passed over; only folders count as
            // databases, and their own subfolders are not entered.
            if (!Files.isDirectory(database)) {
                continue;
            }
            for (Path file : list(database)) {
                String name = file.getFileName().toString();
                boolean compressed = name.endsWith(".bson.gz");
                if (Files.isRegularFile(file) && (compressed || name.endsWith(".bson"))) {
                    // Strips the suffix, 8 characters for ".bson.gz" and 5 for ".bson", so
                    // "users.bson.gz" becomes the collection "users".
                    String collection = name.substring(0, name.length() - (compressed ? 8 : 5));
                    entries.add(new DumpEntry(database.getFileName().toString(), collection, file, compressed, false));
                }
            }
        }
        return entries;
    }

    /**
     * Sorting gives name order whatever order the file system lists in; try-with-resources closes
     * the directory stream.
     */
    private static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.sorted().collect(Collectors.toList());
        }
    }
}
