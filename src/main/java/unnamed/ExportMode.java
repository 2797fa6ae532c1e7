/*
 * Lists what an export covers. The three modes that read one collection or result set both flags,
 * the other four set neither. The constructor derives both flags from one argument, so they are
 * always equal.
 */
package unnamed;

/**
 * What an export covers. The last three modes read one collection (or one result), which may also
 * go to the clipboard.
 */
public enum ExportMode {
	SERVER(false), DATABASES(false), COLLECTIONS_FROM_DIFFERENT_DATABASES(false),
	MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE(false), SINGLE_COLLECTION(true), CURRENT_QUERY_RESULT(true),
	SELECTED_DOCUMENTS(true);

	public final boolean singleCollection;
	public final boolean clipboardAllowed;

	ExportMode(boolean singleCollection) {
		this.singleCollection = singleCollection;
		// clipboardAllowed is not a separate argument; it is always equal to singleCollection.
		this.clipboardAllowed = singleCollection;
	}
}
