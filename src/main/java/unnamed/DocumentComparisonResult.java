/*
 * Holds the result of comparing one document: the fields found only in the source, the fields
 * found only in the target, the pairs whose values differ, and the two documents. Results are made
 * through builder(), and the package-private constructor stores each reference as given.
 */
package unnamed;

import java.util.List;

public class DocumentComparisonResult {

	private final List<ComparisonNode> sourceOnlyFields;
	private final List<ComparisonNode> targetOnlyFields;
	private final List<SourceTargetFieldPair> fieldsWithDifferingValues;

	private final Document2 sourceDocument;
	private final Document2 targetDocument;

	public static DocumentComparisonResultBuilder builder() {
		return new DocumentComparisonResultBuilder();
	}

	/**
	 * When the builder is used, the three lists are Guava ImmutableLists, so the getters return
	 * lists that cannot be modified.
	 */
	DocumentComparisonResult(
			List<ComparisonNode> sourceOnlyFields,
			List<ComparisonNode> targetOnlyFields,
			List<SourceTargetFieldPair> fieldsWithDifferingValues,
			Document2 sourceDocument,
			Document2 targetDocument) {
		this.sourceOnlyFields = sourceOnlyFields;
		this.targetOnlyFields = targetOnlyFields;
		this.fieldsWithDifferingValues = fieldsWithDifferingValues;
		this.sourceDocument = sourceDocument;
		this.targetDocument = targetDocument;
	}

	public List<ComparisonNode> getSourceOnlyFields() {
		return sourceOnlyFields;
	}

	public List<ComparisonNode> getTargetOnlyFields() {
		return targetOnlyFields;
	}

	public List<SourceTargetFieldPair> getFieldsWithDifferingValues() {
		return fieldsWithDifferingValues;
	}

	public Document2 getSourceDocument() {
		return sourceDocument;
	}

	public Document2 getTargetDocument() {
		return targetDocument;
	}

	@Override
	public String toString() {
		return "DocumentComparisonResult{" +
				"sourceOnlyFields=" + sourceOnlyFields +
				", targetOnlyFields=" + targetOnlyFields +
				", fieldsWithDifferingValues=" + fieldsWithDifferingValues +
				", sourceDocument=" + sourceDocument +
				", targetDocument=" + targetDocument +
				'}';
	}
}
