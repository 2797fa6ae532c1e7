// Stand-in for MongoDB's read-only views in the mongod stand-in (StubBackend): "create" with viewOn
// and pipeline keeps the definition, listCollections reports it (type "view"), and find, count and
// aggregate on a view run its pipeline on the source collection (views on views included).
package stubs.mongo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import de.bwaldvogel.mongo.bson.Document;

class Views {

    /** "db.view" to {viewOn, pipeline} */
    private final Map<String, Document> views = new ConcurrentHashMap<>();

    boolean isView(String db, String name) {
        return views.containsKey(db + "." + name);
    }

    /**
     * The answer to a command that concerns a view, or null for the backend to answer it. The
     * server function runs a rewritten command on the same database.
     */
    Document handle(String db, String command, Document query, BiFunction<String, Document, Document> server) {
        String target = String.valueOf(query.get(query.keySet().iterator().next()));
        switch (command) {
            case "create":
                if (!query.containsKey("viewOn")) {
                    return null;
                }
                if (isView(db, target) || collectionExists(db, target, server)) {
                    return StubBackend.error(48, "NamespaceExists", "a collection or view '" + db + "." + target + "' already exists");
                }
                Document definition = new Document("viewOn", query.get("viewOn"));
                definition.put("pipeline", query.containsKey("pipeline") ? query.get("pipeline") : new ArrayList<>());
                // Definitions are kept only in this map and not in a system.views collection as
                // mongod keeps them, so no system.views entry appears among the database's
                // collections.
                views.put(db + "." + target, definition);
                return new Document("ok", 1.0);
            case "drop":
                if (views.remove(db + "." + target) == null) {
                    return null;
                }
                Document dropped = new Document("ns", db + "." + target);
                dropped.put("ok", 1.0);
                return dropped;
            case "aggregate": {
                if (!isView(db, target)) {
                    return null;
                }
                List<Object> pipeline = resolve(db, target);
                pipeline.addAll((List<?>) query.get("pipeline"));
                Document rewritten = new Document(query);
                rewritten.remove("aggregate");
                Document aggregate = new Document("aggregate", source(db, target));
                aggregate.putAll(rewritten);
                aggregate.put("pipeline", pipeline);
                return server.apply("aggregate", aggregate);
            }
            case "find": {
                if (!isView(db, target)) {
                    return null;
                }
                List<Object> pipeline = resolve(db, target);
                addStage(pipeline, "$match", query.get("filter"));
                addStage(pipeline, "$sort", query.get("sort"));
                addStage(pipeline, "$skip", query.get("skip"));
                addStage(pipeline, "$limit", query.get("limit"));
                addStage(pipeline, "$project", query.get("projection"));
                Document aggregate = new Document("aggregate", source(db, target));
                aggregate.put("pipeline", pipeline);
                Document cursor = new Document();
                if (query.get("batchSize") instanceof Number) {
                    cursor.put("batchSize", query.get("batchSize"));
                }
                aggregate.put("cursor", cursor);
                return server.apply("aggregate", aggregate);
            }
            case "count": {
                if (!isView(db, target)) {
                    return null;
                }
                List<Object> pipeline = resolve(db, target);
                addStage(pipeline, "$match", query.get("query"));
                addStage(pipeline, "$skip", query.get("skip"));
                addStage(pipeline, "$limit", query.get("limit"));
                pipeline.add(new Document("$count", "n"));
                Document aggregate = new Document("aggregate", source(db, target));
                aggregate.put("pipeline", pipeline);
                aggregate.put("cursor", new Document());
                Document reply = server.apply("aggregate", aggregate);
                List<?> batch = (List<?>) ((Document) reply.get("cursor")).get("firstBatch");
                Document count = new Document("n", batch.isEmpty() ? 0 : ((Document) batch.get(0)).get("n"));
                count.put("ok", 1.0);
                return count;
            }
            default:
                return null;
        }
    }

    /** Adds the database's views to a listCollections answer. */
    void addTo(String db, Document reply) {
        @SuppressWarnings("unchecked")
        List<Object> batch = (List<Object>) ((Document) reply.get("cursor")).get("firstBatch");
        String prefix = db + ".";
        views.forEach((key, definition) -> {
            if (key.startsWith(prefix)) {
                Document info = new Document("name", key.substring(prefix.length()));
                info.put("type", "view");
                info.put("options", new Document(definition));
                info.put("info", new Document("readOnly", true));
                batch.add(info);
            }
        });
    }

    /** The collection under a view, through views on views. */
    private String source(String db, String view) {
        String name = view;
        while (isView(db, name)) {
            name = String.valueOf(views.get(db + "." + name).get("viewOn"));
        }
        return name;
    }

    /** The stages a view runs on its source collection, those of the views below it first. */
    private List<Object> resolve(String db, String view) {
        List<Object> stages = new ArrayList<>();
        String name = view;
        while (isView(db, name)) {
            Document definition = views.get(db + "." + name);
            stages.addAll(0, (List<?>) definition.get("pipeline"));
            name = String.valueOf(definition.get("viewOn"));
        }
        return stages;
    }

    private static void addStage(List<Object> pipeline, String stage, Object value) {
        if (value == null || (value instanceof Map && ((Map<?, ?>) value).isEmpty())
                || (value instanceof Number && ((Number) value).longValue() == 0 && !stage.equals("$match"))) {
            return;
        }
        pipeline.add(new Document(stage, value instanceof Number && !stage.equals("$match") ? Math.abs(((Number) value).longValue()) : value));
    }

    private static boolean collectionExists(String db, String name, BiFunction<String, Document, Document> server) {
        Document list = server.apply("listCollections", new Document("listCollections", 1));
        return ((List<?>) ((Document) list.get("cursor")).get("firstBatch")).stream()
                .anyMatch(info -> name.equals(((Document) info).get("name")));
    }
}
