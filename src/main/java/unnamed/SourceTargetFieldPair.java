/*
 * Pairs a source field node with its target counterpart and is created through of. equals and
 * hashCode compare both nodes in a null-safe way, so two pairs are equal exactly when their nodes
 * are equal by ComparisonNode.equals.
 */
package unnamed;

public class SourceTargetFieldPair {

	private final ComparisonNode sourceField;
	private final ComparisonNode targetField;

	public static SourceTargetFieldPair of(ComparisonNode sourceField, ComparisonNode targetField) {
		return new SourceTargetFieldPair(sourceField, targetField);
	}

	private SourceTargetFieldPair(ComparisonNode sourceField, ComparisonNode targetField) {
		this.sourceField = sourceField;
		this.targetField = targetField;
	}

	public ComparisonNode getSourceField() {
		return sourceField;
	}

	public ComparisonNode getTargetField() {
		return targetField;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass rather than instanceof, so an instance of a subclass never equals a plain pair.
		if (o == null || getClass() != o.getClass()) return false;

		SourceTargetFieldPair that = (SourceTargetFieldPair) o;

		// Each side is checked in a null-safe way: two null source fields count as equal, while a
		// null on only one side does not.
		if (sourceField != null ? !sourceField.equals(that.sourceField) : that.sourceField != null)
			return false;
		if (targetField != null ? !targetField.equals(that.targetField) : that.targetField != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines both hashes with the usual multiplier of 31, matching equals; a null field
		// contributes 0.
		int result = sourceField != null ? sourceField.hashCode() : 0;
		result = 31 * result + (targetField != null ? targetField.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "SourceTargetFieldPair{" +
				"sourceField=" + sourceField +
				", targetField=" + targetField +
				'}';
	}
}
