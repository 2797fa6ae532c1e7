package unnamed;

/**
 * UNDEFINED is the default; runExport throws before opening any wizard.
 */
enum ExportSourceType {
	/**
	 * to check for missing export mode specification
	 */
	UNDEFINED,

	/**
	 * indicates the base collection as data source
	 */
	COLLECTION,

	/**
	 * indicates a static document list or cursor as data source
	 */
	LIST,

	/**
	 * indicates a live document list as data source
	 */
	LIVE;
}
