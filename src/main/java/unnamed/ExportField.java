/*
 * Lists the export formats with two flags each. json is true for the five JSON styles and
 * mongodump for the two BSON formats, so no constant sets both. CSV, SQL and COLLECTION set
 * neither flag.
 */
package unnamed;

/**
 * The formats documents are exported, imported and shown in. json marks the JSON styles (they have
 * the JSON options page); mongodump marks the BSON formats written and read by the mongo tools.
 */
public enum ExportField {
	JSON_MONGO_SHELL(true, false), JSON_MONGO_SHELL_SINGLELINE(true, false), JSON_MONGOEXPORT(true, false),
	JSON_MONGOEXPORT_STRICT(true, false), JSON_SIMPLE_MULTILINE(true, false), CSV(false, false), SQL(false, false),
	BSON_ARCHIVE(false, true), BSON_FOLDER(false, true), COLLECTION(false, false);

	public final boolean json;
	public final boolean mongodump;

	/**
	 * Both flags are fixed per constant and are public final, so callers read them directly.
	 */
	ExportField(boolean json, boolean mongodump) {
		this.json = json;
		this.mongodump = mongodump;
	}
}
