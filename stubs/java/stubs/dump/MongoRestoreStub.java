// Stand-in for MongoDB's mongorestore (see DumpTools): restores a dump folder, one collection's
// .bson file or an archive written by the mongodump stand-in into a server.
package stubs.dump;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.bson.BSONObject;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;

public class MongoRestoreStub {

    public static void main(String[] args) {
        System.exit(DumpTools.run("mongorestore", args, MongoRestoreStub::restore));
    }

    long ok;
    long failed;
    final DumpTools t;
    final MongoClient client;

    MongoRestoreStub(DumpTools t, MongoClient client) {
        this.t = t;
        this.client = client;
    }

    static void restore(DumpTools t, MongoClient client) throws Exception {
        MongoRestoreStub r = new MongoRestoreStub(t, client);
        if (t.has("--collection") && !t.has("--db")) {
            throw new IllegalArgumentException("cannot restore a collection without a specified database");
        }
        if (t.has("--archive")) {
            r.restoreArchive(Paths.get(t.get("--archive")));
        } else {
            String dir = t.has("--dir") ? t.get("--dir") : t.positional.isEmpty() ? "dump" : t.positional.get(0);
            r.restorePath(Paths.get(dir));
        }
        DumpTools.log(r.ok + " document(s) restored successfully. " + r.failed + " document(s) failed to restore.");
    }

    boolean wanted(String db, String coll) {
        return (!t.has("--db") || t.get("--db").equals(db)) && (!t.has("--collection") || t.get("--collection").equals(coll));
    }

    void restorePath(Path path) throws Exception {
        if (!Files.exists(path)) {
            throw new IllegalArgumentException("mongorestore target '" + path + "' invalid: no such file or directory");
        }
        if (Files.isRegularFile(path)) {
            String file = path.getFileName().toString();
            if (!t.has("--db")) {
                throw new IllegalArgumentException("cannot restore a single file without a specified database");
            }
            String coll = t.has("--collection") ? t.get("--collection") : file.replaceAll("\\.bson(\\.gz)?$", "");
            restoreFile(t.get("--db"), coll, path);
            return;
        }
        if (containsBson(path) && t.has("--db")) {
            restoreDatabaseDir(t.get("--db"), path);
            return;
        }
        List<Path> dbDirs = new ArrayList<>();
        try (DirectoryStream<Path> s = Files.newDirectoryStream(path)) {
            for (Path p : s) {
                if (Files.isDirectory(p)) {
                    dbDirs.add(p);
                }
            }
        }
        dbDirs.sort(null);
        for (Path dbDir : dbDirs) {
            String db = dbDir.getFileName().toString();
            if (!t.has("--db") || t.get("--db").equals(db)) {
                DumpTools.log("building a list of collections to restore from " + db + " dir");
                restoreDatabaseDir(db, dbDir);
            }
        }
    }

    static boolean containsBson(Path dir) throws Exception {
        try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, "*.{bson,bson.gz}")) {
            return s.iterator().hasNext();
        }
    }

    void restoreDatabaseDir(String db, Path dir) throws Exception {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, "*.{bson,bson.gz}")) {
            s.forEach(files::add);
        }
        files.sort(null);
        for (Path f : files) {
            String coll = f.getFileName().toString().replaceAll("\\.bson(\\.gz)?$", "");
            if (wanted(db, coll) && !coll.startsWith("system.")) {
                restoreFile(db, coll, f);
            }
        }
    }

    void restoreFile(String db, String coll, Path bson) throws Exception {
        String ns = db + "." + coll;
        String base = bson.getFileName().toString().replaceAll("\\.bson(\\.gz)?$", "");
        DBObject meta = null;
        for (String name : new String[] { base + ".metadata.json", base + ".metadata.json.gz" }) {
            Path m = bson.resolveSibling(name);
            if (Files.exists(m)) {
                DumpTools.log("reading metadata for " + ns + " from " + m);
                try (InputStream in = DumpTools.input(m)) {
                    meta = BasicDBObject.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        DBCollection target = begin(db, coll, meta);
        DumpTools.log("restoring " + ns + " from " + bson);
        long n = 0;
        long before = failed;
        try (InputStream in = DumpTools.input(bson)) {
            BSONObject doc;
            while ((doc = DumpTools.readDoc(in)) != null) {
                insert(target, new BasicDBObject(doc.toMap()));
                n++;
            }
        }
        end(target, ns, meta, n - (failed - before), failed - before);
    }

    void restoreArchive(Path file) throws Exception {
        if (!Files.isRegularFile(file)) {
            throw new IllegalArgumentException("error opening archive file: " + file + ": no such file");
        }
        try (InputStream in = DumpTools.input(file)) {
            BSONObject head = DumpTools.readDoc(in);
            if (head == null || !"stand-in".equals(head.get("archive"))) {
                throw new IllegalArgumentException("stream or file does not appear to be a mongodump archive");
            }
            BSONObject rec;
            DBCollection target = null;
            String ns = null;
            DBObject meta = null;
            long n = 0;
            long before = 0;
            boolean wanted = false;
            while ((rec = DumpTools.readDoc(in)) != null) {
                if (rec.containsField("collection")) {
                    String db = (String) rec.get("db");
                    String coll = (String) rec.get("collection");
                    ns = db + "." + coll;
                    wanted = wanted(db, coll);
                    if (wanted) {
                        meta = (DBObject) rec.get("metadata");
                        target = begin(db, coll, meta);
                        DumpTools.log("restoring " + ns + " from archive '" + file + "'");
                        n = 0;
                        before = failed;
                    }
                } else if (rec.containsField("doc")) {
                    if (wanted) {
                        insert(target, new BasicDBObject(((BSONObject) rec.get("doc")).toMap()));
                        n++;
                    }
                } else if (rec.containsField("end") && wanted) {
                    end(target, ns, meta, n - (failed - before), failed - before);
                    wanted = false;
                }
            }
        }
    }

    /**
     * The metadata is not used to create the collection, so options it records, such as a capped
     * size, are not applied. mongorestore creates the collection with those options before
     * inserting. Only the metadata's indexes are used, in end.
     */
    DBCollection begin(String db, String coll, DBObject meta) {
        DBCollection c = client.getDB(db).getCollection(coll);
        if (t.has("--drop")) {
            DumpTools.log("dropping: " + db + "." + coll);
            c.drop();
        }
        return c;
    }

    void insert(DBCollection c, DBObject doc) {
        try {
            // Documents are inserted one at a time, and each is counted as restored or failed on
            // its own. mongorestore sends them in batches.
            c.insert(doc);
            ok++;
        } catch (MongoException e) {
            failed++;
            if (t.has("--stopOnError")) {
                throw e;
            }
            DumpTools.log("error: " + e.getMessage());
        }
    }

    void end(DBCollection c, String ns, DBObject meta, long restored, long failures) {
        DumpTools.log(DumpTools.progress(ns, restored + failures, restored + failures));
        DumpTools.log("finished restoring " + ns + " (" + restored + " document" + (restored == 1 ? "" : "s") + ", "
                + failures + " failure" + (failures == 1 ? "" : "s") + ")");
        if (meta != null && !t.has("--noIndexRestore") && meta.get("indexes") instanceof BasicDBList) {
            DumpTools.log("restoring indexes for collection " + ns + " from metadata");
            for (Object o : (BasicDBList) meta.get("indexes")) {
                DBObject index = (DBObject) o;
                if ("_id_".equals(index.get("name"))) {
                    continue;
                }
                BasicDBObject options = new BasicDBObject(index.toMap());
                options.removeField("key");
                options.removeField("v");
                c.createIndex((DBObject) index.get("key"), options);
            }
        }
    }
}
