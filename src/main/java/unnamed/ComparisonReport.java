/*
 * Collects the outcome of one comparison run as a mutable record: the spec it ran with, start and
 * end times, the cancel flag, id collections for differing, one-sided and multiply matched
 * documents, and counts. Collections start empty, so a report can be read before anything fills
 * it. Each setter replaces the whole collection rather than merging into it. Getters return the
 * live collections, so additions made through a getter land in the report. ComparisonResult reads
 * the id collections to build its sorted lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.joda.time.DateTime;

/**
 * What a comparison found: the ids of differing pairs, of documents with no match on the other
 * side and of n:m matches, and the counts. A cancelled run holds what was found until then.
 */
public class ComparisonReport {

    /**
     * Fixed at construction and never replaced; the report refers to the spec object it was given.
     */
    private final ComparisonSpec comparisonSpec;
    private DateTime startTime;
    private DateTime endTime;
    private boolean cancelled;
    private List<Pair<Object, Object>> differingPairs = new ArrayList<>();
    /**
     * The one-sided ids are sets, so an id added twice is kept once.
     */
    private Set<Object> sourceOnlyIds = new HashSet<>();
    private Set<Object> targetOnlyIds = new HashSet<>();
    /**
     * Groups of n:m matches, kept apart from the one-to-one differing pairs.
     */
    private Collection<DuplicateMatches> multipleMatches = new ArrayList<>();
    private int sourceMissingMatchFieldsCount;
    private int targetMissingMatchFieldsCount;
    private int sourceDocumentCount;
    private int targetDocumentCount;
    /**
     * A long, unlike the int counts, so it can go beyond the int range.
     */
    private long identicalCount;

    public ComparisonReport(ComparisonSpec comparisonSpec) {
        this.comparisonSpec = comparisonSpec;
    }

    public ComparisonSpec getComparisonSpec() {
        return comparisonSpec;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** Pairs of (source _id, target _id) whose documents differ. */
    public List<Pair<Object, Object>> getDifferingPairs() {
        return differingPairs;
    }

    public void setDifferingPairs(List<Pair<Object, Object>> differingPairs) {
        this.differingPairs = differingPairs;
    }

    public Set<Object> getSourceOnlyIds() {
        return sourceOnlyIds;
    }

    public void setSourceOnlyIds(Set<Object> sourceOnlyIds) {
        this.sourceOnlyIds = sourceOnlyIds;
    }

    public Set<Object> getTargetOnlyIds() {
        return targetOnlyIds;
    }

    public void setTargetOnlyIds(Set<Object> targetOnlyIds) {
        this.targetOnlyIds = targetOnlyIds;
    }

    public Collection<DuplicateMatches> getMultipleMatches() {
        return multipleMatches;
    }

    public void setMultipleMatches(Collection<DuplicateMatches> multipleMatches) {
        this.multipleMatches = multipleMatches;
    }

    public int getSourceMissingMatchFieldsCount() {
        return sourceMissingMatchFieldsCount;
    }

    public void setSourceMissingMatchFieldsCount(int count) {
        this.sourceMissingMatchFieldsCount = count;
    }

    public int getTargetMissingMatchFieldsCount() {
        return targetMissingMatchFieldsCount;
    }

    public void setTargetMissingMatchFieldsCount(int count) {
        this.targetMissingMatchFieldsCount = count;
    }

    public int getSourceDocumentCount() {
        return sourceDocumentCount;
    }

    public void setSourceDocumentCount(int count) {
        this.sourceDocumentCount = count;
    }

    public int getTargetDocumentCount() {
        return targetDocumentCount;
    }

    public void setTargetDocumentCount(int count) {
        this.targetDocumentCount = count;
    }

    public long getIdenticalCount() {
        return identicalCount;
    }

    public void setIdenticalCount(long identicalCount) {
        this.identicalCount = identicalCount;
    }
}
