/*
 * Turns a ComparisonReport into sorted lists for display. prepare copies the differing pairs,
 * source-only ids and target-only ids out of the report and sorts each by the text of the _id. It
 * then joins them into one differences list. The report must be filled before prepare is called,
 * and the getters return empty lists until then.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * A report made ready for the result tabs: the differing pairs and the unmatched documents, each
 * sorted by _id text, and one list of all of them for the Differences tab.
 */
public class ComparisonResult {

    /**
     * Compares String.valueOf of each id, so ids sort as text: 10 comes before 9, and a null id
     * sorts as "null".
     */
    private static final Comparator<Object> BY_TEXT = Comparator.comparing(String::valueOf);

    private final ComparisonReport report;
    private final List<Pair<Object, Object>> differingDocuments = new ArrayList<>();
    private final List<Object> documentsWithoutTargetMatch = new ArrayList<>();
    private final List<Object> documentsWithoutSourceMatch = new ArrayList<>();
    private final List<Pair<Object, Object>> differences = new ArrayList<>();

    public ComparisonResult(ComparisonReport report) {
        this.report = report;
    }

    /**
     * Fills the lists from the report. The differences list holds the differing pairs, then
     * (source _id, null) for each source-only and (null, target _id) for each target-only document.
     */
    public void prepare() {
        // Clearing first makes prepare repeatable: a second call rebuilds the lists instead of
        // appending duplicates.
        differingDocuments.clear();
        documentsWithoutTargetMatch.clear();
        documentsWithoutSourceMatch.clear();
        differences.clear();
        differingDocuments.addAll(report.getDifferingPairs());
        // Sorted by the source _id only. List.sort is stable, so pairs whose source ids print
        // alike keep their report order.
        differingDocuments.sort(Comparator.comparing(Pair::getFirst, BY_TEXT));
        documentsWithoutTargetMatch.addAll(report.getSourceOnlyIds());
        documentsWithoutTargetMatch.sort(BY_TEXT);
        documentsWithoutSourceMatch.addAll(report.getTargetOnlyIds());
        documentsWithoutSourceMatch.sort(BY_TEXT);
        // Pairs [(a, b)], source-only {c} and target-only {d} give [(a, b), (c, null), (null, d)].
        // The null side shows which document has no match.
        differences.addAll(differingDocuments);
        for (Object id : documentsWithoutTargetMatch) {
            differences.add(new Pair<>(id, null));
        }
        for (Object id : documentsWithoutSourceMatch) {
            differences.add(new Pair<>(null, id));
        }
    }

    public ComparisonReport getReport() {
        return report;
    }

    public List<Pair<Object, Object>> getDifferingDocuments() {
        return differingDocuments;
    }

    public List<Object> getDocumentsWithoutTargetMatch() {
        return documentsWithoutTargetMatch;
    }

    public List<Object> getDocumentsWithoutSourceMatch() {
        return documentsWithoutSourceMatch;
    }

    public List<Pair<Object, Object>> getDifferences() {
        return differences;
    }
}
