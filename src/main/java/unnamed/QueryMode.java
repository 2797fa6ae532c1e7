/*
 * Two choices with no data or behaviour of their own.
 */
package unnamed;

/**
 * Which documents the remove dialog starts with: those of the search query, or the selected ones.
 */
public enum QueryMode {
	SEARCH_QUERY, SELECTION
}
