package unnamed;

/** The formats documents are exported, imported and shown in. */
public enum ExportField {
	JSON_MONGO_SHELL, JSON_MONGOEXPORT, JSON_MONGOEXPORT_STRICT, JSON_SIMPLE_MULTILINE, CSV, SQL, BSON_ARCHIVE,
	BSON_FOLDER, COLLECTION
}
