/*
 * Groups the settings for one comparison: a source collection node, a target spec, an id conflict
 * policy, a target name and whether to retain ids. Every field is final and set only by the
 * constructor.
 */
package unnamed;

class ComparisonContext {

    final CollectionNode source;
    final TargetSpec target;
    final IdConflictPolicy mapping;
    final String targetName;
    final boolean retainId;

    ComparisonContext(final CollectionNode source, final TargetSpec target, final IdConflictPolicy mapping,
            final String targetName, final boolean retainId) {
        this.source = source;
        this.target = target;
        this.mapping = mapping;
        this.targetName = targetName;
        this.retainId = retainId;
    }
}
