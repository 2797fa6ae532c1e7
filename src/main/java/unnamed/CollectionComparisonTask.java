/*
 * Compares two MongoDB collections document by document, matching documents on a configured set of
 * key fields. compareCollections first counts both filtered collections, then makes two passes.
 * The first pass walks the target and looks each document up in the source, which finds
 * target-only documents and keys with several source matches. The second pass walks the source,
 * looks each document up in the target and sorts it into source-only, multiple-match, identical or
 * differing. Progress, status and the final report go out through the onCount, onStatus,
 * onProgress and onReport callbacks, and the cancelled flag stops both loops.
 */
package unnamed;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.Bytes;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.joda.time.DateTime;
import org.pmw.tinylog.Logger;

public class CollectionComparisonTask extends ComparisonTask {

    /**
     * Volatile so that a cancel call from another thread is seen by the scanning loops; it is
     * reset at the start of each comparison and is also set when the comparison fails.
     */
    private volatile boolean cancelled;
    /**
     * May be null; it is used only to show an error dialog when the comparison fails.
     */
    private Shell shell;

    public CollectionComparisonTask(Shell shell) {
        this.shell = shell;
    }

    @Override
    public ComparisonReport compareCollections(ComparisonSpec spec, Object source, Object target) {
        // Resetting here lets the same task object run again after an earlier cancel.
        cancelled = false;
        ComparisonReport report = new ComparisonReport(spec);
        report.setStartTime(new DateTime());

        // The accumulators live outside the try so the finally block can put whatever was gathered
        // into the report, even after a failure or a cancel.
        Set<Object> sourceOnlyIds = new HashSet<>();
        // Keyed by the map of key-field values; LinkedHashMap keeps the groups in the order they
        // were first found.
        Map<Map<String, Object>, DuplicateMatches> duplicates = new LinkedHashMap<>();
        Set<Object> targetOnlyIds = new HashSet<>();
        List<Pair<Object, Object>> differingPairs = new ArrayList<>();
        int sourceSkipped = 0;
        int targetSkipped = 0;
        int processed1 = 0;
        int processed2 = 0;
        long equalCount = 0;
        DBCursor cursor = null;

        try {
            MongoClient client1 = (MongoClient) source;
            MongoClient client2 = (MongoClient) target;
            CollectionSpec collSpec1 = spec.getSource();
            CollectionSpec collSpec2 = spec.getTarget();
            prepare();
            // processed counts documents from both passes against total = n1 + n2. For example,
            // 300 source and 200 target documents give a total of 500, and processed stands at 200
            // after pass one.
            int processed = 0;
            int total = 0;
            DBCollection coll1 = client1.getDB(collSpec1.getDatabaseName())
                    .getCollection(collSpec1.getCollectionName());
            BasicDBObject query1 = parseQuery(collSpec1.getFilter());
            DBCollection coll2 = client2.getDB(collSpec2.getDatabaseName())
                    .getCollection(collSpec2.getCollectionName());
            BasicDBObject query2 = parseQuery(collSpec2.getFilter());
            // These counts feed only onCount and the progress total; the report's document counts
            // come from processed1 and processed2.
            int n1 = coll1.find(query1, new BasicDBObject()).count();
            total += n1;
            int n2 = coll2.find(query2, new BasicDBObject()).count();
            total += n2;
            onCount(n1, n2);
            onStatus("(1/2) Scanning target collection for target-only documents and multiple matches");
            cursor = coll2.find(query2, new BasicDBObject());
            // The no-timeout option keeps the server from timing out this cursor during a long
            // scan in which every document triggers a separate lookup.
            cursor.addOption(Bytes.QUERYOPTION_NOTIMEOUT);
            while (cursor.hasNext() && !cancelled) {
                DBObject doc = cursor.next();
                processed2++;
                Object id = doc.get("_id");
                Map<String, Object> keyValues = extractKeyValues(doc, spec.getKeyFields());
                // A null key map means a key field is missing, so the document cannot be matched
                // and is only counted as skipped.
                if (keyValues == null) {
                    targetSkipped++;
                } else {
                    // Finds source documents that have the same key values and also satisfy the
                    // source filter; try-with-resources closes this inner cursor on every exit.
                    try (DBCursor cursor2 = coll1.find(buildMatchQuery(doc, query1, spec.getKeyFields()), new BasicDBObject())) {
                        if (!cursor2.hasNext()) {
                            targetOnlyIds.add(id);
                        } else {
                            DBObject doc1 = cursor2.next();
                            // A second source hit makes the key ambiguous. The source ids are
                            // collected into the group, and the contains checks keep each id in
                            // the list only once.
                            if (cursor2.hasNext()) {
                                DuplicateMatches duplicateMatches = duplicates.get(keyValues);
                                if (null == duplicateMatches) {
                                    duplicateMatches = new DuplicateMatches(keyValues);
                                    // The target id is added only when the group is first created.
                                    duplicateMatches.getTargetIds().add(id);
                                    duplicates.put(keyValues, duplicateMatches);
                                }
                                if (!duplicateMatches.getSourceIds().contains(doc1.get("_id"))) {
                                    duplicateMatches.getSourceIds().add(doc1.get("_id"));
                                }
                                // Checking cancelled here lets a cancel interrupt even a long run
                                // of matches for a single key.
                                while (!cancelled && cursor2.hasNext()) {
                                    doc1 = cursor2.next();
                                    if (!duplicateMatches.getSourceIds().contains(doc1.get("_id"))) {
                                        duplicateMatches.getSourceIds().add(doc1.get("_id"));
                                    }
                                }
                            }
                        }
                    }
                }
                processed++;
                onProgress(processed, total);
            }
            // Closed before the variable is reassigned; the finally block closes only the cursor
            // that is current at that point.
            cursor.close();
            onStatus("(2/2) Comparing source and target documents");
            cursor = coll1.find(query1);
            cursor.addOption(Bytes.QUERYOPTION_NOTIMEOUT);
            while (cursor.hasNext() && !cancelled) {
                DBObject doc1 = cursor.next();
                processed1++;
                Object id = doc1.get("_id");
                Map<String, Object> keyValues = extractKeyValues(doc1, spec.getKeyFields());
                if (keyValues == null) {
                    sourceSkipped++;
                } else {
                    try (DBCursor cursor2 = coll2.find(buildMatchQuery(doc1, query2, spec.getKeyFields()))) {
                        if (cursor2.hasNext()) {
                            DBObject doc2 = cursor2.next();
                            // A key already present in duplicates is treated as a multiple match
                            // even when only one target document matches. For example, two source
                            // documents with key k and one target document form group k in pass
                            // one, so in pass two each source document joins that group instead of
                            // being compared.
                            if (cursor2.hasNext() || duplicates.containsKey(keyValues)) {
                                DuplicateMatches duplicateMatches = duplicates.get(keyValues);
                                if (null == duplicateMatches) {
                                    duplicateMatches = new DuplicateMatches(keyValues);
                                    duplicateMatches.getSourceIds().add(id);
                                    duplicates.put(keyValues, duplicateMatches);
                                }
                                if (!duplicateMatches.getTargetIds().contains(doc2.get("_id"))) {
                                    duplicateMatches.getTargetIds().add(doc2.get("_id"));
                                }
                                while (!cancelled && cursor2.hasNext()) {
                                    doc2 = cursor2.next();
                                    if (!duplicateMatches.getTargetIds().contains(doc2.get("_id"))) {
                                        duplicateMatches.getTargetIds().add(doc2.get("_id"));
                                    }
                                }
                            } else {
                                // SPECIFIC_FIELDS compares only the listed fields through
                                // fieldsMatch; the other modes compare whole documents with
                                // equals.
                                if (spec.getMode() == FieldMode.SPECIFIC_FIELDS) {
                                    boolean match = fieldsMatch(doc1, doc2, spec);
                                    if (!match) {
                                        differingPairs.add(new Pair<>(id, doc2.get("_id")));
                                    } else {
                                        equalCount++;
                                    }
                                } else {
                                    // id2 is read before any fields are removed, so it survives
                                    // even if _id is among the ignored fields.
                                    Object id2 = doc2.get("_id");
                                    // Removing the ignored fields changes only the fetched
                                    // DBObjects, not the stored documents.
                                    if (spec.getMode() == FieldMode.IGNORE_FIELDS) {
                                        for (ComparisonField field : (Iterable<ComparisonField>) spec.getIgnoredFields()) {
                                            DocumentUtils.removeField(doc1, field.fieldName);
                                            DocumentUtils.removeField(doc2, field.fieldName);
                                        }
                                    }
                                    if (!doc1.equals(doc2)) {
                                        differingPairs.add(new Pair<>(id, id2));
                                    } else {
                                        equalCount++;
                                    }
                                }
                            }
                        } else {
                            sourceOnlyIds.add(id);
                        }
                    }
                }
                processed++;
                onProgress(processed, total);
            }
            cursor.close();
        } catch (Exception e) {
            // A failure marks the run as cancelled, so onReport is told the report is incomplete.
            cancelled = true;
            Logger.error(e, "Analysis failed");
            // The dialog is posted with asyncExec so it runs on the display thread. The shell is
            // checked again inside the runnable because it can be disposed before the runnable
            // runs.
            if (shell != null && !shell.isDisposed() && !shell.getDisplay().isDisposed()) {
                shell.getDisplay().asyncExec(() -> {
                    if (shell.isDisposed()) {
                        return;
                    }
                    Dialogs.openError(shell, "Comparison", "Comparison failed:\n\n" + e.getMessage());
                });
            }
        } finally {
            // This runs on success, cancel and failure alike, so listeners get a report holding
            // whatever was gathered.
            report.setDifferingPairs(differingPairs);
            report.setSourceOnlyIds(sourceOnlyIds);
            report.setTargetOnlyIds(targetOnlyIds);
            report.setMultipleMatches(duplicates.values());
            report.setSourceMissingMatchFieldsCount(sourceSkipped);
            report.setTargetMissingMatchFieldsCount(targetSkipped);
            // These are the documents actually read, which can be fewer than n1 and n2 when the
            // scan stopped early.
            report.setSourceDocumentCount(processed1);
            report.setTargetDocumentCount(processed2);
            report.setIdenticalCount(equalCount);
            if (cursor != null) {
                cursor.close();
            }
            // onReport sees the report before it is returned.
            onReport(report, cancelled);
        }
        return report;
    }

    /**
     * Returns false at the first compared field whose values differ by equals. Two null values
     * count as equal, and a null on only one side counts as different.
     */
    private boolean fieldsMatch(DBObject doc1, DBObject doc2, ComparisonSpec spec) {
        for (ComparisonField field : (Iterable<ComparisonField>) spec.getCompareFields()) {
            Object val1 = DocumentUtils.getValue(doc1, field.fieldName);
            Object val2 = DocumentUtils.getValue(doc2, field.fieldName);
            if (val1 == null) {
                if (val2 != null) {
                    return false;
                }
            } else if (!val1.equals(val2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds {$and: [{k1: v1, ...}, filter]} so that the lookup honours both doc's key values and
     * the other side's filter. For example, key fields a and b with doc {a:1, b:2} and filter
     * {x:5} give {$and: [{a:1, b:2}, {x:5}]}.
     */
    private BasicDBObject buildMatchQuery(DBObject doc, DBObject query, FieldFilter keyFields) {
        BasicDBObject query2 = new BasicDBObject();
        for (int i = 0; i < keyFields.size(); i++) {
            query2.append(keyFields.get(i).fieldName, DocumentUtils.getValue(doc, keyFields.get(i).fieldName));
        }
        BasicDBList and = new BasicDBList();
        and.add(query2);
        and.add(query);
        BasicDBObject query3 = new BasicDBObject();
        query3.append("$and", and);
        return query3;
    }

    /**
     * A filter that throws JsonSyntaxException is logged and replaced by the empty query, which
     * matches every document. Any other exception reaches the catch block in compareCollections.
     */
    private BasicDBObject parseQuery(String queryString) {
        BasicDBObject query = new BasicDBObject();
        try {
            DateParser parser = new DateParser();
            query = parser.parse(queryString);
        } catch (JsonSyntaxException e) {
            Logger.warn(e, "Unable to parse filter query '" + queryString + "'.");
        }
        return query;
    }

    @Override
    public void cancel() {
        // Only sets the flag; each loop notices it at its next document or its next inner match.
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    // Returns null when any key field is missing from the document
    protected static Map<String, Object> extractKeyValues(DBObject doc, FieldFilter keyFields) {
        // This map becomes the key of the duplicates map, so two documents fall into the same
        // group when all of their key values are equal.
        Map<String, Object> keyValues = new HashMap<>();
        for (ComparisonField field : (Iterable<ComparisonField>) keyFields) {
            Object value = DocumentUtils.getValue(doc, field.fieldName);
            if (value == null) {
                return null;
            }
            keyValues.put(field.fieldName, value);
        }
        return keyValues;
    }
}
