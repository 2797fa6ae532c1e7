/*
 * Compares two document trees node by node and records the differences as marks on the nodes.
 * compareFields dispatches on node kind: embedded documents are compared by child name, arrays by
 * position, byte arrays and regex patterns by content, and other nodes by value. A differing pair
 * is marked on both sides, and an unmatched child is marked source-only or target-only. Each pair
 * passed to compareFields is linked in both directions. The boolean results flow upward, so a
 * parent counts as differing when any of its children differ.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class DocumentComparator {

	public static boolean compareDocuments(Document2 source, Document2 target) {
		// A real FieldFilter is passed instead of null, because compareEmbeddedDocuments and
		// compareArrays call filter.excludes without a null check.
		return compareDocuments(source, target, new FieldFilter());
	}

	public static boolean compareDocuments(Document2 source, Document2 target,
			FieldFilter fieldFilter) {
		return compareFields(source, target, fieldFilter);
	}

	/**
	 * A null filter ignores nothing; this check matches on getFieldName, while the child loops use
	 * filter.excludes.
	 */
	private static boolean isIgnored(ComparisonNode f, FieldFilter filter) {
		if (filter == null)
			return false;
		else
			return filter.contains(f.getFieldName());
	}

	private static boolean compareFields(ComparisonNode source, ComparisonNode target,
			FieldFilter filter) {
		boolean different = false;
		// An ignored node is neither compared nor marked, but it is still linked below.
		if (!isIgnored(source, filter)) {
			if (source instanceof EmbeddedDocument && target instanceof EmbeddedDocument) {
				if (compareEmbeddedDocuments((EmbeddedDocument) source, (EmbeddedDocument) target,
						filter)) {
					source.mark(DiffSide.DIFFERING_SOURCE_SIDE);
					target.mark(DiffSide.DIFFERING_TARGET_SIDE);
					different = true;
				}
			}
			else if (source instanceof ArrayField && target instanceof ArrayField) {
				if (compareArrays((ArrayField) source, (ArrayField) target, filter)) {
					source.mark(DiffSide.DIFFERING_SOURCE_SIDE);
					target.mark(DiffSide.DIFFERING_TARGET_SIDE);
					different = true;
				}
			}
			else if (source.getValue() instanceof byte[] && target.getValue() instanceof byte[]) {
				if (bytesDiffer((byte[]) source.getValue(), (byte[]) target.getValue())) {
					source.mark(DiffSide.DIFFERING_SOURCE_SIDE);
					target.mark(DiffSide.DIFFERING_TARGET_SIDE);
					different = true;
				}
			}
			else if (source.getValue() instanceof Pattern && target.getValue() instanceof Pattern) {
				if (patternsDiffer((Pattern) source.getValue(), (Pattern) target.getValue())) {
					source.mark(DiffSide.DIFFERING_SOURCE_SIDE);
					target.mark(DiffSide.DIFFERING_TARGET_SIDE);
					different = true;
				}
			}
			else if (Objects.equals(source.getName(), target.getName())) {
				if (!Objects.equals(source.getValue(), target.getValue())) {
					source.mark(DiffSide.DIFFERING_SOURCE_SIDE);
					target.mark(DiffSide.DIFFERING_TARGET_SIDE);
					different = true;
				}
			}
		}
		// Linking happens whether or not the pair differs, so each node can reach its counterpart.
		source.linkTo(target);
		target.linkTo(source);
		return different;
	}

	private static boolean compareEmbeddedDocuments(EmbeddedDocument source, EmbeddedDocument target,
			FieldFilter filter) {
		boolean different = false;
		// Source children with a same-named target child are compared recursively; the others are
		// marked source-only.
		for (ComparisonNode sourceNode : (List<ComparisonNode>) source.getChildren()) {
			if (filter.excludes(sourceNode))
				continue;
			ComparisonNode targetNode = target.getChild(sourceNode.getName());
			if (targetNode != null) {
				boolean diff = compareFields(sourceNode, targetNode, filter);
				if (diff)
					different = true;
			}
			else {
				sourceNode.markOnly(DiffSide.SOURCE_ONLY_SOURCE_SIDE);
				different = true;
			}
		}
		// This pass only looks for target children with no source counterpart, because children
		// with shared names were already compared above.
		for (ComparisonNode sourceNode : (List<ComparisonNode>) target.getChildren()) {
			if (filter.excludes(sourceNode))
				continue;
			ComparisonNode sourceField = source.getChild(sourceNode.getName());
			if (sourceField == null) {
				sourceNode.markOnly(DiffSide.TARGET_ONLY_TARGET_SIDE);
				different = true;
			}
		}
		return different;
	}

	private static boolean compareArrays(ArrayField source, ArrayField target, FieldFilter filter) {
		// A size difference alone makes the arrays differ. For example, sizes 5 and 3 mark source
		// elements 3 and 4 as source-only, compare indices 0 to 2 pairwise and return true.
		boolean different = source.size() != target.size();
		for (int i = target.size(); i < source.size(); i++) {
			ComparisonNode sourceNode = source.get(i);
			if (filter.excludes(sourceNode))
				continue;
			sourceNode.markOnly(DiffSide.SOURCE_ONLY_SOURCE_SIDE);
		}
		// This loop runs only when the target array is longer than the source.
		for (int i = source.size(); i < target.size(); i++) {
			ComparisonNode targetNode = target.get(i);
			if (filter.excludes(targetNode))
				continue;
			targetNode.markOnly(DiffSide.TARGET_ONLY_TARGET_SIDE);
		}
		for (int i = 0; i < Math.min(source.size(), target.size()); i++) {
			ComparisonNode sourceNode = source.get(i);
			// An index is skipped when either element at it is excluded.
			if (filter.excludes(sourceNode))
				continue;
			ComparisonNode targetNode = target.get(i);
			if (filter.excludes(targetNode))
				continue;
			boolean diff = compareFields(sourceNode, targetNode, filter);
			if (diff)
				different = true;
		}
		return different;
	}

	private static boolean bytesDiffer(byte[] b1, byte[] b2) {
		return !Arrays.equals(b1, b2);
	}

	/**
	 * Two patterns match only when both the source text and the flags are the same.
	 */
	private static boolean patternsDiffer(Pattern p1, Pattern p2) {
		boolean different;
		if (!p1.pattern().equals(p2.pattern()))
			different = true;
		else if (p1.flags() != p2.flags())
			different = true;
		else
			different = false;
		return different;
	}
}
