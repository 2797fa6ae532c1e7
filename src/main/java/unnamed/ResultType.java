/*
 * Lets callers choose how to present a QueryResult: as pageable documents or as an explain plan.
 */
package unnamed;

/**
 * What a query result holds: documents to page through, or the plan explain() returned.
 */
public enum ResultType {
	DOCUMENTS, EXPLAIN_RESULT
}
