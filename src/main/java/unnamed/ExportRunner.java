/*
 * Carries out exports for the document service. It builds a cursor from a query, skip and limit,
 * then turns the documents into JSON, CSV or SQL text, copies them into another collection, or
 * runs mongodump for the BSON formats. The writers share one pattern: they pull documents from an
 * iterator, report count of total to the monitor after each one, and return the count. writeFile
 * and writeText own the Writer and close it. toFile and toClipboard turn failures into -1 plus an
 * error on the monitor, which matches Job.finish treating a negative count as failed.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.bson.types.ObjectId;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

/**
 * The work behind the document service's export calls: reads the documents of a collection (or a
 * query on it), writes them in the chosen JSON style to a file or text, copies them into another
 * collection, or runs mongodump for a BSON export. Each returns the number of documents exported.
 */
final class ExportRunner {

	private ExportRunner() {
	}

	/**
	 * SHELL output for the two shell styles and EXTENDED for the strict mongoexport style. Simple
	 * multiline uses indented RELAXED. JSON_MONGOEXPORT and every non-JSON constant fall to
	 * single-line RELAXED.
	 */
	static JsonWriterSettings jsonSettings(ExportField style) {
		switch (style) {
			case JSON_MONGO_SHELL:
				return JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();
			case JSON_MONGO_SHELL_SINGLELINE:
				return JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();
			case JSON_MONGOEXPORT_STRICT:
				return JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build();
			case JSON_SIMPLE_MULTILINE:
				return JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();
			default:
				return JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();
		}
	}

	static String toJson(DBObject document, ExportField style) {
		// Other DBObject types are copied through toMap into a BasicDBObject, which has toJson.
		BasicDBObject doc = document instanceof BasicDBObject ? (BasicDBObject) document : new BasicDBObject(document.toMap());
		return doc.toJson(jsonSettings(style));
	}

	/**
	 * Finds the documents of the query (JSON text, empty for all) with skip and limit (0 for none).
	 */
	static DBCursor find(DatabaseConnection connection, String database, String collection, String query, int skip, int limit) {
		// No projection and no sort.
		return find(connection, database, collection, query, "", "", skip, limit);
	}

	/** As above, with the query result's projection and sort (JSON text, empty for none). */
	static DBCursor find(DatabaseConnection connection, String database, String collection, String query, String projection, String sort,
			int skip, int limit) {
		// Parsed as the collection tab parses its query bar.
		BasicDBObject fields = CollectionExporter.parse(projection, 1);
		// An empty projection is passed as null, so every field is returned.
		DBCursor cursor = ((MongoClient) connection.getClient()).getDB(database).getCollection(collection)
				.find(CollectionExporter.parse(query, 0), fields.isEmpty() ? null : fields).sort(CollectionExporter.parse(sort, 2));
		// Skip and limit apply only when positive; 0 or a negative value leaves the cursor
		// unbounded.
		if (skip > 0) {
			cursor.skip(skip);
		}
		if (limit > 0) {
			cursor.limit(limit);
		}
		return cursor;
	}

	/**
	 * Writes the documents as JSON, one after another, with commas between them and/or wrapped in
	 * an array as the options say.
	 */
	static int writeJson(Iterator<? extends DBObject> documents, Writer out, JsonExportOptions options, ExportJobHandle monitor,
			long total) throws IOException {
		// count doubles as the test for whether a separator is needed before the next document.
		int count = 0;
		if (options.arrayWrapped) {
			out.write("[\n");
		}
		while (documents.hasNext()) {
			if (count > 0) {
				// For three documents in an array this writes "[\n" a ",\n" b ",\n" c "\n" "]\n";
				// without array or comma options the documents are separated by "\n" alone.
				out.write(options.commaSeparated || options.arrayWrapped ? ",\n" : "\n");
			}
			out.write(toJson(documents.next(), options.getFormat()));
			count++;
			if (monitor != null) {
				monitor.updateProgress(count, total);
			}
		}
		// No trailing line break after zero documents, so an empty array is "[\n]\n" and an empty
		// plain export writes nothing.
		if (count > 0) {
			out.write("\n");
		}
		if (options.arrayWrapped) {
			out.write("]\n");
		}
		return count;
	}

	/**
	 * Writes the documents to the file (its folders are created), or throws an IOException naming
	 * the path it could not write.
	 */
	static int writeFile(Iterator<? extends DBObject> documents, Path file, ExportOutput output, ExportJobHandle monitor, long total)
			throws IOException {
		// A bare file name has no parent, so no folders are created.
		if (file.getParent() != null) {
			Files.createDirectories(file.getParent());
		}
		// try-with-resources closes the file even when writing throws, and the text is written as
		// UTF-8.
		try (Writer out = new BufferedWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8))) {
			return write(documents, out, output, monitor, total);
		}
	}

	static String writeText(Iterator<? extends DBObject> documents, ExportOutput output, ExportJobHandle monitor, long total)
			throws IOException {
		StringWriter out = new StringWriter();
		write(documents, out, output, monitor, total);
		return out.toString();
	}

	private static int write(Iterator<? extends DBObject> documents, Writer out, ExportOutput output, ExportJobHandle monitor,
			long total) throws IOException {
		// Outputs that are not JSON, CSV or SQL options, such as mongodump options, reach the
		// throw below.
		if (output instanceof JsonExportOptions) {
			return writeJson(documents, out, (JsonExportOptions) output, monitor, total);
		} else if (output instanceof CsvExportOptions) {
			return writeCsv(documents, out, (CsvExportOptions) output, monitor, total);
		} else if (output instanceof ExportSettings) {
			return writeSql(documents, out, (ExportSettings) output, monitor, total);
		}
		throw new UnsupportedOperationException("cannot write " + output.getFormat() + " as text");
	}

	/**
	 * The value at a dotted path ("address.city", "tags.0"), or null when the document has none.
	 */
	static Object valueAt(DBObject document, String path) {
		Object value = document;
		// For {"tags": ["a", "b"]}, "tags.1" gives "b", while "tags.5", "tags.x" or a path that
		// continues past a string gives null.
		for (String part : path.split("\\.")) {
			if (value instanceof List) {
				try {
					int index = Integer.parseInt(part);
					List<?> list = (List<?>) value;
					value = index >= 0 && index < list.size() ? list.get(index) : null;
				} catch (NumberFormatException e) {
					return null;
				}
			} else if (value instanceof DBObject) {
				value = ((DBObject) value).get(part);
			} else {
				return null;
			}
		}
		return value;
	}

	/**
	 * A value as CSV cell text: strings as they are, ids as hex, dates as ISO-8601 (UTC), documents
	 * and arrays as JSON, nothing for null.
	 */
	static String csvText(Object value) {
		// The checks run in order, and anything not matched, such as a list or a nested document,
		// falls to the JSON branch.
		if (value == null) {
			return "";
		} else if (value instanceof String) {
			return (String) value;
		} else if (value instanceof ObjectId) {
			return ((ObjectId) value).toHexString();
		} else if (value instanceof Date) {
			return ((Date) value).toInstant().toString();
		} else if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		// The value is wrapped as {"v": value} and the text between the first colon and the last
		// brace is kept; e.g. [1, 2] becomes "[1, 2]". The key has no colon, so the first colon is
		// always the separator.
		String json = new BasicDBObject("v", value).toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build());
		return json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
	}

	/**
	 * Writes one CSV record per document (its values at the chosen fields), after a header line
	 * with the field names when asked; cells holding the delimiter, quotes or line breaks are quoted.
	 */
	static int writeCsv(Iterator<? extends DBObject> documents, Writer out, CsvExportOptions options, ExportJobHandle monitor,
			long total) throws IOException {
		// The record separator is "\n" in place of the CSV default, and quoting follows
		// CSVFormat.DEFAULT.
		CSVPrinter printer = new CSVPrinter(out, CSVFormat.DEFAULT.builder().setDelimiter(options.delimiter).setRecordSeparator("\n").build());
		if (options.header) {
			// The header uses the same field list as the cells, so columns line up.
			printer.printRecord(options.getFields());
		}
		int count = 0;
		while (documents.hasNext()) {
			DBObject doc = documents.next();
			List<String> cells = new ArrayList<>();
			for (String field : options.getFields()) {
				cells.add(csvText(valueAt(doc, field)));
			}
			printer.printRecord(cells);
			count++;
			if (monitor != null) {
				monitor.updateProgress(count, total);
			}
		}
		// Flushed but not closed; the caller owns the writer.
		printer.flush();
		return count;
	}

	/**
	 * Writes an SQL script in the chosen dialect: its prelude, DROP TABLE and CREATE TABLE as the
	 * settings say, then one INSERT per document with the values of the mapped fields converted to
	 * the columns' types.
	 */
	static int writeSql(Iterator<? extends DBObject> documents, Writer out, ExportSettings settings, ExportJobHandle monitor,
			long total) throws IOException {
		// createTable and insert are given only the table name, so the schema is registered with
		// the dialect first.
		SqlDialect dialect = SqlDialects.create(settings.dialect);
		TableSchema table = settings.createTableSchema();
		dialect.registerTable(table);
		Optional<? extends SqlStatement> prelude = dialect.getSessionPrelude();
		if (prelude.isPresent()) {
			out.write(prelude.get().toSqlString());
		}
		// firstOption is the DROP TABLE check box and secondOption the CREATE TABLE one on the
		// table page; the drop is written before the create.
		if (settings.firstOption) {
			out.write(dialect.dropTable(table.getName(), false).toSqlString());
		}
		if (settings.secondOption) {
			out.write(dialect.createTable(table.getName()).toSqlString());
		}
		List<String> fields = new ArrayList<>();
		List<String> columns = new ArrayList<>();
		// Excluded mappings are dropped, and fields and columns stay parallel lists.
		for (ExportSettings.ColumnMapping mapping : settings.getMappings()) {
			if (mapping.included) {
				fields.add(mapping.field);
				columns.add(mapping.column);
			}
		}
		// One insert template is built for all documents and filled per document.
		InsertQuery insert = dialect.insert(table.getName(), columns);
		int count = 0;
		while (documents.hasNext()) {
			DBObject doc = documents.next();
			List<Object> values = new ArrayList<>();
			for (int i = 0; i < fields.size(); i++) {
				// Column i of the table is taken to match the i-th included mapping.
				ColumnType type = table.getColumn(i).getSqlType();
				Object value = valueAt(doc, fields.get(i));
				// A missing or null value becomes an SqlValue holding null without conversion;
				// other values are converted to the column's type.
				values.add(new SqlValue(type, value == null ? null : type.accept(new ObjectConverter(value))));
			}
			out.write(insert.instantiate(values).toSqlString());
			count++;
			if (monitor != null) {
				monitor.updateProgress(count, total);
			}
		}
		return count;
	}

	/**
	 * Writes one document into the collection, handling an existing _id as the policy says; false
	 * when it was skipped. ABORT throws on a clash.
	 */
	static boolean writeDocument(DBCollection to, DBObject doc, IdConflictPolicy policy) {
		// The document itself gets the new _id, so the caller's object is changed. A fresh id
		// cannot clash, so no lookup is needed.
		if (policy == IdConflictPolicy.ALWAYS_INSERT_WITH_NEW_ID || !doc.containsField("_id")) {
			doc.put("_id", new ObjectId());
			to.insert(doc);
			return true;
		}
		BasicDBObject byId = new BasicDBObject("_id", doc.get("_id"));
		// SKIP, INSERT_WITH_NEW_ID_ON_CLASH and ABORT each look the _id up first. Every other
		// policy, including OVERWRITE_EXISTING and DROP_EXISTING_COLLECTION, takes the default
		// upsert.
		switch (policy) {
			case SKIP:
				if (to.findOne(byId) != null) {
					return false;
				}
				to.insert(doc);
				return true;
			case INSERT_WITH_NEW_ID_ON_CLASH:
				if (to.findOne(byId) != null) {
					doc.put("_id", new ObjectId());
				}
				to.insert(doc);
				return true;
			case ABORT:
				if (to.findOne(byId) != null) {
					throw new IllegalStateException("A document with _id " + doc.get("_id") + " already exists in " + to.getFullName());
				}
				to.insert(doc);
				return true;
			default:
				// upsert true and multi false replace the one document with this _id, or insert it
				// when none exists.
				to.update(byId, doc, true, false);
				return true;
		}
	}

	/**
	 * Writes the documents into the target collection as the policy says (null: replace documents
	 * of the same _id); DROP_EXISTING_COLLECTION drops the target first. Returns the documents
	 * written.
	 */
	static int copy(Iterator<? extends DBObject> documents, DatabaseConnection target, String database, String collection,
			IdConflictPolicy policy, ExportJobHandle monitor, long total) {
		DBCollection to = ((MongoClient) target.getClient()).getDB(database).getCollection(collection);
		// The drop happens before any document is read; the documents then go through the default
		// upsert in writeDocument.
		if (policy == IdConflictPolicy.DROP_EXISTING_COLLECTION) {
			to.drop();
		}
		int count = 0;
		// count includes only documents written, while done includes every document read, so
		// progress reaches total even when some are skipped; e.g. 10 read with 3 skipped returns 7
		// and reports 10 of 10.
		long done = 0;
		while (documents.hasNext()) {
			if (writeDocument(to, documents.next(), policy == null ? IdConflictPolicy.OVERWRITE_EXISTING : policy)) {
				count++;
			}
			done++;
			if (monitor != null) {
				monitor.updateProgress(done, total);
			}
		}
		return count;
	}

	static int copy(Iterator<? extends DBObject> documents, DatabaseConnection target, String database, String collection,
			ExportJobHandle monitor, long total) {
		// Uses OVERWRITE_EXISTING, the same result a null policy gets.
		return copy(documents, target, database, collection, IdConflictPolicy.OVERWRITE_EXISTING, monitor, total);
	}

	static IdConflictPolicy policyOf(ExportOutput output) {
		// Only import settings carry a policy; every other output overwrites documents of the same
		// _id.
		return output instanceof ImportSettingsUnit ? ((ImportSettingsUnit) output).getPolicy() : IdConflictPolicy.OVERWRITE_EXISTING;
	}

	/**
	 * Runs one task of the export wizard on the connection: mongodump for the BSON formats, a copy
	 * for another collection, else the documents of the collection (and the task's query, skip and
	 * limit) written to the file or the clipboard. Returns the documents exported, or -1 when
	 * mongodump failed; a file that cannot be written throws.
	 */
	static int run(ExportSpec spec, DatabaseConnection connection, ExportJobHandle monitor) throws IOException {
		// The BSON formats never open a cursor and are handled entirely by mongodump.
		if (spec.getFormat().mongodump) {
			return runMongodump(mongodumpOf(spec), connection, spec, monitor);
		}
		DBCursor cursor = find(connection, spec.getDatabase(), spec.getCollection(), spec.getQueryString(), spec.getSkip(), spec.getLimit());
		try {
			// The cursor's count is used as total for progress reporting.
			long total = cursor.count();
			ExportTarget target = spec.getTarget();
			if (target instanceof CollectionTarget) {
				CollectionTarget to = (CollectionTarget) target;
				return copy(cursor, to.getConnection(), to.getDatabase(), to.getCollection(), policyOf(spec.getOutput()), monitor, total);
			} else if (target instanceof FileBsonSource) {
				return writeFile(cursor, ((FileBsonSource) target).getPath(), spec.getOutput(), monitor, total);
			} else {
				String text = writeText(cursor, spec.getOutput(), monitor, total);
				toClipboard(text);
				// The count is capped at Integer.MAX_VALUE before the cast.
				return (int) Math.min(total, Integer.MAX_VALUE);
			}
		} finally {
			// The cursor is closed on every path, including when writeFile throws.
			cursor.close();
		}
	}

	/**
	 * The documents of a list of results: documents as they are, shown documents (Document2) and
	 * fields of them converted to the document.
	 */
	static List<DBObject> toDocuments(List<?> items) {
		List<DBObject> documents = new ArrayList<>();
		// Null gives an empty list.
		if (items != null) {
			for (Object item : items) {
				if (item instanceof DBObject) {
					documents.add((DBObject) item);
				} else if (item instanceof EmbeddedDocument && ((ComparisonNode) item).getDocument() == item) {
					documents.add(BsonConverter.toDBObject((EmbeddedDocument) item));
				} else if (item instanceof ComparisonNode && ((ComparisonNode) item).getDocument() != null
						&& !documents.contains(BsonConverter.toDBObject(((ComparisonNode) item).getDocument()))) {
					documents.add(BsonConverter.toDBObject(((ComparisonNode) item).getDocument()));
				}
			}
		}
		return documents;
	}

	/**
	 * The list's documents followed by the rest of the cursor (if any).
	 */
	static Iterator<DBObject> listAndCursor(List<?> items, com.mongodb.Cursor cursor) {
		List<DBObject> documents = toDocuments(items);
		if (cursor != null) {
			// The rest of the cursor is read into memory before the iterator is returned.
			while (cursor.hasNext()) {
				documents.add(cursor.next());
			}
		}
		return documents.iterator();
	}

	/**
	 * The results of an aggregation pipeline (a list of stage documents) with skip and limit.
	 */
	static Iterator<DBObject> aggregate(DatabaseConnection connection, String database, String collection, List<?> pipeline,
			int skip, int limit) {
		List<DBObject> stages = new ArrayList<>(toDocuments(pipeline));
		if (skip > 0) {
			// $skip goes before $limit, so skip 10 and limit 5 give documents 11 to 15.
			stages.add(new BasicDBObject("$skip", skip));
		}
		if (limit > 0) {
			stages.add(new BasicDBObject("$limit", limit));
		}
		return ((MongoClient) connection.getClient()).getDB(database).getCollection(collection)
				.aggregate(stages, com.mongodb.AggregationOptions.builder().build());
	}

	/**
	 * The pipeline as the shell writes it, e.g. [{"$match": {"a": 1}}].
	 */
	static String describePipeline(List<?> pipeline) {
		StringBuilder sb = new StringBuilder("[");
		for (DBObject stage : toDocuments(pipeline)) {
			// sb holds more than "[" only after the first stage, so the comma goes between stages:
			// [{"$match": {"a": 1}}, {"$limit": 5}].
			sb.append(sb.length() > 1 ? ", " : "").append(((BasicDBObject) new BasicDBObject(stage.toMap())).toJson());
		}
		return sb.append("]").toString();
	}

	/**
	 * Writes the documents to the file; an error (the path cannot be written) goes to the monitor
	 * and gives -1.
	 */
	static int toFile(Iterator<? extends DBObject> documents, String path, ExportOutput output, ExportJobHandle monitor, long total) {
		try {
			return writeFile(documents, java.nio.file.Paths.get(path), output, monitor, total);
		} catch (IOException | RuntimeException e) {
			Logger.warn(e, "Export to {0} failed", path);
			if (monitor != null) {
				monitor.showError("Export", "Could not export to " + path + ":\n" + e);
			}
			return -1;
		}
	}

	/**
	 * Writes the documents as text to the clipboard; an error goes to the monitor and gives -1.
	 */
	static int toClipboard(Iterator<? extends DBObject> documents, ExportOutput output, ExportJobHandle monitor, long total) {
		try {
			StringWriter out = new StringWriter();
			// The whole text is built before the clipboard is touched, so a failure leaves the
			// clipboard unchanged.
			int count = write(documents, out, output, monitor, total);
			toClipboard(out.toString());
			return count;
		} catch (IOException | RuntimeException e) {
			Logger.warn(e, "Export to the clipboard failed");
			if (monitor != null) {
				monitor.showError("Export", "Could not export to the clipboard:\n" + e);
			}
			return -1;
		}
	}

	/**
	 * Puts the text on the clipboard, on the UI thread.
	 */
	static void toClipboard(String text) {
		Display display = Display.getDefault();
		// syncExec blocks the calling thread until the UI thread has set the text, and the
		// clipboard is disposed even if setContents throws.
		display.syncExec(() -> {
			Clipboard clipboard = new Clipboard(display);
			try {
				clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
			} finally {
				clipboard.dispose();
			}
		});
	}

	/**
	 * mongodump's arguments for one export task: namespace, query, the chosen options, and --out or
	 * --archive for the target.
	 */
	static List<CommandArgument> mongodumpArgs(ExportSpec spec) {
		List<CommandArgument> args = new ArrayList<>();
		// --collection is added only together with --db; a collection without a database adds
		// neither.
		if (!Strings.isNullOrEmpty(spec.getDatabase())) {
			args.add(new CommandArgument("--db", spec.getDatabase()));
			if (!Strings.isNullOrEmpty(spec.getCollection())) {
				args.add(new CommandArgument("--collection", spec.getCollection()));
			}
		}
		if (!Strings.isNullOrEmpty(spec.getQueryString())) {
			// The query is parsed and written back as JSON; text that does not parse throws here.
			args.add(new CommandArgument("--query", BasicDBObject.parse(spec.getQueryString()).toJson()));
		}
		if (spec.getOutput() instanceof MongodumpArguments) {
			// MongodumpArguments is added as a collection of CommandArgument, after the namespace
			// and the query.
			args.addAll((MongodumpArguments) spec.getOutput());
		}
		// The target must be a FileBsonSource; any other target fails this cast.
		String path = ((FileBsonSource) spec.getTarget()).getPath().toString();
		// isArchive chooses between a single archive file and an output folder at the same path.
		args.add(spec.isArchive() ? new CommandArgument("--archive", path) : new CommandArgument("--out", path));
		return args;
	}

	/**
	 * The mongodump the wizard checked the options with, else the configured one.
	 */
	static MongoDump mongodumpOf(ExportSpec spec) {
		return spec.wizard.capabilities instanceof MongoDump ? (MongoDump) spec.wizard.capabilities : MongoDump.bundled();
	}

	/**
	 * Runs mongodump for the task and follows its output; returns the documents dumped, or -1 when
	 * it failed (the error goes to the monitor).
	 */
	static int runMongodump(MongoDump tool, DatabaseConnection connection, ExportSpec spec, ExportJobHandle monitor) {
		List<CommandArgument> args = mongodumpArgs(spec);
		ExecutionResult result = tool.execute(connection.getConnectionInfo(), args);
		ToolOutput output = new ToolOutput("mongodump", monitor, false);
		// waitFor passes each output line to the parser, which calls the ToolOutput methods, and
		// returns the exit code.
		int exit = result.waitFor(line -> MongoDump.parseOutputLine(line, output));
		// Either a non-zero exit or an error reported in the output counts as failure; the
		// reported message is preferred for the monitor.
		if (exit != 0 || output.error != null) {
			if (monitor != null) {
				monitor.showError("mongodump", output.error != null ? output.error : "mongodump ended with exit code " + exit);
			}
			return -1;
		}
		return (int) output.count;
	}

	/**
	 * Follows the output of a mongodump or mongorestore run: progress goes to the monitor, the
	 * documents dumped (or, for a restore, restored) are counted, the error is kept and the other
	 * lines are logged.
	 */
	static final class ToolOutput implements DumpOutputListener {
		private final String tool;
		private final ExportJobHandle monitor;
		private final boolean restore;
		/**
		 * count and error are filled while the output is parsed and read after waitFor returns.
		 */
		long count;
		String error;

		ToolOutput(String tool, ExportJobHandle monitor, boolean restore) {
			this.tool = tool;
			this.monitor = monitor;
			this.restore = restore;
		}

		@Override
		public void onProgress(String db, String collection, long done, long total) {
			if (monitor != null) {
				monitor.updateProgress(done, total);
			}
		}

		@Override
		public void fail(String message) {
			error = message;
		}

		@Override
		public void onDatabase(String db) {
		}

		@Override
		public void onCollectionCount(String db, String collection, long n) {
			// A dump counts documents from the per-collection count lines.
			if (!restore) {
				count += n;
			}
		}

		@Override
		public void onCollectionMessage(String db, String collection, String message, long n) {
			// A restore counts from collection messages instead, so each run adds up only one kind
			// of line and never counts a collection twice.
			if (restore) {
				count += n;
			}
		}

		@Override
		public void onMessage(String db, String collection, String message) {
			Logger.debug(tool + ": {0} {1}.{2}", message, db, collection);
		}

		@Override
		public void onOtherLine(String line) {
			Logger.debug(tool + ": {0}", line);
		}
	}
}
