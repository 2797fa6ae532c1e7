/*
 * Passed to UpdateDocumentsDialog.setMode, where only SEARCH_QUERY forces the query radio.
 */
package unnamed;

/**
 * Which documents the update dialog starts with: those of its filter text, or the selected ones.
 */
public enum UpdateMode {
	SEARCH_QUERY, SELECTION
}
