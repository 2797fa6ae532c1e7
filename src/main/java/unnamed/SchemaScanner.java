/*
 * Base for schema scanners with a callback-driven entry point and an asynchronous one, plus static
 * helpers that merge scanned Document2 trees. mergeInto walks the source breadth-first and
 * recreates each node's path in the target as EmbeddedDocument levels. At each target node it
 * keeps a map from value type to the number of times that type was seen. mergeAll folds a
 * collection into a new empty document this way, so the counts accumulate across all documents.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public abstract class SchemaScanner {
    /**
     * Starts true, so isDone reports done before any scan has begun.
     */
    protected boolean done = true;

    public SchemaScanner() {
    }

    public abstract void scanSchemaWithCallback(final DatabaseConnection connection, String database, String collection, boolean fullScan, ScanCallback callback, final Collection fields, int limit);

    public abstract void scanSchemaAsync(DatabaseConnection connection, String database, String collection, int limit, boolean fullScan, SchemaScanListener listener);

    /**
     * Default entry point: an asynchronous scan limited to limit documents, with fullScan false.
     */
    public void scanSchema(DatabaseConnection connection, String database, String collection, int limit, SchemaScanListener listener) {
        this.scanSchemaAsync(connection, database, collection, limit, false, listener);
    }

    public abstract void cancel();

    public boolean isDone() {
        return done;
    }

    public static Document2 mergeAll(Collection documents, boolean mergeArraysToFirst) {
        Document2 merged = new Document2();
        Iterator iterator = documents.iterator();

        while(iterator.hasNext()) {
            Document2 document = (Document2)iterator.next();
            mergeInto(merged, document, mergeArraysToFirst);
        }

        return merged;
    }

    public static void mergeInto(Document2 target, Document2 source, boolean mergeArraysToFirst) {
        // FIFO queue of source nodes still to merge; children are appended behind their parents,
        // which gives a breadth-first order.
        LinkedList queue = new LinkedList();
        Iterator sourceIterator = source.getChildren().iterator();

        while(sourceIterator.hasNext()) {
            ComparisonNode val = (ComparisonNode)sourceIterator.next();
            queue.addLast(val);
        }

        while(!queue.isEmpty()) {
            ComparisonNode node = (ComparisonNode)queue.pop();
            List path = node.getPath();
            EmbeddedDocument parent = target;
            Iterator userData = path.iterator();

            // Walk down the target along the node's path, creating missing levels
            while(userData.hasNext()) {
                String nodeField = (String)userData.next();
                // An existing child on the path is reused as an EmbeddedDocument and a missing one
                // is created, so two sources that both have a field a.b share one a node in the
                // target.
                if (parent.hasChild(nodeField)) {
                    parent = (EmbeddedDocument)parent.getChild(nodeField);
                } else {
                    EmbeddedDocument created = new EmbeddedDocument(parent, nodeField);
                    parent.addChild(created);
                    parent = created;
                }
            }

            Object existing = parent.getUserData();
            Map counters;
            // User data that is not already a Map is replaced by a new counter map.
            if (!(existing instanceof Map)) {
                counters = new HashMap<>();
                parent.setUserData(counters);
            } else {
                counters = (Map)existing;
            }

            // Counts this node's type, starting at 1: three sources whose x nodes report types T,
            // U and T leave x with T=2 and U=1.
            counters.compute(node.getType(), (BiFunction<Object, Long, Long>) (k, count) -> {
                return count == null ? 1L : count + 1L;
            });
            Iterator childIterator;
            // Fields of embedded documents are queued so that their own paths get counted.
            if (node instanceof EmbeddedDocument) {
                EmbeddedDocument nested = (EmbeddedDocument)node;
                childIterator = nested.getChildren().iterator();

                while(childIterator.hasNext()) {
                    ComparisonNode child = (ComparisonNode)childIterator.next();
                    queue.addLast(child);
                }
            } else if (!mergeArraysToFirst && node instanceof ArrayField) {
                ArrayField list = (ArrayField)node;
                childIterator = list.getElements().iterator();

                while(childIterator.hasNext()) {
                    ComparisonNode child = (ComparisonNode)childIterator.next();
                    queue.addLast(child);
                }
            }
        }

    }
}
