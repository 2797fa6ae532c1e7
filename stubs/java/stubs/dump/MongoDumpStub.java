// Stand-in for MongoDB's mongodump (see DumpTools): dumps databases and collections of a server
// into a dump folder or an archive file.
package stubs.dump;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

public class MongoDumpStub {

    public static void main(String[] args) {
        System.exit(DumpTools.run("mongodump", args, MongoDumpStub::dump));
    }

    static void dump(DumpTools t, MongoClient client) throws Exception {
        if (t.has("--collection") && !t.has("--db")) {
            throw new IllegalArgumentException("cannot dump a collection without a specified database");
        }
        if (t.has("--query") && !t.has("--collection")) {
            throw new IllegalArgumentException("cannot dump using a query without a specified collection");
        }
        DBObject query = t.has("--query") ? BasicDBObject.parse(t.get("--query")) : new BasicDBObject();
        boolean gzip = t.has("--gzip");
        List<String> dbs = new ArrayList<>();
        if (t.has("--db")) {
            dbs.add(t.get("--db"));
        } else {
            for (String name : client.listDatabaseNames()) {
                if (!name.equals("local")) {
                    dbs.add(name);
                }
            }
        }
        boolean archive = t.has("--archive");
        Path out = Paths.get(t.opts.getOrDefault("--out", "dump"));
        OutputStream archiveOut = null;
        if (archive) {
            Path file = Paths.get(t.get("--archive"));
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            archiveOut = DumpTools.output(file, gzip);
            DumpTools.writeDoc(archiveOut, new BasicDBObject("archive", "stand-in").append("version", 1));
        }
        try {
            for (String dbName : dbs) {
                DB db = client.getDB(dbName);
                List<String> colls = new ArrayList<>();
                if (t.has("--collection")) {
                    colls.add(t.get("--collection"));
                } else {
                    for (String c : db.getCollectionNames()) {
                        if (!c.startsWith("system.")) {
                            colls.add(c);
                        }
                    }
                }
                for (String coll : colls) {
                    String ns = dbName + "." + coll;
                    BasicDBObject meta = DumpTools.metadata(db, coll);
                    long total = db.getCollection(coll).count(query);
                    long n = 0;
                    if (archive) {
                        DumpTools.log("writing " + ns + " to archive '" + t.get("--archive") + "'");
                        DumpTools.writeDoc(archiveOut, new BasicDBObject("db", dbName).append("collection", coll).append("metadata", meta));
                        try (DBCursor cursor = db.getCollection(coll).find(query)) {
                            for (DBObject doc : cursor) {
                                DumpTools.writeDoc(archiveOut, new BasicDBObject("doc", doc));
                                n++;
                            }
                        }
                        DumpTools.writeDoc(archiveOut, new BasicDBObject("end", ns));
                    } else {
                        Path dir = out.resolve(dbName);
                        Files.createDirectories(dir);
                        String ext = gzip ? ".gz" : "";
                        Path bson = dir.resolve(coll + ".bson" + ext);
                        DumpTools.log("writing " + ns + " to " + bson);
                        try (OutputStream o = DumpTools.output(bson, gzip); DBCursor cursor = db.getCollection(coll).find(query)) {
                            for (DBObject doc : cursor) {
                                DumpTools.writeDoc(o, doc);
                                n++;
                            }
                        }
                        Path metaFile = dir.resolve(coll + ".metadata.json" + ext);
                        DumpTools.log("writing " + ns + " metadata to " + metaFile);
                        try (OutputStream o = DumpTools.output(metaFile, gzip)) {
                            o.write(DumpTools.json(meta).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        }
                    }
                    DumpTools.log(DumpTools.progress(ns, n, Math.max(total, n)));
                    DumpTools.log("done dumping " + ns + " (" + n + " document" + (n == 1 ? "" : "s") + ")");
                }
            }
            // No oplog is captured. With --oplog this writes an empty oplog.bson and reports 0
            // entries, and with --archive it writes nothing. mongodump instead records the oplog
            // entries made while the dump runs.
            if (t.has("--oplog") && !archive) {
                Files.createDirectories(out);
                Files.write(out.resolve("oplog.bson"), new byte[0]);
                DumpTools.log("writing captured oplog to " + out.resolve("oplog.bson"));
                DumpTools.log("\tdumped 0 oplog entries");
            }
        } finally {
            if (archiveOut != null) {
                archiveOut.close();
            }
        }
    }
}
