// Stand-in for MongoDB's explain command in the mongod stand-in (StubBackend), which the memory
// backend lacks: for find, count and aggregate it answers with the plan of a collection scan, and
// with the execution counts the stand-in gets by counting the documents the query matches.
package stubs.mongo;

import java.util.List;
import java.util.Map;

import de.bwaldvogel.mongo.bson.Document;

class Explain {

    static Document run(String db, Document query, MapReduce.Server server) {
        if (!(query.get("explain") instanceof Document) || ((Document) query.get("explain")).isEmpty()) {
            return StubBackend.error(2, "BadValue", "explain command requires a nested object");
        }
        Document explained = (Document) query.get("explain");
        String verb = explained.keySet().iterator().next();
        String collection = String.valueOf(explained.get(verb));
        Document filter;
        switch (verb.toLowerCase()) {
            case "find":
                filter = document(explained.get("filter"));
                break;
            case "count":
                filter = document(explained.get("query"));
                break;
            case "aggregate": {
                List<?> pipeline = (List<?>) explained.get("pipeline");
                Object first = pipeline == null || pipeline.isEmpty() ? null : pipeline.get(0);
                filter = first instanceof Map && ((Map<?, ?>) first).containsKey("$match") ? document(((Map<?, ?>) first).get("$match")) : new Document();
                break;
            }
            default:
                return StubBackend.error(59, "CommandNotFound", "Explain failed due to unknown command: " + verb);
        }
        // The plan is always a collection scan, and executionTimeMillis and totalKeysExamined are
        // fixed at 0. Real mongod picks an index scan when an index fits the filter, and it
        // reports measured times and key counts.
        Document total = server.run(db, "count", new Document("count", collection));
        if (!Double.valueOf(1.0).equals(((Number) total.get("ok")).doubleValue())) {
            return total;
        }
        Document count = new Document("count", collection).append("query", filter);
        for (String option : new String[] { "skip", "limit" }) {
            if (explained.get(option) instanceof Number && ((Number) explained.get(option)).longValue() != 0) {
                count.append(option, Math.abs(((Number) explained.get(option)).longValue()));
            }
        }
        Document matched = server.run(db, "count", count);
        if (!Double.valueOf(1.0).equals(((Number) matched.get("ok")).doubleValue())) {
            return matched;
        }
        // Skip and limit change only nReturned here. Real mongod adds SKIP and LIMIT stages to the
        // winning plan, and it can stop the scan early. In that case totalDocsExamined falls below
        // the collection's count.
        Document scan = new Document("stage", "COLLSCAN").append("filter", filter).append("direction", "forward");
        Document winningPlan = scan;
        if (explained.get("sort") instanceof Map && !((Map<?, ?>) explained.get("sort")).isEmpty()) {
            winningPlan = new Document("stage", "SORT").append("sortPattern", explained.get("sort")).append("inputStage", scan);
        }
        Document planner = new Document("plannerVersion", 1)
                .append("namespace", db + "." + collection)
                .append("indexFilterSet", false)
                .append("parsedQuery", filter)
                .append("winningPlan", winningPlan)
                .append("rejectedPlans", List.of());
        Document stats = new Document("executionSuccess", true)
                .append("nReturned", matched.get("n"))
                .append("executionTimeMillis", 0)
                .append("totalKeysExamined", 0)
                .append("totalDocsExamined", total.get("n"));
        return new Document("queryPlanner", planner)
                .append("executionStats", stats)
                .append("ok", 1.0);
    }

    private static Document document(Object value) {
        return value instanceof Document ? (Document) value : new Document();
    }
}
