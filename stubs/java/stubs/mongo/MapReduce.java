// Stand-in for MongoDB's mapReduce command in the mongod stand-in (StubBackend): runs the job's
// JavaScript map, reduce and finalize functions on Mozilla Rhino, with scope, query, sort and limit
// on the input, and out inline or into a collection (replace, merge, reduce; db).
package stubs.mongo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import de.bwaldvogel.mongo.bson.BsonJavaScript;
import de.bwaldvogel.mongo.bson.Document;

class MapReduce {

    /**
     * Runs the mapReduce command; the server function answers the commands it sends (aggregate,
     * getMore, find, drop, insert, update) on the database it names.
     */
    static Document run(String db, Document query, Server server) {
        long start = System.currentTimeMillis();
        // Options such as jsMode, verbose, collation and bypassDocumentValidation are ignored,
        // where mongod honors them.
        String collection = String.valueOf(query.get(query.keySet().iterator().next()));
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            ScriptableObject scope = cx.initStandardObjects();
            // The helpers the server gives map-reduce functions.
            cx.evaluateString(scope, "Array.sum = function (a) { var s = 0; for (var i = 0; i < a.length; i++) s += a[i]; return s; };"
                    + "Array.avg = function (a) { return a.length ? Array.sum(a) / a.length : null; };", "helpers", 1, null);
            if (query.get("scope") instanceof Map) {
                ((Map<?, ?>) query.get("scope")).forEach((name, value) -> ScriptableObject.putProperty(scope, String.valueOf(name), toJs(cx, scope, value)));
            }
            Function map = compile(cx, scope, query.get("map"), "map");
            Function reduce = compile(cx, scope, query.get("reduce"), "reduce");
            Function finalize = query.get("finalize") == null ? null : compile(cx, scope, query.get("finalize"), "finalize");

            // The emitted values of each key, keys in their order of first emission.
            Map<Object, List<Object>> emitted = new LinkedHashMap<>();
            int[] emits = { 0 };
            ScriptableObject.putProperty(scope, "emit", new BaseFunction() {
                @Override
                public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
                    emitted.computeIfAbsent(toJava(args.length > 0 ? args[0] : null), k -> new ArrayList<>()).add(args.length > 1 ? args[1] : null);
                    emits[0]++;
                    return Undefined.instance;
                }
            });

            List<Document> input = readInput(db, collection, query, server);
            for (Document document : input) {
                map.call(cx, scope, (Scriptable) toJs(cx, scope, document), new Object[0]);
            }

            // Keys of types outside null, number, string and document all rank 4 and are ordered
            // by their text. This covers lists, booleans, dates and ObjectIds. BSON comparison
            // order, which mongod uses, keeps these types in separate ranks.
            TreeMap<Object, Object> results = new TreeMap<>(MapReduce::compareKeys);
            int reduces = 0;
            for (Map.Entry<Object, List<Object>> entry : emitted.entrySet()) {
                List<Object> values = entry.getValue();
                Object value = values.get(0);
                if (values.size() > 1) {
                    // reduce runs once, with all emitted values of a key. mongod may call reduce
                    // several times on partial batches and feed earlier results back in, so a
                    // reduce function that is not re-reducible can pass here and fail on mongod.
                    value = reduce.call(cx, scope, scope, new Object[] { toJs(cx, scope, entry.getKey()), cx.newArray(scope, values.toArray()) });
                    reduces++;
                }
                results.put(entry.getKey(), value);
            }

            Object out = query.get("out");
            String action = "inline";
            String target = null;
            String targetDb = db;
            if (out instanceof String) {
                action = "replace";
                target = (String) out;
            } else if (out instanceof Map) {
                Map<?, ?> spec = (Map<?, ?>) out;
                // If the out document names more than one action, the last match in this array's
                // order silently wins.
                for (String a : new String[] { "inline", "replace", "merge", "reduce" }) {
                    if (spec.containsKey(a)) {
                        action = a;
                        target = a.equals("inline") ? null : String.valueOf(spec.get(a));
                    }
                }
                if (spec.get("db") != null) {
                    targetDb = String.valueOf(spec.get("db"));
                }
            }

            List<Document> output = new ArrayList<>();
            for (Map.Entry<Object, Object> result : results.entrySet()) {
                Object value = result.getValue();
                if (action.equals("reduce")) {
                    Document existing = findById(targetDb, target, result.getKey(), server);
                    if (existing != null) {
                        value = reduce.call(cx, scope, scope, new Object[] { toJs(cx, scope, result.getKey()),
                                cx.newArray(scope, new Object[] { toJs(cx, scope, existing.get("value")), value }) });
                        reduces++;
                    }
                }
                if (finalize != null) {
                    value = finalize.call(cx, scope, scope, new Object[] { toJs(cx, scope, result.getKey()), value });
                }
                Document document = new Document("_id", result.getKey());
                document.put("value", toJava(value));
                output.add(document);
            }

            Document reply = new Document();
            if (action.equals("inline")) {
                reply.put("results", output);
            } else {
                write(targetDb, target, action, output, server);
                if (targetDb.equals(db)) {
                    reply.put("result", target);
                } else {
                    Document result = new Document("db", targetDb);
                    result.put("collection", target);
                    reply.put("result", result);
                }
            }
            reply.put("timeMillis", (int) (System.currentTimeMillis() - start));
            Document counts = new Document("input", input.size());
            counts.put("emit", emits[0]);
            counts.put("reduce", reduces);
            counts.put("output", output.size());
            reply.put("counts", counts);
            reply.put("ok", 1.0);
            return reply;
        } catch (RhinoException e) {
            return StubBackend.error(139, "JSInterpreterFailure", e.getMessage());
        } catch (IllegalArgumentException e) {
            return StubBackend.error(9, "FailedToParse", e.getMessage());
        } finally {
            Context.exit();
        }
    }

    /** Answers a command on a database. */
    interface Server {
        Document run(String db, String command, Document query);
    }

    private static Function compile(Context cx, Scriptable scope, Object source, String name) {
        if (source == null) {
            throw new IllegalArgumentException("'" + name + "' is required");
        }
        String code = source instanceof BsonJavaScript ? ((BsonJavaScript) source).getCode() : String.valueOf(source);
        return cx.compileFunction(scope, code, name, 1, null);
    }

    /** The input documents: the collection (or view) with the job's query, sort and limit. */
    private static List<Document> readInput(String db, String collection, Document query, Server server) {
        List<Object> pipeline = new ArrayList<>();
        if (query.get("query") instanceof Map && !((Map<?, ?>) query.get("query")).isEmpty()) {
            pipeline.add(new Document("$match", query.get("query")));
        }
        if (query.get("sort") instanceof Map && !((Map<?, ?>) query.get("sort")).isEmpty()) {
            pipeline.add(new Document("$sort", query.get("sort")));
        }
        if (query.get("limit") instanceof Number && ((Number) query.get("limit")).longValue() > 0) {
            pipeline.add(new Document("$limit", ((Number) query.get("limit")).longValue()));
        }
        Document aggregate = new Document("aggregate", collection);
        aggregate.put("pipeline", pipeline);
        aggregate.put("cursor", new Document());
        Document reply = server.run(db, "aggregate", aggregate);
        if (!Double.valueOf(1.0).equals(((Number) reply.get("ok")).doubleValue())) {
            throw new IllegalArgumentException(String.valueOf(reply.get("errmsg")));
        }
        List<Document> documents = new ArrayList<>();
        Document cursor = (Document) reply.get("cursor");
        while (true) {
            for (Object document : (List<?>) cursor.get(cursor.containsKey("firstBatch") ? "firstBatch" : "nextBatch")) {
                documents.add((Document) document);
            }
            Object id = cursor.get("id");
            if (!(id instanceof Number) || ((Number) id).longValue() == 0) {
                return documents;
            }
            Document getMore = new Document("getMore", id);
            getMore.put("collection", collection);
            cursor = (Document) server.run(db, "getMore", getMore).get("cursor");
        }
    }

    private static Document findById(String db, String collection, Object id, Server server) {
        Document find = new Document("find", collection);
        find.put("filter", new Document("_id", id));
        List<?> batch = (List<?>) ((Document) server.run(db, "find", find).get("cursor")).get("firstBatch");
        return batch.isEmpty() ? null : (Document) batch.get(0);
    }

    private static void write(String db, String collection, String action, List<Document> output, Server server) {
        if (action.equals("replace")) {
            try {
                // replace drops the target and then inserts, with no atomic swap. Readers can see
                // the collection missing or partly filled.
                server.run(db, "drop", new Document("drop", collection));
            } catch (RuntimeException e) {
                // no such collection yet
            }
            if (!output.isEmpty()) {
                Document insert = new Document("insert", collection);
                insert.put("documents", output);
                server.run(db, "insert", insert);
            }
            return;
        }
        // merge and reduce replace the documents of the same keys and keep the others.
        List<Document> updates = new ArrayList<>();
        for (Document document : output) {
            Document update = new Document("q", new Document("_id", document.get("_id")));
            update.put("u", document);
            update.put("upsert", true);
            updates.add(update);
        }
        if (!updates.isEmpty()) {
            Document update = new Document("update", collection);
            update.put("updates", updates);
            server.run(db, "update", update);
        }
    }

    /** Keys in output order: null, numbers, strings, documents, others (by their text). */
    private static int compareKeys(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int rank(Object key) {
        return key == null ? 0 : key instanceof Number ? 1 : key instanceof String ? 2 : key instanceof Map ? 3 : 4;
    }

    static Object toJs(Context cx, Scriptable scope, Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            // Every number becomes a JavaScript double, so 64-bit integers lose precision above
            // 2^53. mongod passes them to the functions as NumberLong objects.
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return cx.newObject(scope, "Date", new Object[] { (double) ((Date) value).getTime() });
        }
        if (value instanceof Map) {
            Scriptable object = cx.newObject(scope);
            ((Map<?, ?>) value).forEach((k, v) -> ScriptableObject.putProperty(object, String.valueOf(k), toJs(cx, scope, v)));
            return object;
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            Object[] elements = new Object[list.size()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = toJs(cx, scope, list.get(i));
            }
            return cx.newArray(scope, elements);
        }
        return Context.javaToJS(value, scope);
    }

    static Object toJava(Object value) {
        if (value == null || value instanceof Undefined) {
            return null;
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d;
        }
        if (value instanceof NativeArray) {
            List<Object> list = new ArrayList<>();
            for (Object element : (NativeArray) value) {
                list.add(toJava(element));
            }
            return list;
        }
        if (value instanceof Scriptable && "Date".equals(((Scriptable) value).getClassName())) {
            return Context.jsToJava(value, Date.class);
        }
        if (value instanceof Scriptable) {
            Scriptable object = (Scriptable) value;
            Document document = new Document();
            for (Object id : object.getIds()) {
                Object v = id instanceof Integer ? object.get((Integer) id, object) : object.get(String.valueOf(id), object);
                document.put(String.valueOf(id), toJava(v));
            }
            return document;
        }
        return value;
    }
}
