/*
 * Gathers the parts of a DocumentComparisonResult through chained calls: fields are appended one
 * at a time to Guava ImmutableList builders, the two documents are set, and build creates the
 * result.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

public class DocumentComparisonResultBuilder {

	/**
	 * ImmutableList.Builder rejects null elements, so adding a null field throws
	 * NullPointerException.
	 */
	private ImmutableList.Builder<ComparisonNode> sourceOnlyBuilder = ImmutableList.builder();
	private ImmutableList.Builder<ComparisonNode> targetOnlyBuilder = ImmutableList.builder();
	private ImmutableList.Builder<SourceTargetFieldPair> differingBuilder = ImmutableList.builder();

	private Document2 sourceDocument;
	private Document2 targetDocument;

	public DocumentComparisonResultBuilder setSourceDocument(Document2 sourceDocument) {
		this.sourceDocument = sourceDocument;
		return this;
	}

	public DocumentComparisonResultBuilder setTargetDocument(Document2 targetDocument) {
		this.targetDocument = targetDocument;
		return this;
	}

	public DocumentComparisonResultBuilder addSourceOnlyField(ComparisonNode field) {
		sourceOnlyBuilder.add(field);
		return this;
	}

	public DocumentComparisonResultBuilder addTargetOnlyField(ComparisonNode field) {
		targetOnlyBuilder.add(field);
		return this;
	}

	public DocumentComparisonResultBuilder addDifferingField(SourceTargetFieldPair pair) {
		differingBuilder.add(pair);
		return this;
	}

	/**
	 * Each call creates new immutable lists from the fields added so far; any document that was
	 * never set stays null in the result.
	 */
	public DocumentComparisonResult build() {
		return new DocumentComparisonResult(
				sourceOnlyBuilder.build(),
				targetOnlyBuilder.build(),
				differingBuilder.build(),
				sourceDocument,
				targetDocument);
	}
}
