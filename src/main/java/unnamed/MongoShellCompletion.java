package unnamed;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

/**
 * CodeCompletion for Mongo Shell
 */
public abstract class MongoShellCompletion {
	private static final Image databaseIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/database.png");
	private static final Image collectionIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/collection.png");
	private static final Image helperIcon = ImageLoader.getImage("/t3/utils/type-icons/table-type-helper-cmd-12.png");
	private static final Image objectIcon = ImageLoader.getImage("/t3/utils/type-icons/table-type-object-12.png");
	private static final Image functionIcon = ImageLoader.getImage("/t3/utils/type-icons/table-type-code-12.png");
	private static final Image otherIcon = ImageLoader.getImage("/t3/utils/type-icons/table-type-other-12.png");

	private final ShellEnvironment environment;

	/**
	 * Builds a help document from a link followed by pairs of section type and section text.
	 */
	private static Document helpDocument(Object... sections) {
		final String docsUrl = (String) sections[0];
		final List<Document> content = new ArrayList<Document>();

		for (int index = 1; index < sections.length; index += 2) {
			final DocSectionType sectionType = (DocSectionType) sections[index];
			final String sectionText = (String) sections[index + 1];

			content.add(new Document()
					.append("type", sectionType.toString())
					.append("value", sectionText));
		}
		return new Document()
				.append("link", docsUrl)
				.append("elements", content);
	}

	private static final String docsUrlBase = "https://docs.mongodb.com/manual/reference/method/";

	/**
	 * Set of operators
	 */
	private static final ImmutableSet<String> operatorNames = ImmutableSet.of(
			// Query Operators

			// Comparison Operators
			"$eq", "$gt", "$gte", "$lt", "$lte", "$ne",
			// Array Operators
			"$in", "$nin",
			// Logical Operators
			"$or", "$and", "$not", "$nor",
			// Element Operators
			"$exists", "$type",
			// Evaluation Operators
			"$mod", "$regex", "$text", "$search", "$language", "$diacriticSensitive", "$caseSensitive", "$where",
			// Geospatial Operators
			"$geoWithin", "$geoIntersects", "$near", "$nearSphere",
			// Array Operators
			"$all", "$elemMatch", "$size",
			// Bitwise Query Operators
			"$bitsAllSet", "$bitsAnySet", "$bitsAllClear", "$bitsAnyClear",
			// Comments
			"$comment",
			// Projection Operators
			"$",
			// Array Operators
			"$elemMatch",
			// Meta Projection Operators
			"$meta",
			// Array Operators
			"$slice",
			// Update Operators
			// Field Update Operators
			"$inc",
			"$mul", "$rename", "$setOnInsert", "$set", "$unset",
			"$min", "$max", "$currentDate",
			// Array Update Operators
			"$",
			"$addToSet", "$pop", "$pullAll", "$pull", "$pushAll", "$push",
			"$each", "$slice", "$sort", "$position",
			// Bitwise Update Operator
			"$bit",
			// Isolation Update Operators
			"$isolated",
			// Aggregation Pipeline Operators
			// Pipeline Aggregation Stages
			"$collStats", "$project", "$match", "$redact", "$limit", "$skip", "$unwind", "$group",
			"$sample", "$sort", "$geoNear", "$lookup", "$out", "$indexStats", "$facet", "$bucket", "$bucketAuto",
			"$sortByCount", "$addFields", "$replaceRoot", "$count", "$graphLookup",
			// Aggregation Pipeline Operators
			// Boolean Expressions
			"$and", "$or", "$not",
			// Set Expressions
			"$setEquals", "$setIntersection", "$setUnion", "$setDifference", "$setIsSubset", "$anyElementTrue", "$allElementsTrue",
			// Comparison Expressions
			"$cmp", "$eq", "$gt", "$gte", "$lt", "$lte", "$ne",
			// Arithmetic Expressions
			"$abs", "$add", "$ceil", "$divide", "$exp", "$floor", "$ln", "$log", "$log10", "$mod", "$multiply", "$pow", "$sqrt", "$subtract", "$trunc",
			// String Expressions
			"$concat", "$indexOfBytes", "$indexOfCP", "$split", "$strcasecmp", "$strLenBytes", "$strLenCP",
			"$strcasecmp", "$substr", "$substrBytes", "$substrCP", "$toLower", "$toUpper",
			"$meta",
			// Array Expressions
			"$arrayElemAt", "$concatArrays", "$filter", "$indexOfArray", "$isArray", "$range", "$reverseArray",
			"$reduce", "$size", "$slice", "$zip", "$in",
			// Let Expressions
			"$map", "$let",
			"$literal",
			// Date Expressions
			"$dayOfYear", "$dayOfMonth", "$dayOfWeek", "$year", "$month", "$week", "$hour", "$minute", "$second",
			"$millisecond", "$dateToString", "$isoDayOfWeek", "$isoWeek", "$isoWeekYear",
			// Conditional Expressions
			"$cond", "$ifNull", "$switch",
			// Data Type Expressions
			"$type",
			// Group Aggregation Operators
			"$sum", "$avg", "$first", "$last", "$max", "$min", "$push", "$addToSet", "$stdDevPop", "$stdDevSamp",
			// Query Modifiers
			"$comment", "$explain", "$hint", "$maxScan", "$maxTimeMS", "$max", "$min", "$orderby", "$returnKey",
			"$showDiskLoc", "$snapshot", "$query", "$natural");

	private static ImmutableList<ShellMember> operatorList() {
		final ImmutableList.Builder<ShellMember> builder = ImmutableList.builder();
		for (String operatorName: operatorNames) {
			builder.add(new ShellMember(operatorName, "operator", ""));
		}
		return builder.build();
	}

	private static final ImmutableMap<String, ImmutableMap<String, ImmutableSet<String>>> typeMemberTypes =
			ImmutableMap.<String, ImmutableMap<String, ImmutableSet<String>>> builder()
			.put("collection", ImmutableMap.<String, ImmutableSet<String>> builder()
					.put("find()", ImmutableSet.of("cursor", "prettyable"))
					.put("explain()", ImmutableSet.of("collection_explain"))
					.put("getPlanCache()", ImmutableSet.of("planCache"))
					.put("initializeOrderedBulkOp()", ImmutableSet.of("bulk"))
					.put("initializeUnorderedBulkOp()", ImmutableSet.of("bulk"))
					.build())
			.put("cursor", ImmutableMap.<String, ImmutableSet<String>> builder()
					.put("_addSpecial()", ImmutableSet.of("cursor", "prettyable"))
					.put("addOption()", ImmutableSet.of("cursor", "prettyable"))
					.put("batchSize()", ImmutableSet.of("cursor", "prettyable"))
					.put("collation()", ImmutableSet.of("cursor", "prettyable"))
					.put("hint()", ImmutableSet.of("cursor", "prettyable"))
					.put("limit()", ImmutableSet.of("cursor", "prettyable"))
					.put("max()", ImmutableSet.of("cursor", "prettyable"))
					.put("maxScan()", ImmutableSet.of("cursor", "prettyable"))
					.put("maxTimeMS()", ImmutableSet.of("cursor", "prettyable"))
					.put("min()", ImmutableSet.of("cursor", "prettyable"))
					.put("noCursorTimeout()", ImmutableSet.of("cursor", "prettyable"))
					.put("readConcern()", ImmutableSet.of("cursor", "prettyable"))
					.put("readPref()", ImmutableSet.of("cursor", "prettyable"))
					.put("returnKey()", ImmutableSet.of("cursor", "prettyable"))
					.put("showDiskLoc()", ImmutableSet.of("cursor", "prettyable"))
					.put("showRecordId()", ImmutableSet.of("cursor", "prettyable"))
					.put("skip()", ImmutableSet.of("cursor", "prettyable"))
					.put("snapshot()", ImmutableSet.of("cursor", "prettyable"))
					.put("sort()", ImmutableSet.of("cursor", "prettyable"))
					.put("tailable()", ImmutableSet.of("cursor", "prettyable"))
					.build())
			.put("bulk", ImmutableMap.<String, ImmutableSet<String>> builder()
					.put("find()", ImmutableSet.of("bulk_find"))
					.build())
			.put("bulk_find", ImmutableMap.<String, ImmutableSet<String>> builder()
					.put("upsert()", ImmutableSet.of("bulk_find_upsert"))
					.build())
			.put("database", ImmutableMap.<String, ImmutableSet<String>> builder()
					.put("getMongo()", ImmutableSet.of("connection"))
					.put("getSiblingDB()", ImmutableSet.of("database"))
					.put("getSisterDB()", ImmutableSet.of("database"))
					.build())
			.put("connection", ImmutableMap.<String, ImmutableSet<String>> builder()
					.put("getDB()", ImmutableSet.of("database"))
					.build())
			.build();

	/**
	 * Database member functions.
	 */
	static final ImmutableList<ShellMember> databaseMembers = ImmutableList.of(
			// Database Methods
			new ShellMember("cloneCollection", "function", "cloneCollection(from, collection, <query> [opt])",
					helpDocument(docsUrlBase + "db.cloneCollection/",
							DocSectionType.DESCRIPTION, "Copies data directly between MongoDB instances.",
							DocSectionType.DESCRIPTION, "mongos does not support db.cloneCollection(). db.cloneCollection() cannot be used if the from server has authorization enabled.",
							DocSectionType.DESCRIPTION, "This operation copies the profiles collection from the users database on the server at mongodb.example.net. The operation only copies documents that satisfy the query { 'active' : true }.",
							DocSectionType.EXAMPLE, "db.cloneCollection('mongodb.example.net:27017', 'users.profile',\n" +
									"                    { 'active' : true } )")),
			new ShellMember("cloneDatabase", "function", "cloneDatabase(hostname)",
					helpDocument(docsUrlBase + "db.cloneDatabase/",
							DocSectionType.DESCRIPTION, "Copies a remote database to the current database. The command assumes that the remote database has the same name as the current database.",
							DocSectionType.DESCRIPTION, "To clone a database named importdb on a host named hostname, issue the following:",
							DocSectionType.EXAMPLE, "use importdb\n" +
											"db.cloneDatabase(\"hostname\")")),
			new ShellMember("commandHelp", "function", "commandHelp(command)",
					helpDocument(docsUrlBase + "db.commandHelp/",
							DocSectionType.DESCRIPTION, "Displays help text for the specified database command.")),
			new ShellMember("copyDatabase", "function", "copyDatabase(fromdb, todb, fromhost [opt], username [opt], password [opt], mechanism [opt])",
					helpDocument(docsUrlBase + "db.copyDatabase/",
							DocSectionType.DESCRIPTION, "Copies a database either from one mongod instance to the current mongod instance or within the current mongod.",
							DocSectionType.DESCRIPTION, "The following operation copies a database named records into a database named archive_records:",
							DocSectionType.EXAMPLE, "db.copyDatabase('records', 'archive_records')")),
			new ShellMember("createCollection", "function", "createCollection(name, <options> [opt])",
					helpDocument(docsUrlBase + "db.createCollection/",
							DocSectionType.DESCRIPTION, "Because MongoDB creates a collection implicitly when the collection is first referenced in a command, this method is used primarily for creating new collections that use specific options. For example, you use db.createCollection() to create a capped collection, or to create a new collection that uses document validation.",
							DocSectionType.DESCRIPTION, "This command creates a collection named log with a maximum size of 5 megabytes and a maximum of 5000 documents.",
							DocSectionType.EXAMPLE, "db.createCollection(\"log\", { capped : true, size : 5242880, max : 5000 } )",
							DocSectionType.DESCRIPTION, "The following example creates a contacts collection with a validator that specifies that inserted or updated documents should match at least one of three following conditions:",
							DocSectionType.EXAMPLE, "db.createCollection( \"contacts\",\n" +
											"{  validator: { $or:\n" +
											"    [\n" +
											"      { phone: { $type: \"string\" } },\n" +
											"      { email: { $regex: /@mongodb\\.com$/ } },\n" +
											"      { status: { $in: [ \"Unknown\", \"Incomplete\" ] } }\n" +
											"    ]\n" +
											"  }\n" +
											"})")),
			new ShellMember("createView", "function", "createView(view, source, pipeline, <options> [opt])",
					helpDocument(docsUrlBase + "db.createView/",
							DocSectionType.DESCRIPTION, "Creates a view as the result of the applying the specified aggregation pipeline to the source collection or view. Views act as read-only collections, and are computed on demand during read operations. MongoDB executes read operations on views as part of the underlying aggregation pipeline.",
							DocSectionType.DESCRIPTION, "The following operation creates a managementRatings view with the _id, feedback.management, and department fields:",
							DocSectionType.EXAMPLE,	"db.createView(\n" +
											"  \"managementRatings\",\n" +
											"  \"survey\",\n" +
											"  [ { $project: {\n" +
											"    management: \"$feedback.management\",\n" +
											"    department: 1  } } ]\n" +
											")")),
			new ShellMember("currentOp", "function", "currentOp(<operations> [opt])",
					helpDocument(docsUrlBase + "db.currentOp/",
							DocSectionType.DESCRIPTION, "Returns a document that contains information on in-progress operations for the database instance.",
							DocSectionType.DESCRIPTION, "The following example returns information on all write operations that are waiting for a lock:",
							DocSectionType.EXAMPLE, "db.currentOp({\n" +
											"  \"waitingForLock\" : true,\n" +
											"  $or: [\n" +
											"    { \"op\" : { \"$in\" : [ \"insert\", \"update\", \"remove\" ] } },\n" +
											"    { \"query.findandmodify\": { $exists: true } }\n" +
											"  ]\n" +
											"})",
							DocSectionType.DESCRIPTION, "The following example returns information on all active operations for database db1 that have been running longer than 3 seconds:",
							DocSectionType.EXAMPLE, "db.currentOp({\n" +
											"  \"active\" : true,\n" +
											"  \"secs_running\" : { \"$gt\" : 3 },\n" +
											"  \"ns\" : /^db1\\./\n" +
											"})")),
			new ShellMember("dropDatabase", "function", "dropDatabase()",
					helpDocument(docsUrlBase + "db.dropDatabase/",
							DocSectionType.DESCRIPTION, "Removes the current database, deleting the associated data files.",
							DocSectionType.DESCRIPTION, "WARNING\n" +
											"  This command obtains a global write lock and will block other operations until it has completed.",
							DocSectionType.DESCRIPTION, "The following example in the mongo shell uses the use <database> operation to switch the current database to the temp database and then uses the db.dropDatabase() method to drops the temp database:",
							DocSectionType.EXAMPLE, "use temp\n" +
											"db.dropDatabase()")),
			new ShellMember("eval", "function", "eval(function, arguments [opt])",
					helpDocument(docsUrlBase + "db.eval/",
							DocSectionType.DESCRIPTION, "Provides the ability to run JavaScript code on the MongoDB server.",
							DocSectionType.DESCRIPTION, "The following is an example of the db.eval() method:",
							DocSectionType.EXAMPLE, "db.eval( function(name, incAmount) {\n" +
											"  var doc = db.myCollection.findOne( { name : name } );\n" +
											"\n" +
											"  doc = doc || { name : name , num : 0 , total : 0 , avg : 0 };\n" +
											"\n" +
											"   doc.num++;\n" +
											"   doc.total += incAmount;\n" +
											"   doc.avg = doc.total / doc.num;\n" +
											"\n" +
											"  db.myCollection.save( doc );\n" +
											"  return doc;\n" +
											"}, \"eliot\", 5 );")),
			new ShellMember("fsyncLock", "function", "fsyncLock()",
					helpDocument(docsUrlBase + "db.fsyncLock/",
							DocSectionType.DESCRIPTION, "Forces the mongod to flush all pending write operations to disk and locks the entire mongod instance to prevent additional writes until the user releases the lock with the db.fsyncUnlock() command.",
							DocSectionType.DESCRIPTION, "db.fsyncLock() is an administrative command.")),
			new ShellMember("fsyncUnlock", "function", "fsyncUnlock()",
					helpDocument(docsUrlBase + "db.fsyncUnlock/",
							DocSectionType.DESCRIPTION, "Unlocks a mongod instance to allow writes and reverses the operation of a db.fsyncLock() operation. Typically you will use db.fsyncUnlock() following a database backup operation.",
							DocSectionType.DESCRIPTION, "db.fsyncUnlock() is an administrative operation.")),
			new ShellMember("getCollection", "function", "getCollection(name)",
					helpDocument(docsUrlBase + "db.getCollection/",
							DocSectionType.DESCRIPTION, "Returns a collection object that is functionally equivalent to using the db.<collectionName> syntax. The method is useful for a collection whose name might interact with the shell itself, such as names that begin with _ or that match a database shell method.",
							DocSectionType.DESCRIPTION, "The following example uses db.getCollection() to access the auth collection and insert a document into it.",
							DocSectionType.EXAMPLE, "var authColl = db.getCollection(\"auth\")\n" +
											"\n" +
											"authColl.insertOne({\n" +
											"  usrName : \"John Doe\",\n" +
											"  usrDept : \"Sales\",\n" +
											"  usrTitle : \"Executive Account Manager\",\n" +
											"  authLevel : 4,\n" +
											"  authDept : [ \"Sales\", \"Customers\"]\n" +
											"})")),
			new ShellMember("getCollectionInfos", "function", "getCollectionInfos(<filter> [opt])",
					helpDocument(docsUrlBase + "db.getCollectionInfos/",
							DocSectionType.DESCRIPTION, "Returns an array of documents with collection information, i.e. collection name and options, for the current database.",
							DocSectionType.DESCRIPTION, "The following returns information for all collections in the example database:",
							DocSectionType.EXAMPLE, "use example\n" +
											"db.getCollectionInfos()",
							DocSectionType.DESCRIPTION, "To request collection information for a specific collection, specify the collection name when calling the method, as in the following:",
							DocSectionType.EXAMPLE, "use example\n" +
											"db.getCollectionInfos( { name: \"restaurants\" } )")),
			new ShellMember ("getCollectionNames", "function", "getCollectionNames()",
					helpDocument(docsUrlBase + "db.getCollectionNames/",
							DocSectionType.DESCRIPTION, "Returns an array containing the names of all collections in the current database.",
							DocSectionType.DESCRIPTION, "The following returns the names of all collections in the records database:",
							DocSectionType.EXAMPLE, "use records\n" +
											"db.getCollectionNames()")),
			new ShellMember ("getLastError", "function", "getLastError(w [opt], wtimeout [opt])",
					helpDocument(docsUrlBase + "db.getLastError/",
							DocSectionType.DESCRIPTION, "Specifies the level of write concern for confirming the success of previous write operation issued over the same connection and returns the error string for that operation.",
							DocSectionType.DESCRIPTION, "When using db.getLastError(), clients must issue the db.getLastError() on the same connection as the write operation they wish to confirm.",
							DocSectionType.DESCRIPTION, "The following example issues a db.getLastError() operation that verifies that the preceding write operation, issued over the same connection, has propagated to at least two members of the replica set.",
							DocSectionType.EXAMPLE, "db.getLastError(2)")),
			new ShellMember ("getLastErrorObj", "function", "getLastErrorObj(w [opt], wtimeout [opt])",
					helpDocument(docsUrlBase + "db.getLastErrorObj/",
							DocSectionType.DESCRIPTION, "Specifies the level of write concern for confirming the success of previous write operation issued over the same connection and returns the document for that operation.",
							DocSectionType.DESCRIPTION, "When using db.getLastErrorObj(), clients must issue the db.getLastErrorObj() on the same connection as the write operation they wish to confirm.",
							DocSectionType.DESCRIPTION, "The following example issues a db.getLastErrorObj() operation that verifies that the preceding write operation, issued over the same connection, has propagated to at least two members of the replica set.",
							DocSectionType.EXAMPLE, "db.getLastErrorObj(2)")),
			new ShellMember ("getLogComponents", "function", "getLogComponents()",
					helpDocument(docsUrlBase + "db.getLogComponents/",
							DocSectionType.DESCRIPTION, "Returns the current verbosity settings. The verbosity settings determine the amount of Log Messages that MongoDB produces for each log message component.")),
			new ShellMember ("getMongo", "function", "getMongo()",
					helpDocument(docsUrlBase + "db.getMongo/",
							DocSectionType.DESCRIPTION, "Returns the current database connection.")),
			new ShellMember ("getName", "function", "getName()",
					helpDocument(docsUrlBase + "db.getName/",
							DocSectionType.DESCRIPTION, "Returns the current database name.")),
			new ShellMember ("getPrevError", "function", "getPrevError()",
					helpDocument(docsUrlBase + "db.getPrevError/",
							DocSectionType.DESCRIPTION, "This output reports all errors since the last time the database received a resetError (also db.resetError()) command.",
							DocSectionType.DESCRIPTION, "Deprecated since version 1.6.")),
			new ShellMember ("getProfilingLevel", "function", "getProfilingLevel()",
					helpDocument(docsUrlBase + "db.getProfilingLevel/",
							DocSectionType.DESCRIPTION, "This method provides a wrapper around the database command “profile” and returns the current profiling level.",
							DocSectionType.DESCRIPTION, "Deprecated since version 1.8.4: Use db.getProfilingStatus() for related functionality.")),
			new ShellMember ("getProfilingStatus", "function", "getProfilingStatus()",
					helpDocument(docsUrlBase + "db.getProfilingStatus/",
							DocSectionType.DESCRIPTION, "Returns the current profile level and slowOpThresholdMs setting.")),
			new ShellMember ("getReplicationInfo", "function", "getReplicationInfo()",
					helpDocument(docsUrlBase + "db.getReplicationInfo/",
							DocSectionType.DESCRIPTION, "Returns a document with the status of the replica set, using data polled from the oplog. Use this output when diagnosing issues with replication.")),
			new ShellMember ("getSiblingDB", "function", "getSiblingDB(database)",
					helpDocument(docsUrlBase + "db.getSiblingDB/",
							DocSectionType.DESCRIPTION, "Used to return another database without modifying the db variable in the shell environment.",
							DocSectionType.DESCRIPTION, "You can use db.getSiblingDB() as an alternative to the use <database> helper. This is particularly useful when writing scripts using the mongo shell where the use helper is not available. Consider the following sequence of operations:",
							DocSectionType.EXAMPLE, "db = db.getSiblingDB('users')\n" +
											"db.active.count()",
							DocSectionType.DESCRIPTION, "This operation sets the db object to point to the database named users, and then returns a count of the collection named active. You can create multiple db objects, that refer to different databases, as in the following sequence of operations:",
							DocSectionType.EXAMPLE, "users = db.getSiblingDB('users')\n" +
											"records = db.getSiblingDB('records')\n" +
											"\n" +
											"users.active.count()\n" +
											"users.active.findOne()\n" +
											"\n" +
											"records.requests.count()\n" +
											"records.requests.findOne()")),
			new ShellMember ("help", "function", "help()",
					helpDocument(docsUrlBase + "db.help/",
							DocSectionType.DESCRIPTION, "Returns text output listing common methods on the db object.")),
			new ShellMember ("hostInfo", "function", "hostInfo()",
					helpDocument(docsUrlBase + "db.hostInfo/",
							DocSectionType.DESCRIPTION, "Returns a document with information about the underlying system that the mongod or mongos runs on. Some of the returned fields are only included on some platforms.")),
			new ShellMember ("isMaster", "function", "isMaster()",
					helpDocument(docsUrlBase + "db.isMaster/",
							DocSectionType.DESCRIPTION, "Returns a document that describes the role of the mongod instance.",
							DocSectionType.DESCRIPTION, "If the mongod is a member of a replica set, then the ismaster and secondary fields report if the instance is the primary or if it is a secondary member of the replica set.")),
			new ShellMember ("killOp", "function", "killOp(opid)",
					helpDocument(docsUrlBase + "db.killOp/",
							DocSectionType.DESCRIPTION, "Terminates an operation as specified by the operation ID. To find operations and their corresponding IDs, see db.currentOp().",
							DocSectionType.DESCRIPTION, "WARNING\n" +
											"  Terminate running operations with extreme caution. Only use db.killOp() to terminate operations initiated by clients and do not terminate internal database operations.")),
			new ShellMember ("listCommands", "function", "listCommands()",
					helpDocument(docsUrlBase + "db.listCommands/",
							DocSectionType.DESCRIPTION, "Provides a list of all database commands.")),
			new ShellMember ("loadServerScripts", "function", "loadServerScripts()",
					helpDocument(docsUrlBase + "db.loadServerScripts/",
							DocSectionType.DESCRIPTION, "db.loadServerScripts() loads all scripts in the system.js collection for the current database into the mongo shell session.",
							DocSectionType.DESCRIPTION, "The documents in the system.js collection provide functions that your applications can use in any JavaScript context with MongoDB in this database. These contexts include $where clauses and mapReduce operations.")),
			new ShellMember ("logout", "function", "logout()",
					helpDocument(docsUrlBase + "db.logout/",
							DocSectionType.DESCRIPTION, "Ends the current authentication session. This function has no effect if the current session is not authenticated.")),
			new ShellMember ("printCollectionStats", "function", "printCollectionStats()",
					helpDocument(docsUrlBase + "db.printCollectionStats/",
							DocSectionType.DESCRIPTION, "Provides a wrapper around the db.collection.stats() method. Returns statistics from every collection separated by three hyphen characters.")),
			new ShellMember ("printReplicationInfo", "function", "printReplicationInfo()",
					helpDocument(docsUrlBase + "db.printReplicationInfo/",
							DocSectionType.DESCRIPTION, "Prints a formatted report of the replica set member’s oplog.")),
			new ShellMember ("printShardingStatus", "function", "printShardingStatus(verbose [opt])",
					helpDocument(docsUrlBase + "db.printShardingStatus/",
							DocSectionType.DESCRIPTION, "Prints a formatted report of the sharding configuration and the information regarding existing chunks in a sharded cluster.")),
			new ShellMember ("printSlaveReplicationInfo", "function", "printSlaveReplicationInfo()",
					helpDocument(docsUrlBase + "db.printSlaveReplicationInfo/",
							DocSectionType.DESCRIPTION, "Returns a formatted report of the status of a replica set from the perspective of the secondary member of the set.")),
			new ShellMember ("repairDatabase", "function", "repairDatabase()",
					helpDocument(docsUrlBase + "db.repairDatabase/",
							DocSectionType.DESCRIPTION, "db.repairDatabase() provides a wrapper around the database command repairDatabase, and has the same effect as the run-time option mongod --repair option, limited to only the current database.")),
			new ShellMember ("resetError", "function", "resetError()",
					helpDocument(docsUrlBase + "db.resetError/",
							DocSectionType.DESCRIPTION, "Resets the error message returned by db.getPrevError or getPrevError.",
							DocSectionType.DESCRIPTION, "Deprecated since version 1.6.")),
			new ShellMember ("runCommand", "function", "runCommand(<command>)",
					helpDocument(docsUrlBase + "db.runCommand/",
							DocSectionType.DESCRIPTION, "Provides a helper to run specified database commands. This is the preferred method to issue database commands, as it provides a consistent interface between the shell and drivers.")),
			new ShellMember ("serverBuildInfo", "function", "serverBuildInfo()",
					helpDocument(docsUrlBase + "db.serverBuildInfo/",
							DocSectionType.DESCRIPTION, "Provides a wrapper around the buildInfo database command. buildInfo returns a document that contains an overview of parameters used to compile this mongod instance.")),
			new ShellMember ("serverCmdLineOpts", "function", "serverCmdLineOpts()",
					helpDocument(docsUrlBase + "db.serverCmdLineOpts/",
							DocSectionType.DESCRIPTION, "Returns a document that reports on the arguments and configuration options used to start the mongod or mongos instance.")),
			new ShellMember ("serverStatus", "function", "serverStatus(<options> [opt])",
					helpDocument(docsUrlBase + "db.serverStatus/",
							DocSectionType.DESCRIPTION, "Returns a document that provides an overview of the database process’s state.")),
			new ShellMember ("setLogLevel", "function", "setLogLevel(level, component [opt])",
					helpDocument(docsUrlBase + "db.setLogLevel/",
							DocSectionType.DESCRIPTION, "Sets a single verbosity level for log messages.",
							DocSectionType.DESCRIPTION, "Omit the <component> parameter to set the default verbosity for all components; i.e. the systemLog.verbosity setting. The operation sets the default verbosity to 1:",
							DocSectionType.EXAMPLE, "db.setLogLevel(1)",
							DocSectionType.DESCRIPTION, "Specify the <component> parameter to set the verbosity for the component. The following operation updates the systemLog.component.storage.journal.verbosity to 2:",
							DocSectionType.EXAMPLE, "db.setLogLevel(2, \"storage.journal\" )")),
			new ShellMember ("setProfilingLevel", "function", "setProfilingLevel(level, slowms [opt])",
					helpDocument(docsUrlBase + "db.setProfilingLevel/",
							DocSectionType.DESCRIPTION, "Modifies the current database profiler level used by the database profiling system to capture data about performance.")),
			new ShellMember ("shutdownServer", "function", "shutdownServer()",
					helpDocument(docsUrlBase + "db.shutdownServer/",
							DocSectionType.DESCRIPTION, "Shuts down the current mongod or mongos process cleanly and safely.")),
			new ShellMember ("stats", "function", "stats(scale [opt])",
					helpDocument(docsUrlBase + "db.stats/",
							DocSectionType.DESCRIPTION, "Returns statistics that reflect the use state of a single database.",
							DocSectionType.DESCRIPTION, "The following example converts the returned values to kilobytes:",
							DocSectionType.EXAMPLE, "db.stats(1024)")),
			new ShellMember ("version", "function", "version()",
					helpDocument(docsUrlBase + "db.version/",
							DocSectionType.DESCRIPTION, "Returns the version of the mongod or mongos instance.")),
			new ShellMember ("upgradeCheck", "function", "upgradeCheck({ collection [opt] } [opt])",
					helpDocument(docsUrlBase + "db.upgradeCheck/",
							DocSectionType.DESCRIPTION, "Performs a preliminary check for upgrade preparedness to 2.6. The helper, available in the 2.6 mongo shell, can run connected to either a 2.4 or a 2.6 server.",
							DocSectionType.DESCRIPTION, "The following example connects to a secondary running on localhost and runs db.upgradeCheck() against the employees collection in the records database. Because the output from the method can be quite large, the example pipes the output to a file.",
							DocSectionType.EXAMPLE, "./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheck( { collection: 'employees' } )\"  localhost/records | tee /tmp/upgradecheck.txt")),
			new ShellMember ("upgradeCheckAllDBs", "function", "upgradeCheckAllDBs()",
					helpDocument(docsUrlBase + "db.upgradeCheckAllDBs/",
							DocSectionType.DESCRIPTION, "Performs a preliminary check for upgrade preparedness to 2.6. The helper, available in the 2.6 mongo shell, can run connected to either a 2.4 or a 2.6 server in the admin database.",
							DocSectionType.DESCRIPTION, "The following example connects to a secondary running on localhost and runs db.upgradeCheckAllDBs() against the admin database. Because the output from the method can be quite large, the example pipes the output to a file.",
							DocSectionType.EXAMPLE, "./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheckAllDBs();\" localhost/admin | tee /tmp/upgradecheckalldbs.txt")),
			// Mongo Shell Authentication and User Management
			new ShellMember ("auth", "function", "auth(username, password)",
					helpDocument(docsUrlBase + "db.auth/",
							DocSectionType.DESCRIPTION, "Allows a user to authenticate to the database from within the shell.",
							DocSectionType.DESCRIPTION, "The db.auth() method can accept either the username and password:",
							DocSectionType.EXAMPLE, "db.auth( <username>, <password> )",
							DocSectionType.DESCRIPTION, "a user document that contains the username and password, and optionally, the authentication mechanism and a digest password flag:",
							DocSectionType.EXAMPLE, "db.auth({\n"
										+ "  user: <username>,\n"
										+ "  pwd: <password>,\n"
										+ "  mechanism: <authentication mechanism>,\n"
										+ "  digestPassword: <boolean>\n"
										+ "})")),
			new ShellMember ("createUser", "function", "createUser(<user>, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.createUser/",
							DocSectionType.DESCRIPTION, "Creates a new user for the database where the method runs. db.createUser() returns a duplicate user error if the user already exists on the database.",
							DocSectionType.DESCRIPTION, "The following operation creates accountUser in the products database and gives the user the readWrite and dbAdmin roles.",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.createUser({\n"
									+ "  user: \"accountUser\",\n"
									+ "  pwd: \"password\",\n"
									+ "  roles: [ \"readWrite\", \"dbAdmin\" ]\n"
									+ "})",
							DocSectionType.DESCRIPTION, "The following operation creates a user named appAdmin in the admin database and gives the user readWrite access to the config database, which lets the user change certain settings for sharded clusters, such as to the balancer setting.",
							DocSectionType.EXAMPLE, "use admin\n"
									+ "db.createUser({\n"
									+ "  user: \"appAdmin\",\n"
									+ "  pwd: \"password\",\n"
									+ "  roles:\n"
									+ "    [\n"
									+ "      { role: \"readWrite\", db: \"config\" },\n"
									+ "      \"clusterAdmin\"\n"
									+ "    ]\n"
									+ "})")),
			new ShellMember ("updateUser", "function", "updateUser(username, <update>, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.updateUser/",
							DocSectionType.DESCRIPTION, "Updates the user’s profile on the database on which you run the method. An update to a field completely replaces the previous field’s values. This includes updates to the user’s roles array.",
							DocSectionType.DESCRIPTION, "The following db.updateUser() method completely replaces the user’s customData and roles data:",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.updateUser( \"appClient01\", {\n"
									+ "  customData : { employeeId : \"0x3039\" },\n"
									+ "  roles : [\n"
									+ "    { role : \"read\", db : \"assets\"  }\n"
									+ "  ]\n"
									+ "})")),
			new ShellMember ("changeUserPassword", "function", "changeUserPassword(username, password, mechanism [opt], digestPassword [opt])",
					helpDocument(docsUrlBase + "db.changeUserPassword/",
							DocSectionType.DESCRIPTION, "Updates a user’s password. Run the method in the database where the user is defined, i.e. the database you created the user.",
							DocSectionType.DESCRIPTION, "The following operation changes the password of the user named accountUser in the products database to SOh3TbYhx8ypJPxmt1oOfL:",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.changeUserPassword(\n"
									+ "  \"accountUser\", \"SOh3TbYhx8ypJPxmt1oOfL\"\n"
									+ ")")),
			new ShellMember ("removeUser", "function", "removeUser(username)",
					helpDocument(docsUrlBase + "db.removeUser/",
							DocSectionType.DESCRIPTION, "Removes the specified username from the database.",
							DocSectionType.DESCRIPTION, "Deprecated since version 2.6: Use db.dropUser() instead of db.removeUser()")),
			new ShellMember ("dropAllUsers", "function", "dropAllUsers(<writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.dropAllUsers/",
							DocSectionType.DESCRIPTION, "Removes all users from the current database.",
							DocSectionType.DESCRIPTION, "The following db.dropAllUsers() operation drops every user from the products database.",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.dropAllUsers( {w: \"majority\", wtimeout: 5000} )")),
			new ShellMember ("dropUser", "function", "dropUser(username, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.dropUser/",
							DocSectionType.DESCRIPTION, "Removes the user from the current database.",
							DocSectionType.DESCRIPTION, "The following db.dropUser() operation drops the reportUser1 user on the products database.",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.dropUser(\"reportUser1\", {w: \"majority\", wtimeout: 5000})")),
			new ShellMember ("grantRolesToUser", "function", "grantRolesToUser(username, roles, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.grantRolesToUser/",
							DocSectionType.DESCRIPTION, "Grants additional roles to a user.",
							DocSectionType.DESCRIPTION, "The following grantRolesToUser() operation gives accountUser01 the readWrite role on the products database and the read role on the stock database.",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.grantRolesToUser(\n"
									+ "  \"accountUser01\",\n"
									+ "  [ \"readWrite\" , { role: \"read\", db: \"stock\" } ],\n"
									+ "  { w: \"majority\" , wtimeout: 4000 }\n"
									+ ")")),
			new ShellMember ("revokeRolesFromUser", "function", "revokeRolesFromUser(user, roles, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.revokeRolesFromUser/",
							DocSectionType.DESCRIPTION, "Removes a one or more roles from a user on the current database.",
							DocSectionType.DESCRIPTION, "The following db.revokeRolesFromUser() method removes the two of the user’s roles: the read role on the stock database and the readWrite role on the products database, which is also the database on which the method runs:",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.revokeRolesFromUser( \"accountUser01\",\n"
									+ "  [ { role: \"read\", db: \"stock\" }, \"readWrite\" ],\n"
									+ "  { w: \"majority\" }\n"
									+ ")")),
			new ShellMember ("getUser", "function", "getUser(username, { showPrivileges [opt], showCredentials [opt] } [opt])",
					helpDocument(docsUrlBase + "db.getUser/",
							DocSectionType.DESCRIPTION, "Returns user information for a specified user. Run this method on the user’s database. The user must exist on the database on which the method runs.",
							DocSectionType.DESCRIPTION, "The following sequence of operations returns information about the appClient user on the accounts database:",
							DocSectionType.EXAMPLE, "use accounts\n"
									+ "db.getUser(\"appClient\")")),
			new ShellMember ("getUsers", "function", "getUsers()",
					helpDocument(docsUrlBase + "db.getUsers/",
							DocSectionType.DESCRIPTION, "Returns information for all the users in the database.")),
			new ShellMember ("createRole", "function", "createRole(<role>, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.createRole/",
							DocSectionType.DESCRIPTION, "Creates a role in a database. You can specify privileges for the role by explicitly listing the privileges or by having the role inherit privileges from other roles or both. The role applies to the database on which you run the method.",
							DocSectionType.DESCRIPTION, "The following db.createRole() method creates the myClusterwideAdmin role on the admin database:",
							DocSectionType.EXAMPLE, "use admin\n"
									+ "db.createRole(\n"
									+ "  {\n"
									+ "    role: \"myClusterwideAdmin\",\n"
									+ "    privileges: [\n"
									+ "      { resource: { cluster: true }, actions: [ \"addShard\" ] },\n"
									+ "      { resource: { db: \"config\", collection: \"\" }, actions: [ \"find\", \"update\", \"insert\", \"remove\" ] },\n"
									+ "      { resource: { db: \"users\", collection: \"usersCollection\" }, actions: [ \"update\", \"insert\", \"remove\" ] },\n"
									+ "      { resource: { db: \"\", collection: \"\" }, actions: [ \"find\" ] }\n"
									+ "    ],\n"
									+ "    roles: [\n"
									+ "      { role: \"read\", db: \"admin\" }\n"
									+ "    ]\n"
									+ "  },\n"
									+ "  { w: \"majority\" , wtimeout: 5000 }\n"
									+ ")")),
			new ShellMember ("updateRole", "function", "updateRole(rolename, <update>, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.updateRole/",
							DocSectionType.DESCRIPTION, "Updates a user-defined role. The db.updateRole() method must run on the role’s database.",
							DocSectionType.DESCRIPTION, "The following db.updateRole() method replaces the privileges and the roles for the inventoryControl role that exists in the products database. The method runs on the database that contains inventoryControl:",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.updateRole(\n"
									+ "  \"inventoryControl\",\n"
									+ "  {\n"
									+ "    privileges:\n"
									+ "      [\n"
									+ "        {\n"
									+ "          resource: { db:\"products\", collection:\"clothing\" },\n"
									+ "          actions: [ \"update\", \"createCollection\", \"createIndex\"]\n"
									+ "        }\n"
									+ "      ],\n"
									+ "    roles:\n"
									+ "      [\n"
									+ "        {\n"
									+ "          role: \"read\",\n"
									+ "          db: \"products\"\n"
									+ "        }\n"
									+ "      ]\n"
									+ "  },\n"
									+ "  { w:\"majority\" }\n"
									+ ")")),
			new ShellMember ("dropRole", "function", "dropRole(rolename, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.dropRole/",
							DocSectionType.DESCRIPTION, "Deletes a user-defined role from the database on which you run the method.",
							DocSectionType.DESCRIPTION, "The following operations remove the readPrices role from the products database:",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.dropRole( \"readPrices\", { w: \"majority\" } )")),
			new ShellMember ("dropAllRoles", "function", "dropAllRoles(<writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.dropAllRoles/",
							DocSectionType.DESCRIPTION, "Deletes all user-defined roles on the database where you run the method.",
							DocSectionType.DESCRIPTION, "The following operations drop all user-defined roles from the products database and uses a write concern of majority.",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.dropAllRoles( { w: \"majority\" } )")),
			new ShellMember ("grantPrivilegesToRole", "function", "grantPrivilegesToRole(rolename, privileges, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.grantPrivilegesToRole/",
							DocSectionType.DESCRIPTION, "Grants additional privileges to a user-defined role.",
							DocSectionType.DESCRIPTION, "The following db.grantPrivilegesToRole() operation grants two additional privileges to the role inventoryCntrl01, which exists on the products database. The operation is run on that database:",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.grantPrivilegesToRole(\n"
									+ "  \"inventoryCntrl01\",\n"
									+ "  [\n"
									+ "    {\n"
									+ "      resource: { db: \"products\", collection: \"\" },\n"
									+ "      actions: [ \"insert\" ]\n"
									+ "    },\n"
									+ "    {\n"
									+ "      resource: { db: \"products\", collection: \"system.js\" },\n"
									+ "      actions: [ \"find\" ]\n"
									+ "    }\n"
									+ "  ],\n"
									+ "  { w: \"majority\" }\n"
									+ ")")),
			new ShellMember ("revokePrivilegesFromRole", "function", "revokePrivilegesFromRole(rolename, privileges, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.revokePrivilegesFromRole/",
							DocSectionType.DESCRIPTION, "Removes the specified privileges from the user-defined role on the database where the method runs.",
							DocSectionType.DESCRIPTION, "The following operation removes multiple privileges from the associates role:",
							DocSectionType.EXAMPLE, "db.revokePrivilegesFromRole(\n"
									+ "  \"associate\",\n"
									+ "  [\n"
									+ "    {\n"
									+ "       resource: { db: \"products\", collection: \"\" },\n"
									+ "       actions: [ \"createCollection\", \"createIndex\", \"find\" ]\n"
									+ "    },\n"
									+ "    {\n"
									+ "      resource: { db: \"products\", collection: \"orders\" },\n"
									+ "      actions: [ \"insert\" ]\n"
									+ "    }\n"
									+ "  ],\n"
									+ "  { w: \"majority\" }\n"
									+ ")")),
			new ShellMember ("grantRolesToRole", "function", "grantRolesToRole(rolename, roles, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.grantRolesToRole/",
							DocSectionType.DESCRIPTION, "Grants roles to a user-defined role.",
							DocSectionType.DESCRIPTION, "The following grantRolesToRole() operation updates the productsReaderWriter role in the products database to inherit the privileges of productsReader role:",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.grantRolesToRole(\n"
									+ "  \"productsReaderWriter\",\n"
									+ "  [ \"productsReader\" ],\n"
									+ "  { w: \"majority\" , wtimeout: 5000 }\n"
									+ ")")),
			new ShellMember ("revokeRolesFromRole", "function", "revokeRolesFromRole(rolename, roles, <writeConcern> [opt])",
					helpDocument(docsUrlBase + "db.revokeRolesFromRole/",
							DocSectionType.DESCRIPTION, "Removes the specified inherited roles from a role.",
							DocSectionType.DESCRIPTION, "The following db.revokeRolesFromRole() operation on the emea database removes two roles from the purchaseAgents role:",
							DocSectionType.EXAMPLE, "use emea\n"
									+ "db.revokeRolesFromRole( \n"
									+ "  \"purchaseAgents\",\n"
									+ "  [\n"
									+ "    \"writeOrdersCollection\",\n"
									+ "    \"readOrdersCollection\"\n"
									+ "  ],\n"
									+ "  { w: \"majority\" , wtimeout: 5000 }\n"
									+ ")")),
			new ShellMember ("getRole", "function", "getRole(rolename, { showPrivileges [opt], showBuiltinRoles [opt] } [opt])",
					helpDocument(docsUrlBase + "db.getRole/",
							DocSectionType.DESCRIPTION, "Returns the roles from which this role inherits privileges. Optionally, the method can also return all the role’s privileges.",
							DocSectionType.DESCRIPTION, "The following operation returns role inheritance information for the role associate defined on the products database:",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.getRole( \"associate\" )",
							DocSectionType.DESCRIPTION, "The following operation returns role inheritance information and privileges for the role associate defined on the products database:",
							DocSectionType.EXAMPLE, "use products\n"
									+ "db.getRole( \"associate\", { showPrivileges: true } )")),
			new ShellMember ("getRoles", "function", "getRoles({ rolesInfo [opt], showPrivileges [opt], showBuiltinRoles [opt] } [opt])",
					helpDocument(docsUrlBase + "db.getRoles/",
							DocSectionType.DESCRIPTION, "Returns information for all the roles in the database on which the command runs.",
							DocSectionType.DESCRIPTION, "The following operations return documents for all the roles on the products database, including role privileges and built-in roles:",
							DocSectionType.EXAMPLE, "db.getRoles({\n"
									+ "  rolesInfo: 1,\n"
									+ "  showPrivileges:true,\n"
									+ "  showBuiltinRoles: true\n"
									+ "})")),
			new ShellMember ("addUser", "function", "addUser(<document>)"),
			new ShellMember ("adminCommand", "function", "adminCommand(<command>)"),
			new ShellMember ("currentOP", "function", "currentOP(<operations> [opt])"),
			new ShellMember ("dbEval", "function", "dbEval(function, arguments [opt])"),
			new ShellMember ("forceError", "function", "forceError()"),
			new ShellMember ("getLastErrorCmd", "function", "getLastErrorCmd()"),
			new ShellMember ("getSisterDB", "function", "getSisterDB(database)"),
			new ShellMember ("getSlaveOk", "function", "getSlaveOk()"),
			new ShellMember ("getQueryOptions", "function", "getQueryOptions()"),
			new ShellMember ("runCommandWithMetadata", "function", "runCommandWithMetadata(commandName, <commandArgs>, <metadata>)"),
			new ShellMember ("getWriteConcern", "function", "getWriteConcern()"),
			new ShellMember ("group", "function", "group(<parameters>)"),
			new ShellMember ("groupcmd", "function", "groupcmd(<parameters>)"),
			new ShellMember ("groupeval", "function", "groupeval(<parameters>)"),
			new ShellMember ("killOP", "function", "killOP(opid)"),
			new ShellMember ("serverBits", "function", "serverBits()"),
			new ShellMember ("setSlaveOk", "function", "setSlaveOk(ok [opt])"),
			new ShellMember ("setWriteConcern", "function", "setWriteConcern(writeConcern)"),
			new ShellMember ("tojson", "function", "tojson()"),
			new ShellMember ("toString", "function", "toString()"),
			new ShellMember ("unsetWriteConcern", "function", "unsetWriteConcern()"));

	/**
	 * MongoDB completion data.
	 */
	private static final ImmutableMap<String, ImmutableList<ShellMember>> memberCompletions = ImmutableMap
			.<String, ImmutableList<ShellMember>> builder()
			.put("root", ImmutableList.<ShellMember> of(
					// Shell Help Methods
					new ShellMember("help", "helper", ""),
					new ShellMember("help admin", "helper", ""),
					new ShellMember("help connect", "helper", ""),
					new ShellMember("help keys", "helper", ""),
					new ShellMember("help misc", "helper", ""),
					new ShellMember("help mr", "helper", ""),
					new ShellMember("show dbs", "helper", ""),
					new ShellMember("show collections", "helper", ""),
					new ShellMember("show users", "helper", ""),
					new ShellMember("show profile", "helper", ""),
					new ShellMember("show logs", "helper", ""),
					new ShellMember("show log", "helper", ""),
					new ShellMember("use ", "helper", ""),
					new ShellMember("it", "helper", ""),
					new ShellMember("exit", "helper", ""),
					
					new ShellMember("rs", "object", ""),
					new ShellMember("sh", "object", ""),
					// Mongo Shell JavaScript Methods.
					new ShellMember("connect", "function", "connect(url, user [opt], password [opt])"),
					// Other shell interface methods.
					new ShellMember("cat", "function", "cat(filename)"),
					new ShellMember("version", "function", "version()"),
					new ShellMember("cd", "function", "cd(path)"),
					new ShellMember("sleep", "function", "sleep(timeout)"),
					new ShellMember("copyDbpath", "function", "copyDbpath()"),
					new ShellMember("resetDbpath", "function", "resetDbpath()"),
					new ShellMember("fuzzFile", "function", "fuzzFile(filename)"),
					new ShellMember("getHostName", "function", "getHostName()"),
					new ShellMember("getMemInfo", "function", "getMemInfo()"),
					new ShellMember("hostname", "function", "hostname()"),
					new ShellMember("_isWindows", "function", "_isWindows()"),
					new ShellMember("listFiles", "function", "listFiles()"),
					new ShellMember("load", "function", "load(filename)"),
					new ShellMember("ls", "function", "ls()"),
					new ShellMember("md5sumFile", "function", "md5sumFile(filename)"),
					new ShellMember("mkdir", "function", "mkdir(path)"),
					new ShellMember("pwd", "function", "pwd()"),
					new ShellMember("quit", "function", "quit()"),
					new ShellMember("_rand", "function", "_rand()"),
					new ShellMember("removeFile", "function", "removeFile(filename)"),
					new ShellMember("setVerboseShell", "function", "setVerboseShell(isVerbose [opt])"),
					new ShellMember("_srand", "function", "_srand()"))).put("root.db",
							databaseMembers)
									.put("collection_explain",
											ImmutableList.<ShellMember> of(
													new ShellMember("aggregate", "function",
															"aggregate(pipeline, <options> [opt])"),
													new ShellMember("count", "function",
															"count(<query> [opt], <options> [opt])"),
													new ShellMember("distinct", "function",
															"distinct(field, <query> [opt])"),
													new ShellMember("find", "function",
															"find(<criteria> [opt], <projection> [opt])"),
													new ShellMember("group",
															"function",
															"group({ <key>, reduce, <initial>, keyf [opt], <cond> [opt], finalize [opt] })"),
													new ShellMember("remove", "function",
															"remove(<query>, justOne [opt], <writeConcern> [opt])"),
													new ShellMember("update", "function",
															"update(<query>, <update>, <options> [opt])")))
									.put("collection",
											ImmutableList.<ShellMember> of(
													new ShellMember("aggregate", "function",
															"aggregate(pipeline, <options> [opt])",
															helpDocument(docsUrlBase + "db.collection.aggregate/",
																	DocSectionType.DESCRIPTION, "Calculates aggregate values for the data in a collection.",
																	DocSectionType.DESCRIPTION, "The following aggregation operation selects documents with status equal to \"A\", groups the matching documents by the cust_id field and calculates the total for each cust_id field from the sum of the amount field, and sorts the results by the total field in descending order:",
																	DocSectionType.EXAMPLE, "db.orders.aggregate([\n"
																					+ "  { $match: { status: \"A\" } },\n"
																					+ "  { $group: {\n"
																					+ "    _id: \"$cust_id\",\n"
																					+ "    total: { $sum: \"$amount\" }\n"
																					+ "  } },\n"
																					+ "  { $sort: { total: -1 } }\n"
																					+ "])")
															),
													new ShellMember("bulkWrite", "function",
															"bulkWrite(operations, { <writeConcern> [opt] , ordered [opt] } [opt])",
															helpDocument(docsUrlBase + "db.collection.bulkWrite/",
																	DocSectionType.DESCRIPTION, "Performs multiple write operations with controls for order of execution.",
																	DocSectionType.DESCRIPTION, "bulkWrite() has the following syntax:",
																	DocSectionType.EXAMPLE, "db.collection.bulkWrite(\n"
																					+ "  [ <operation 1>, <operation 2>, ... ],\n"
																					+ "  {\n"
																					+ "    writeConcern : <document>,\n"
																					+ "    ordered : <boolean>\n"
																					+ "  }\n"
																					+ ")",
																	DocSectionType.DESCRIPTION, "The following code represents an unordered bulkWrite() with six operations:",
																	DocSectionType.EXAMPLE, "db.collection.bulkWrite(\n"
																					+ "  [\n"
																					+ "    { insertOne : <document> },\n"
																					+ "    { updateOne : <document> },\n"
																					+ "    { updateMany : <document> },\n"
																					+ "    { replaceOne : <document> },\n"
																					+ "    { deleteOne : <document> },\n"
																					+ "    { deleteMany : <document> }\n"
																					+ "  ],\n"
																					+ "  { ordered : false }\n"
																					+ ")")
															),
													new ShellMember("count", "function",
															"count(<query> [opt], <options> [opt])",
															helpDocument(docsUrlBase + "db.collection.count/",
																	DocSectionType.DESCRIPTION, "Returns the count of documents that would match a find() query. The db.collection.count() method does not perform the find() operation but instead counts and returns the number of results that match a query.",
																	DocSectionType.DESCRIPTION, "To count the number of all documents in the orders collection, use the following operation:",
																	DocSectionType.EXAMPLE, "db.orders.count()",
																	DocSectionType.DESCRIPTION, "Count the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012'):",
																	DocSectionType.EXAMPLE, "db.orders.count({\n"
																						+ "  ord_dt: { $gt: new Date('01/01/2012') }\n"
																						+ "})")
															 ),
													new ShellMember("copyTo", "function", "copyTo(newCollection)",
															helpDocument(docsUrlBase + "db.collection.copyTo/",
																	DocSectionType.DESCRIPTION, "Copies all documents from collection into newCollection using server-side JavaScript. If newCollection does not exist, MongoDB creates it.",
																	DocSectionType.DESCRIPTION, "The following operation copies all documents from the source collection into the target collection.",
																	DocSectionType.EXAMPLE, "db.source.copyTo(target)")
															),
													new ShellMember("createIndex", "function",
															"createIndex(<keys>, <options> [opt])",
															helpDocument(docsUrlBase + "db.collection.createIndex/",
																	DocSectionType.DESCRIPTION, "Creates indexes on collections.",
																	DocSectionType.DESCRIPTION, "The following example creates an ascending index on the field orderDate.",
																	DocSectionType.EXAMPLE, "db.collection.createIndex( { orderDate: 1 } )",
																	DocSectionType.DESCRIPTION, "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
																	DocSectionType.EXAMPLE, "db.collection.createIndex( { orderDate: 1, zipcode: -1 } )")
															),
													new ShellMember("dataSize", "function", "dataSize()",
															helpDocument(docsUrlBase + "db.collection.dataSize/",
																	DocSectionType.DESCRIPTION, "The size of the collection. This method provides a wrapper around the size output of the collStats (i.e. db.collection.stats()) command.")
															),
													new ShellMember("deleteOne", "function",
															"deleteOne(<filter>, { <writeConcern> [opt], <collation> [opt] } [opt] )",
															helpDocument(docsUrlBase + "db.collection.deleteOne/",
																	DocSectionType.DESCRIPTION, "Removes a single document from a collection.",
																	DocSectionType.DESCRIPTION, "The following operation deletes the order with _id: ObjectId(\"563237a41a4d68582c2509da\"):",
																	DocSectionType.EXAMPLE, "try {\n"
																						+ "  db.orders.deleteOne({\n"
																						+ "    \"_id\" : ObjectId(\"563237a41a4d68582c2509da\")\n"
																						+ "  });\n"
																						+ "} catch (e) {\n"
																						+ "  print(e);\n"
																						+ "}",
																	DocSectionType.DESCRIPTION, "The following operation deletes the first document with expiryts greater than ISODate(\"2015-11-01T12:40:15Z\"):",
																	DocSectionType.EXAMPLE, "try {\n"
																						+ "  db.orders.deleteOne({\n"
																						+ "    \"expiryts\" : {\n"
																						+ "      $lt: ISODate(\"2015-11-01T12:40:15Z\")\n"
																						+ "    }\n"
																						+ "  });\n"
																						+ "} catch (e) {\n"
																						+ "  print(e);\n"
																						+ "}")
															),
													new ShellMember("deleteMany", "function",
															"deleteMany(<filter>, { <writeConcern> [opt], <collation> [opt] } [opt] )",
															helpDocument(docsUrlBase + "db.collection.deleteMany/",
																	DocSectionType.DESCRIPTION, "Removes all documents that match the filter from a collection.",
																	DocSectionType.DESCRIPTION, "The following operation deletes all documents where client : \"Crude Traders Inc.\":",
																	DocSectionType.EXAMPLE, "try {\n"
																						+ "  db.orders.deleteMany({\n"
																						+ "    \"client\" : \"Crude Traders Inc.\"\n"
																						+ "  });\n"
																						+ "} catch (e) {\n"
																						+ "  print (e);\n"
																						+ "}",
																	DocSectionType.DESCRIPTION, "The following operation deletes all documents where stock : \"Brent Crude Futures\" and limit is greater than 48.88:",
																	DocSectionType.EXAMPLE, "try {\n"
																						+ "  db.orders.deleteMany({\n"
																						+ "    \"stock\" : \"Brent Crude Futures\",\n"
																						+ "    \"limit\" : { $gt : 48.88 }\n"
																						+ "  });\n"
																						+ "} catch (e) {\n"
																						+ "  print (e);\n"
																						+ "}")
															),
													new ShellMember("distinct", "function",
															"distinct(field, { <collation> [opt] } [opt] )",
															helpDocument(docsUrlBase + "db.collection.distinct/",
																	DocSectionType.DESCRIPTION, "Finds the distinct values for a specified field across a single collection and returns the results in an array.",
																	DocSectionType.DESCRIPTION, "The following example returns the distinct values for the field dept from all documents in the inventory collection:",
																	DocSectionType.EXAMPLE, "db.inventory.distinct( \"dept\" )",
																	DocSectionType.DESCRIPTION, "The following example returns the distinct values for the field sku, embedded in the item field, from the documents whose dept is equal to \"A\":",
																	DocSectionType.EXAMPLE, "db.inventory.distinct( \"item.sku\", { dept: \"A\" } )")
															),
													new ShellMember("drop", "function", "drop()",
															helpDocument(docsUrlBase + "db.collection.drop/",
																	DocSectionType.DESCRIPTION, "Removes a collection from the database. The method also removes any indexes associated with the dropped collection.",
																	DocSectionType.DESCRIPTION, "db.collection.drop() has the form:",
																	DocSectionType.EXAMPLE, "db.collection.drop()",
																	DocSectionType.DESCRIPTION, "The following operation drops the students collection in the current database.",
																	DocSectionType.EXAMPLE, "db.students.drop()")
															),
													new ShellMember("dropIndex", "function", "dropIndex(index)",
															helpDocument(docsUrlBase + "db.collection.dropIndex/",
																	DocSectionType.DESCRIPTION, "Drops or removes the specified index from a collection.",
																	DocSectionType.DESCRIPTION, "NOTE\n"
																						+ "  You cannot drop the default index on the _id field.",
																	DocSectionType.DESCRIPTION, "To drop the index catIdx, you can use either the index name:",
																	DocSectionType.EXAMPLE, "db.pets.dropIndex( \"catIdx\" )",
																	DocSectionType.DESCRIPTION, "Or you can use the index specification document { \"cat\" : -1 }:",
																	DocSectionType.EXAMPLE, "db.pets.dropIndex( { \"cat\" : -1 } )")
															),
													new ShellMember("dropIndexes", "function", "dropIndexes()",
															helpDocument(docsUrlBase + "db.collection.dropIndexes/",
																	DocSectionType.DESCRIPTION, "Drops all indexes other than the required index on the _id field. Only call dropIndexes() as a method on a collection object.")
															),
													new ShellMember("ensureIndex", "function",
															"ensureIndex(<keys>, <options> [opt])",
															helpDocument(docsUrlBase + "db.collection.ensureIndex/",
																	DocSectionType.DESCRIPTION, "Creates an index on the specified field if the index does not already exist.",
																	DocSectionType.DESCRIPTION, "The following example creates an ascending index on the field orderDate.",
																	DocSectionType.EXAMPLE, "db.collection.ensureIndex( { orderDate: 1 } )",
																	DocSectionType.DESCRIPTION, "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
																	DocSectionType.EXAMPLE, "db.collection.ensureIndex( { orderDate: 1, zipcode: -1 } )")
															),
													new ShellMember("explain", "function", "explain(verbosity [opt])",
															helpDocument(docsUrlBase + "cursor.explain/",
																	DocSectionType.DESCRIPTION, "Returns information on the query plan for the following operations: aggregate(); count(); distinct(); find(); group(); remove(); and update() methods.",
																	DocSectionType.DESCRIPTION, "To use db.collection.explain(), append to db.collection.explain() the method(s) available to explain:",
																	DocSectionType.EXAMPLE, "db.products.explain().remove( { category: \"apparel\" }, { justOne: true } )")
															),
													new ShellMember("find", "function",
															"find(<criteria> [opt], <projection> [opt])",
															helpDocument(docsUrlBase + "db.collection.find/",
																	DocSectionType.DESCRIPTION, "Selects documents in a collection and returns a cursor to the selected documents.",
																	DocSectionType.DESCRIPTION, "The following query uses $gt to return documents where the value of qty is greater than 4.",
																	DocSectionType.EXAMPLE, "db.collection.find( { qty: { $gt: 4 } } )",
																	DocSectionType.DESCRIPTION, "The following operation uses dot notation to access fields in an embedded document.",
																	DocSectionType.EXAMPLE, "db.bios.find({\n"
																						+ "  \"name.first\": \"Yukihiro\",\n"
																						+ "  \"name.last\": \"Matsumoto\"\n"
																						+ "})")
															),
													new ShellMember("findAndModify", "function", "findAndModify(<document>),",
															helpDocument(docsUrlBase + "db.collection.findAndModify/",
																	DocSectionType.DESCRIPTION, "Modifies and returns a single document. By default, the returned document does not include the modifications made on the update. To return the document with the modifications made on the update, use the new option.",
																	DocSectionType.DESCRIPTION, "The following method updates and returns an existing document in the people collection where the document matches the query criteria:",
																	DocSectionType.EXAMPLE, "db.people.findAndModify({\n"
																						+ "  query: { name: \"Tom\", state: \"active\", rating: { $gt: 10 } },\n"
																						+ "  sort: { rating: 1 },\n"
																						+ "  update: { $inc: { score: 1 } }\n"
																						+ "})")
															),
													new ShellMember("findOne", "function",
															"findOne(<criteria> [opt], <projection> [opt])",
															helpDocument(docsUrlBase + "db.collection.findOne/",
																	DocSectionType.DESCRIPTION, "Returns one document that satisfies the specified query criteria.",
																	DocSectionType.DESCRIPTION, "The following operation returns a single document from the bios collection:",
																	DocSectionType.EXAMPLE, "db.bios.findOne()",
																	DocSectionType.DESCRIPTION, "The following operation returns the first matching document from the bios collection where either the field first in the embedded document name starts with the letter G or where the field birth is less than new Date('01/01/1945'):",
																	DocSectionType.EXAMPLE, "db.bios.findOne({\n"
																						+ "  $or: [\n"
																						+ "    { 'name.first' : /^G/ },\n"
																						+ "    { birth: { $lt: new Date('01/01/1945') } }\n"
																						+ "  ]\n"
																						+ "})")
															 ),
													new ShellMember("findOneAndDelete", "function",
															"findOneAndDelete(<filter>, <options> [opt])",
															helpDocument(docsUrlBase + "db.collection.findOneAndDelete/",
																	DocSectionType.DESCRIPTION, "Deletes a single document based on the filter and sort criteria, returning the deleted document.",
																	DocSectionType.DESCRIPTION, "The following operation finds the first document where name : M. Tagnum and deletes it:",
																	DocSectionType.EXAMPLE, "db.scores.findOneAndDelete(\n"
																						+ "  { \"name\" : \"M. Tagnum\" }\n"
																						+ ")",
																	DocSectionType.DESCRIPTION, "The following operation first finds all documents where name : \"A. MacDyver\". It then sorts by points ascending before deleting the document with the lowest points value:",
																	DocSectionType.EXAMPLE, "db.scores.findOneAndDelete(\n"
																						+ "  { \"name\" : \"A. MacDyver\" },\n"
																						+ "  { sort : { \"points\" : 1 } }\n"
																						+ ")")
															),
													new ShellMember("findOneAndReplace", "function",
															"findOneAndReplace(<filter>, <replacement>, <options> [opt])",
															helpDocument(docsUrlBase + "db.collection.findOneAndReplace/",
																	DocSectionType.DESCRIPTION, "Modifies and replaces a single document based on the filter and sort criteria.",
																	DocSectionType.DESCRIPTION, "The following operation finds the first document with score less than 20000 and replaces it:",
																	DocSectionType.EXAMPLE, "db.scores.findOneAndReplace(\n"
																						+ "  { \"score\" : { $lt : 20000 } },\n"
																						+ "  { \"team\" : \"Observant Badgers\", \"score\" : 20000 }\n"
																						+ ")",
																	DocSectionType.DESCRIPTION, "The following operation sorts the result of the filter by score ascending, and replaces the lowest scoring document:",
																	DocSectionType.EXAMPLE, "db.scores.findOneAndReplace(\n"
																						+ "  { \"score\" : { $lt : 20000 } },\n"
																						+ "  { \"team\" : \"Observant Badgers\", \"score\" : 20000 },\n"
																						+ "  { sort: { \"score\" : 1 } }\n"
																						+ ")")
															),
													new ShellMember("findOneAndUpdate", "function",
															"findOneAndUpdate(<filter>, <update>, <options> [opt])",
															helpDocument(docsUrlBase + "db.collection.findOneAndUpdate/",
																	DocSectionType.DESCRIPTION, "Updates a single document based on the filter and sort criteria.",
																	DocSectionType.DESCRIPTION, "The following operation finds the first document where name : R. Stiles and increments the score by 5:",
																	DocSectionType.EXAMPLE, "db.scores.findOneAndUpdate(\n"
																						+ "  { \"name\" : \"R. Stiles\" },\n"
																						+ "  { $inc: { \"points\" : 5 } }\n"
																						+ ")",
																	DocSectionType.DESCRIPTION, "The following operation updates a document where name : \"A. MacGyver\". The operation sorts the matching documents by points ascending to update the matching document with the least points.",
																	DocSectionType.EXAMPLE, "db.scores.findOneAndUpdate(\n"
																						+ "  { \"name\" : \"A. MacDyver\" },\n"
																						+ "  { $inc : { \"points\" : 5 } },\n"
																						+ "  { sort : { \"points\" : 1 } }\n"
																						+ ")")
															 ),
													new ShellMember("getIndexes", "function", "getIndexes()",
															helpDocument(docsUrlBase + "db.collection.getIndexes/",
																	DocSectionType.DESCRIPTION, "Returns an array that holds a list of documents that identify and describe the existing indexes on the collection.")
															),
													new ShellMember("getShardDistribution", "function",
															"getShardDistribution()",
															helpDocument(docsUrlBase + "db.collection.getShardDistribution/",
																	DocSectionType.DESCRIPTION, "Prints the data distribution statistics for a sharded collection.",
																	DocSectionType.DESCRIPTION, "You must call the getShardDistribution() method on a sharded collection, as in the following example:",
																	DocSectionType.EXAMPLE, "db.myShardedCollection.getShardDistribution()")
															),
													new ShellMember("getShardVersion", "function",
															"getShardVersion()",
															helpDocument(docsUrlBase + "db.collection.getShardVersion/",
																	DocSectionType.DESCRIPTION, "This method returns information regarding the state of data in a sharded cluster that is useful when diagnosing underlying issues with a sharded cluster.",
																	DocSectionType.DESCRIPTION, "For internal and diagnostic use only.")
															),
													new ShellMember("group", "function",
															"group({ <key>, reduce, <initial>, keyf [opt], <cond> [opt], finalize [opt], <collation> [opt] })",
															helpDocument(docsUrlBase + "db.collection.group/",
																	DocSectionType.DESCRIPTION, "Groups documents in a collection by the specified keys and performs simple aggregation functions such as computing counts and sums.",
																	DocSectionType.DESCRIPTION, "NOTE\nBecause db.collection.group() uses JavaScript, it is subject to a number of performance limitations. For most cases the $group operator in the aggregation pipeline provides a suitable alternative with fewer restrictions.",
																	DocSectionType.DESCRIPTION, "The following example groups by the ord_dt and item.sku fields, those documents that have ord_dt greater than 01/01/2011 and calculates the sum of the qty field for each grouping:",
																	DocSectionType.EXAMPLE, "db.orders.group({\n"
																						+ "  key: { ord_dt: 1, 'item.sku': 1 },\n"
																						+ "  cond: { ord_dt: { $gt: new Date( '01/01/2012' ) } },\n"
																						+ "  reduce: function( curr, result ) {\n"
																						+ "      result.total += curr.item.qty;\n"
																						+ "    },\n"
																						+ "  initial: { total : 0 }\n"
																						+ "})")
															),
													new ShellMember("insert", "function",
															"insert(<doc or array of docs>, { <writeConcern> [opt], ordered [opt] } [opt])",
															helpDocument(docsUrlBase + "db.collection.insert/",
																	DocSectionType.DESCRIPTION, "Inserts a document or documents into a collection.",
																	DocSectionType.DESCRIPTION, "In the following example, the document passed to the insert() method does not contain the _id field:",
																	DocSectionType.EXAMPLE, "db.products.insert( { item: \"card\", qty: 15 } )",
																	DocSectionType.DESCRIPTION, "The following example performs a bulk insert of three documents by passing an array of documents to the insert() method.",
																	DocSectionType.EXAMPLE, "db.products.insert([\n"
																						+ "  { _id: 11, item: \"pencil\", qty: 50, type: \"no.2\" },\n"
																						+ "  { item: \"pen\", qty: 20 },\n"
																						+ "  { item: \"eraser\", qty: 25 }\n"
																						+ "])")
															),
													new ShellMember("insertOne", "function",
															"insertOne(<document>, { <writeConcern> [opt] } [opt])",
															helpDocument(docsUrlBase + "db.collection.insertOne/",
																	DocSectionType.DESCRIPTION, "Inserts a document into a collection.",
																	DocSectionType.DESCRIPTION, "In the following example, the document passed to the insertOne() method does not contain the _id field:",
																	DocSectionType.EXAMPLE, "try {\n"
																						+ "  db.products.insertOne( { item: \"card\", qty: 15 } );\n"
																						+ "} catch (e) {\n"
																						+ "  print (e);\n"
																						+ "};")
															),
													new ShellMember("insertMany", "function",
															"insertMany(array of documents, { <writeConcern> [opt], ordered [opt] } [opt])",
															helpDocument(docsUrlBase + "db.collection.insertMany/",
																	DocSectionType.DESCRIPTION, "Inserts multiple documents into a collection.",
																	DocSectionType.DESCRIPTION, "The following example uses db.collection.insertMany() to insert documents that do not contain the _id field:",
																	DocSectionType.EXAMPLE, "try {\n"
																						+ "  db.products.insertMany([\n"
																						+ "    { item: \"card\", qty: 15 },\n"
																						+ "    { item: \"envelope\", qty: 20 },\n"
																						+ "    { item: \"stamps\" , qty: 30 }\n"
																						+ "  ]);\n"
																						+ "} catch (e) {\n"
																						+ "  print (e);\n"
																						+ "}")
															),
													new ShellMember("isCapped", "function", "isCapped()",
															helpDocument(docsUrlBase + "db.collection.isCapped/",
																	DocSectionType.DESCRIPTION, "Returns true if the collection is a capped collection, otherwise returns false.")
															),
													new ShellMember("latencyStats", "function",
															"latencyStats({ histograms [opt] } [opt])",
															helpDocument(docsUrlBase + "db.collection.latencyStats/",
																	DocSectionType.DESCRIPTION, "Returns latency statistics for a given collection. It is a wrapper around $collStats.")
															),
													new ShellMember("mapReduce", "function",
															"mapReduce(map, reduce, <options>)",
															helpDocument(docsUrlBase + "db.collection.mapReduce/",
																	DocSectionType.DESCRIPTION, "The db.collection.mapReduce() method allows you to run map-reduce aggregation operations over a collection.",
																	DocSectionType.DESCRIPTION, "Perform the map-reduce operation on the orders collection to group by the cust_id, and calculate the sum of the price for each cust_id:",
																	DocSectionType.EXAMPLE, "var mapFunction1 = function() {\n"
																						+ "  emit(this.cust_id, this.price);\n"
																						+ "};\n"
																						+ "var reduceFunction1 = function(keyCustId, valuesPrices) {\n"
																						+ " return Array.sum(valuesPrices);\n"
																						+ "};\n"
																						+ "db.orders.mapReduce(\n"
																						+ "  mapFunction1,\n"
																						+ "  reduceFunction1,\n"
																						+ "  { out: \"map_reduce_example\" }\n"
																						+ ")",
																	DocSectionType.DESCRIPTION, "This operation outputs the results to a collection named map_reduce_example.")
															),
													new ShellMember("reIndex", "function", "reIndex()",
															helpDocument(docsUrlBase + "db.collection.reIndex/",
																	DocSectionType.DESCRIPTION, "The db.collection.reIndex() drops all indexes on a collection and recreates them. This operation may be expensive for collections that have a large amount of data and/or a large number of indexes.",
																	DocSectionType.DESCRIPTION, "Call this method, which takes no arguments, on a collection object. For example:",
																	DocSectionType.EXAMPLE, "db.collection.reIndex()")
															),
													new ShellMember("replaceOne", "function",
															"replaceOne(<filter>, <replacement>, <options> [opt])",
															helpDocument(docsUrlBase + "db.collection.replaceOne/",
																	DocSectionType.DESCRIPTION, "Replaces a single document within the collection based on the filter.",
																	DocSectionType.DESCRIPTION, "The following operation replaces a single document where name: \"Central Perk Cafe\":",
																	DocSectionType.EXAMPLE, "try {\n"
																						+ "  db.restaurant.replaceOne(\n"
																						+ "    { \"name\" : \"Central Perk Cafe\" },\n"
																						+ "    { \"name\" : \"Central Pork Cafe\", \"Borough\" : \"Manhattan\" }\n"
																						+ "  );\n"
																						+ "} catch (e){\n"
																						+ "  print(e);\n"
																						+ "}",
																	DocSectionType.DESCRIPTION, "The following operation attempts to replace the document with name : \"Pizza Rat's Pizzaria\", with upsert : true:",
																	DocSectionType.EXAMPLE, "try {\n"
																						+ "  db.restaurant.replaceOne(\n"
																						+ "    { \"name\" : \"Pizza Rat's Pizzaria\" },\n"
																						+ "    { \"_id\": 4, \"name\" : \"Pizza Rat's Pizzaria\", \"Borough\" : \"Manhattan\", \"violations\" : 8 },\n"
																						+ "    { upsert: true }\n"
																						+ "  );\n"
																						+ "} catch (e){\n"
																						+ "  print(e);\n"
																						+ "}")
															),
													new ShellMember("remove", "function",
															"remove(<query>, { justOne [opt], <writeConcern> [opt], <collation> [opt] } [opt])",
															helpDocument(docsUrlBase + "db.collection.remove/",
																	DocSectionType.DESCRIPTION, "Removes documents from a collection.",
																	DocSectionType.DESCRIPTION, "To remove all documents in a collection, call the remove method with an empty query document {}. The following operation deletes all documents from the bios collection:",
																	DocSectionType.EXAMPLE, "db.bios.remove( { } )",
																	DocSectionType.DESCRIPTION, "The following operation removes all the documents from the collection products where qty is greater than 20:",
																	DocSectionType.EXAMPLE, "db.products.remove( { qty: { $gt: 20 } } )")
															),
													new ShellMember("renameCollection", "function",
															"renameCollection(target, dropTarget [opt])",
															helpDocument(docsUrlBase + "db.collection.renameCollection/",
																	DocSectionType.DESCRIPTION, "Renames a collection.",
																	DocSectionType.DESCRIPTION, "Call the db.collection.renameCollection() method on a collection object. For example:",
																	DocSectionType.EXAMPLE, "db.rrecord.renameCollection(\"record\")",
																	DocSectionType.DESCRIPTION, "This operation will rename the rrecord collection to record. If the target name (i.e. record) is the name of an existing collection, then the operation will fail.")
															 ),
													new ShellMember("save", "function",
															"save(<document>, { <writeConcern> [opt] } [opt])",
															helpDocument(docsUrlBase + "db.collection.save/",
																	DocSectionType.DESCRIPTION, "Updates an existing document or inserts a new document, depending on its document parameter.",
																	DocSectionType.DESCRIPTION, "In the following example, save() method performs an insert since the document passed to the method does not contain the _id field:",
																	DocSectionType.EXAMPLE, "db.products.save( { item: \"book\", qty: 40 } )",
																	DocSectionType.DESCRIPTION, "In the following example, save() performs an update with upsert:true since the document contains an _id field:",
																	DocSectionType.EXAMPLE, "db.products.save( { _id: 100, item: \"water\", qty: 30 } )")
															 ),
													new ShellMember("stats", "function", "stats(scale [opt])",
															helpDocument(docsUrlBase + "db.collection.stats/",
																	DocSectionType.DESCRIPTION, "Returns statistics about the collection.",
																	DocSectionType.DESCRIPTION, "The following operation returns stats on the restaurants collection:",
																	DocSectionType.EXAMPLE, "db.restaurants.stats()",
																	DocSectionType.DESCRIPTION, "The following operation changes the scale of data from bytes to kilobytes by specifying a scale of 1024:",
																	DocSectionType.EXAMPLE, "db.restaurants.stats( { scale : 1024 } )")
															),
													new ShellMember("storageSize", "function", "storageSize()",
															helpDocument(docsUrlBase + "db.collection.storageSize/",
																	DocSectionType.DESCRIPTION, "The total amount of storage allocated to this collection for document storage.")
															),
													new ShellMember("totalSize", "function", "totalSize()",
															helpDocument(docsUrlBase + "db.collection.totalSize/",
																	DocSectionType.DESCRIPTION, "The total size in bytes of the data in the collection plus the size of every indexes on the collection.")
															),
													new ShellMember("totalIndexSize", "function", "totalIndexSize()",
															helpDocument(docsUrlBase + "db.collection.totalIndexSize/",
																	DocSectionType.DESCRIPTION, "The total size of all indexes for the collection. ")
															),
													new ShellMember("update", "function",
															"update(<query>, <update>, <options> [opt])",
															helpDocument(docsUrlBase + "db.collection.update/",
																	DocSectionType.DESCRIPTION, "Modifies an existing document or documents in a collection.",
																	DocSectionType.DESCRIPTION, "The following operation uses the $inc operator to increment the stock field; and the $set operator to replace the value of the item field, the publisher field in the info embedded document, the tags field, and the second element in the ratings array.",
																	DocSectionType.EXAMPLE, "db.books.update(\n"
																						+ "  { _id: 1 },\n"
																						+ "  {\n"
																						+ "    $inc: { stock: 5 },\n"
																						+ "    $set: {\n"
																						+ "      item: \"ABC123\",\n"
																						+ "      \"info.publisher\": \"2222\",\n"
																						+ "      tags: [ \"software\" ],\n"
																						+ "      \"ratings.1\": { by: \"xyz\", rating: 3 }\n"
																						+ "    }\n"
																						+ "  }\n"
																						+ ")",
																	DocSectionType.DESCRIPTION, "The following operation uses the $unset operator to remove the tags field:",
																	DocSectionType.EXAMPLE, "db.books.update( { _id: 1 }, { $unset: { tags: 1 } } )")
															),
													new ShellMember("updateOne", "function",
															"updateOne(<filter>, <update>, <options> [opt])",
															helpDocument(docsUrlBase + "db.collection.updateOne/",
																	DocSectionType.DESCRIPTION, "Updates a single document within the collection based on the filter.",
																	DocSectionType.DESCRIPTION, "The following operation updates a single document where name: \"Central Perk Cafe\" with the violations field:",
																	DocSectionType.EXAMPLE, "try {\n"
																						+ "  db.restaurant.updateOne(\n"
																						+ "    { \"name\" : \"Central Perk Cafe\" },\n"
																						+ "    { $set: { \"violations\" : 3 } }\n"
																						+ "  );\n"
																						+ "} catch (e) {\n"
																						+ "  print(e);\n"
																						+ "}",
																	DocSectionType.DESCRIPTION, "The following operation attempts to update the document with name : \"Pizza Rat's Pizzaria\", while upsert: true :",
																	DocSectionType.EXAMPLE, "try {\n"
																						+ "  db.restaurant.updateOne(\n"
																						+ "    { \"name\" : \"Pizza Rat's Pizzaria\" },\n"
																						+ "    { $set: {\"_id\" : 4, \"violations\" : 7, \"borough\" : \"Manhattan\" } },\n"
																						+ "    { upsert: true }\n"
																						+ "  );\n"
																						+ "} catch (e) {\n"
																						+ "  print(e);\n"
																						+ "}")
															),
													new ShellMember("updateMany", "function",
															"updateMany(<filter>, <update>, <options> [opt])",
															helpDocument(docsUrlBase + "db.collection.updateMany/",
																	DocSectionType.DESCRIPTION, "Updates multiple documents within the collection based on the filter.",
																	DocSectionType.DESCRIPTION, "The following operation updates all documents where violations are greater than 4 and $set a flag for review:",
																	DocSectionType.EXAMPLE, "try {\n"
																						+ "  db.restaurant.updateMany(\n"
																						+ "    { violations: { $gt: 4 } },\n"
																						+ "    { $set: { \"Review\" : true } }\n"
																						+ "  );\n"
																						+ "} catch (e) {\n"
																						+ "  print(e);\n"
																						+ "}")
															),
													new ShellMember("validate", "function", "validate(full [opt])",
															helpDocument(docsUrlBase + "db.collection.validate/",
																	DocSectionType.DESCRIPTION, "Validates a collection.",
																	DocSectionType.DESCRIPTION, "The method scans a collection’s data structures for correctness and returns a single document that describes the relationship between the logical collection and the physical representation of the data.")
															),
													new ShellMember("getPlanCache", "function", "getPlanCache()",
															helpDocument(docsUrlBase + "db.collection.getPlanCache/",
																	DocSectionType.DESCRIPTION, "Returns an interface to access the query plan cache for a collection. The interface provides methods to view and clear the query plan cache.")
															),
													new ShellMember("initializeOrderedBulkOp", "function", "initializeOrderedBulkOp()",
															helpDocument(docsUrlBase + "db.collection.initializeOrderedBulkOp/",
																	DocSectionType.DESCRIPTION, "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an ordered list of write operations that MongoDB executes in bulk.",
																	DocSectionType.DESCRIPTION, "The following initializes a Bulk() operations builder on the users collection, adds a series of write operations, and executes the operations:",
																	DocSectionType.EXAMPLE, "var bulk = db.users.initializeOrderedBulkOp();\n"
																						+ "bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n"
																						+ "bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n"
																						+ "bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n"
																						+ "bulk.find( { status: \"D\" } ).remove();\n"
																						+ "bulk.find( { status: \"P\" } ).update( { $set: { comment: \"Pending\" } } );\n"
																						+ "bulk.execute();")
															),
													new ShellMember("initializeUnorderedBulkOp", "function", "initializeUnorderedBulkOp()",
															helpDocument(docsUrlBase + "db.collection.initializeUnorderedBulkOp/",
																	DocSectionType.DESCRIPTION, "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an unordered list of write operations that MongoDB executes in bulk.",
																	DocSectionType.DESCRIPTION, "The following initializes a Bulk() operations builder and adds a series of insert operations to add multiple documents:",
																	DocSectionType.EXAMPLE, "var bulk = db.users.initializeUnorderedBulkOp();\n"
																						+ "bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n"
																						+ "bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n"
																						+ "bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n"
																						+ "bulk.execute();")))).put("cursor",
																								ImmutableList.<ShellMember> of(
																										new ShellMember("_addSpecial",
																												"function",
																												"_addSpecial(name, value)"),
																										new ShellMember(
																												"addOption",
																												"function",
																												"addOption(flag)"),
																										new ShellMember(
																												"batchSize",
																												"function",
																												"batchSize(size)",
																												helpDocument(
																														docsUrlBase + "cursor.batchSize/",
																														DocSectionType.DESCRIPTION,
																														"Specifies the number of documents to return in each batch of the response from the MongoDB instance. In most cases, modifying the batch size will not affect the user or the application, as the mongo shell and most drivers return results as if MongoDB returned a single batch.",
																														DocSectionType.DESCRIPTION,
																														"The following example sets the batch size for the results of a query (i.e. find()) to 10. The batchSize() method does not change the output in the mongo shell, which, by default, iterates over the first 20 documents.",
																														DocSectionType.EXAMPLE,
																														"db.inventory.find().batchSize(10)")
																												),
																										new ShellMember("close",
																												"function",
																												"close()",
																												helpDocument(
																														docsUrlBase + "cursor.close/",
																														DocSectionType.DESCRIPTION,
																														"Instructs the server to close a cursor and free associated server resources.",
																														DocSectionType.DESCRIPTION,
																														"The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option.")
																												),
																										new ShellMember("collation",
																												"function",
																												"collation(<collation document>)",
																												helpDocument(
																														docsUrlBase + "cursor.collation/",
																														DocSectionType.DESCRIPTION,
																														"Specifies the collation for the cursor returned by the db.collection.find(). To use, append to the db.collection.find().",
																														DocSectionType.DESCRIPTION,
																														"The following operation specifies a query filter of 'x: \"a\"'. The operation also includes a collation option with 'locale: \"en_US\"' (US English locale) and 'strength: 1' (compare base characters only; i.e. ignore case and diacritics):",
																														DocSectionType.EXAMPLE,
																														"db.foo.find( { x: \"a\" } ).collation( {\n"
																																+ "  locale: \"en_US\",\n"
																																+ "  strength: 1\n"
																																+ "} )")
																												),
																										new ShellMember("comment",
																												"function",
																												"comment(comment)",
																												helpDocument(
																														docsUrlBase + "cursor.comment/",
																														DocSectionType.DESCRIPTION,
																														"Adds a comment field to the query.",
																														DocSectionType.DESCRIPTION,
																														"The following operation attaches a comment to a query on the restaurants collection:",
																														DocSectionType.EXAMPLE,
																														"db.restaurants.find(\n"
																																+ "  { \"borough\" : \"Manhattan\" }\n"
																																+ ").comment( \"Find all Manhattan restaurants\" )")
																												),
																										new ShellMember("count",
																												"function",
																												"count(applySkipLimit [opt])",
																												helpDocument(
																														docsUrlBase + "cursor.count/",
																														DocSectionType.DESCRIPTION,
																														"Counts the number of documents referenced by a cursor.",
																														DocSectionType.DESCRIPTION,
																														"The following operation counts the number of all documents in the orders collection:",
																														DocSectionType.EXAMPLE,
																														"db.orders.find().count()",
																														DocSectionType.DESCRIPTION,
																														"The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') taking into account the effect of the limit(5):",
																														DocSectionType.EXAMPLE,
																														"db.orders.find({\n"
																																+ "  ord_dt: { $gt: new Date('01/01/2012') }\n"
																																+ "}).limit(5).count(true)")
																												),
																										new ShellMember("explain",
																												"function",
																												"explain(verbosity [opt])",
																												helpDocument(
																														docsUrlBase + "cursor.explain/",
																														DocSectionType.DESCRIPTION,
																														"Provides information on the query plan for the db.collection.find() method.",
																														DocSectionType.DESCRIPTION,
																														"The following example runs cursor.explain() in “executionStats” verbosity mode to return the query planning and execution information for the specified db.collection.find() operation:",
																														DocSectionType.EXAMPLE,
																														"db.products.find(\n"
																																+ "  { quantity: { $gt: 50 }, category: \"apparel\" }\n"
																																+ ").explain(\"executionStats\")")
																												),
																										new ShellMember("forEach",
																												"function",
																												"forEach(function)",
																												helpDocument(
																														docsUrlBase + "cursor.forEach/",
																														DocSectionType.DESCRIPTION,
																														"Iterates the cursor to apply a JavaScript function to each document from the cursor.",
																														DocSectionType.DESCRIPTION,
																														"The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",
																														DocSectionType.EXAMPLE,
																														"db.users.find().forEach(function(myDoc) {\n"
																																+ "print( \"user: \" + myDoc.name );\n"
																																+ "});")
																												),
																										new ShellMember("hasNext",
																												"function",
																												"hasNext()",
																												helpDocument(
																														docsUrlBase + "cursor.hasNext/",
																														DocSectionType.DESCRIPTION,
																														"cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents.")
																												),
																										new ShellMember("hint",
																												"function",
																												"hint(<index>)",
																												helpDocument(
																														docsUrlBase + "cursor.hint/",
																														DocSectionType.DESCRIPTION,
																														"Call this method on a query to override MongoDB’s default index selection and query optimization process.",
																														DocSectionType.DESCRIPTION,
																														"The following example returns all documents in the collection named users using the index on the age field.",
																														DocSectionType.EXAMPLE,
																														"db.users.find().hint( { age: 1 } )",
																														DocSectionType.DESCRIPTION,
																														"You can also specify the index using the index name:",
																														DocSectionType.EXAMPLE,
																														"db.users.find().hint( \"age_1\" )")
																												),
																										new ShellMember("itcount",
																												"function",
																												"itcount()",
																												helpDocument(
																														docsUrlBase + "cursor.itcount/",
																														DocSectionType.DESCRIPTION,
																														"Counts the number of documents remaining in a cursor.")
																												),
																										new ShellMember("limit",
																												"function",
																												"limit(maxNumDocuments)",
																												helpDocument(
																														docsUrlBase + "cursor.limit/",
																														DocSectionType.DESCRIPTION,
																														"Use the limit() method on a cursor to specify the maximum number of documents the cursor will return.",
																														DocSectionType.DESCRIPTION,
																														"Use limit() to maximize performance and prevent MongoDB from returning more results than required for processing.")
																												),
																										new ShellMember("map",
																												"function",
																												"map(function)",
																												helpDocument(
																														docsUrlBase + "cursor.map/",
																														DocSectionType.DESCRIPTION,
																														"Applies function to each document visited by the cursor and collects the return values from successive application into an array.",
																														DocSectionType.EXAMPLE,
																														"db.users.find().map(function(u) {\n"
																																+ "  return u.name;\n"
																																+ "});")
																												),
																										new ShellMember("maxScan",
																												"function",
																												"maxScan(maxScan)",
																												helpDocument(
																														docsUrlBase + "cursor.maxScan/",
																														DocSectionType.DESCRIPTION,
																														"Specifies a maximum number of documents or index keys the query plan will scan. Once the limit is reached, the query terminates execution and returns the current batch of results.",
																														DocSectionType.DESCRIPTION,
																														"Assuming this query were answered with a collection scan, the following limits the number of documents to scan to 5:",
																														DocSectionType.EXAMPLE,
																														"db.collection.find({\n"
																																+ "  \"status\" : \"OK\"\n"
																																+ "}).maxScan(5)")
																												),
																										new ShellMember("maxTimeMS",
																												"function",
																												"maxTimeMS(timeLimit)",
																												helpDocument(
																														docsUrlBase + "cursor.maxTimeMS/",
																														DocSectionType.DESCRIPTION,
																														"Specifies a cumulative time limit in milliseconds for processing operations on a cursor.",
																														DocSectionType.DESCRIPTION,
																														"The following query specifies a time limit of 50 milliseconds:",
																														DocSectionType.EXAMPLE,
																														"db.collection.find({\n"
																																+ "  description: /August [0-9]+, 1969/\n"
																																+ "}).maxTimeMS(50)")
																												),
																										new ShellMember("max",
																												"function",
																												"max(<index bounds>)",
																												helpDocument(
																														docsUrlBase + "cursor.max/",
																														DocSectionType.DESCRIPTION,
																														"Specifies the exclusive upper bound for a specific index in order to constrain the results of find(). max() provides a way to specify an upper bound on compound key indexes.",
																														DocSectionType.DESCRIPTION,
																														"Using the ordering of { item: 1, type: 1 } index, max() limits the query to the documents that are below the bound of item equal to apple and type equal to jonagold:",
																														DocSectionType.EXAMPLE,
																														"db.products.find().max({\n"
																																+ "  item: 'apple', type: 'jonagold'\n"
																																+ "}).hint({\n"
																																+ "  item: 1, type: 1\n"
																																+ "})")
																												),
																										new ShellMember("min",
																												"function",
																												"min(<index bounds>)",
																												helpDocument(
																														docsUrlBase + "cursor.min/",
																														DocSectionType.DESCRIPTION,
																														"Specifies the inclusive lower bound for a specific index in order to constrain the results of find(). min() provides a way to specify lower bounds on compound key indexes.",
																														DocSectionType.DESCRIPTION,
																														"Using the ordering of the { item: 1, type: 1 } index, min() limits the query to the documents that are at or above the index key bound of item equal to apple and type equal to jonagold, as in the following:",
																														DocSectionType.EXAMPLE,
																														"db.products.find().min({\n"
																																+ "  item: 'apple', type: 'jonagold'\n"
																																+ "}).hint({\n"
																																+ "  item: 1, type: 1\n"
																																+ "})")
																												),
																										new ShellMember("next",
																												"function",
																												"next()",
																												helpDocument(
																														docsUrlBase + "cursor.next/",
																														DocSectionType.DESCRIPTION,
																														"The next document in the cursor returned by the db.collection.find() method.")
																												),
																										new ShellMember(
																												"noCursorTimeout",
																												"function",
																												"noCursorTimeout()",
																												helpDocument(
																														docsUrlBase + "cursor.noCursorTimeout/",
																														DocSectionType.DESCRIPTION,
																														"Instructs the server to avoid closing a cursor automatically after a period of inactivity.")
																												),
																										new ShellMember(
																												"objsLeftInBatch",
																												"function",
																												"objsLeftInBatch()",
																												helpDocument(
																														docsUrlBase + "cursor.objsLeftInBatch/",
																														DocSectionType.DESCRIPTION,
																														"cursor.objsLeftInBatch() returns the number of documents remaining in the current batch.")
																												),
																										new ShellMember(
																												"readConcern",
																												"function",
																												"readConcern(level)",
																												helpDocument(
																														docsUrlBase + "cursor.readConcern/",
																														DocSectionType.DESCRIPTION,
																														"Specify a read concern for the db.collection.find() method.")
																												),
																										new ShellMember("readPref",
																												"function",
																												"readPref(mode, tagSet [opt])",
																												helpDocument(
																														docsUrlBase + "cursor.readPref/",
																														DocSectionType.DESCRIPTION,
																														"Append readPref() to a cursor to control how the client routes the query to members of the replica set.",
																														DocSectionType.DESCRIPTION,
																														"NOTE\n"
																																+ "  You must apply readPref() to the cursor before retrieving any documents from the database.")
																												),
																										new ShellMember("returnKey",
																												"function",
																												"returnKey()",
																												helpDocument(
																														docsUrlBase + "cursor.returnKey/",
																														DocSectionType.DESCRIPTION,
																														"Modifies the cursor to return index keys rather than the documents.")
																												),
																										new ShellMember(
																												"showDiskLoc",
																												"function",
																												"showDiskLoc()"),
																										new ShellMember(
																												"showRecordId",
																												"function",
																												"showRecordId()",
																												helpDocument(
																														docsUrlBase + "cursor.showRecordId/",
																														DocSectionType.DESCRIPTION,
																														"Modifies the output of a query by adding a field $recordId to matching documents. $recordId is the internal key which uniquely identifies a document in a collection.",
																														DocSectionType.DESCRIPTION,
																														"The following operation appends the showRecordId() method to the db.collection.find() method in order to include storage engine record information in the matching documents:",
																														DocSectionType.EXAMPLE,
																														"db.collection.find(\n"
																																+ "  { a: 1 }\n"
																																+ ").showRecordId()")
																												),
																										new ShellMember("size",
																												"function",
																												"size()",
																												helpDocument(
																														docsUrlBase + "cursor.size/",
																														DocSectionType.DESCRIPTION,
																														"A count of the number of documents that match the db.collection.find() query after applying any cursor.skip() and cursor.limit() methods.")
																												),
																										new ShellMember("skip",
																												"function",
																												"skip(numDocumentsToSkip)",
																												helpDocument(
																														docsUrlBase + "cursor.skip/",
																														DocSectionType.DESCRIPTION,
																														"Call the cursor.skip() method on a cursor to control where MongoDB begins returning results.",
																														DocSectionType.DESCRIPTION,
																														"NOTE\n"
																																+ "  You must apply cursor.skip() to the cursor before retrieving any documents from the database.")
																												),
																										new ShellMember("snapshot",
																												"function",
																												"snapshot()",
																												helpDocument(
																														docsUrlBase + "cursor.snapshot/",
																														DocSectionType.DESCRIPTION,
																														"Append the snapshot() method to a cursor to toggle the “snapshot” mode.",
																														DocSectionType.DESCRIPTION,
																														"This ensures that the query will not return a document multiple times, even if intervening write operations result in a move of the document  due to the growth in document size.")
																												),
																										new ShellMember("sort",
																												"function",
																												"sort(<sort>)",
																												helpDocument(
																														docsUrlBase + "cursor.sort/",
																														DocSectionType.DESCRIPTION,
																														"Specifies the order in which the query returns matching documents.",
																														DocSectionType.DESCRIPTION,
																														"The following query specifies a sort on the amount field in descending order.",
																														DocSectionType.EXAMPLE,
																														"db.orders.find().sort({ amount: -1 })",
																														DocSectionType.DESCRIPTION,
																														"The following query specifies the sort order using the fields from an embedded document item. The query sorts first by the category field in ascending order, and then within each category, by the type field in ascending order.",
																														DocSectionType.EXAMPLE,
																														"db.orders.find().sort(\n"
																																+ "  { \"item.category\": 1, \"item.type\": 1 }\n"
																																+ ")")
																												),
																										new ShellMember(
																												"tailable",
																												"function",
																												"tailable(isAwaitData)",
																												helpDocument(
																														docsUrlBase + "cursor.tailable/",
																														DocSectionType.DESCRIPTION,
																														"Marks the cursor as tailable. A tailable cursor performs a collection scan over a capped collection. It remains open even after reaching the end of the collection. Applications can continue to iterate the tailable cursor as new data is inserted into the collection.",
																														DocSectionType.DESCRIPTION,
																														"For use against a capped collection only. Using tailable against a non-capped collection will return an error.")
																												),
																										new ShellMember("toArray",
																												"function",
																												"toArray()",
																												helpDocument(
																														docsUrlBase + "cursor.toArray/",
																														DocSectionType.DESCRIPTION,
																														"The toArray() method returns an array that contains all the documents from a cursor.",
																														DocSectionType.DESCRIPTION,
																														"The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor."))))
																.put("prettyable",
																		ImmutableList.<ShellMember> of(new ShellMember("pretty",
																				"function", "pretty()",
																				helpDocument(docsUrlBase + "cursor.pretty/",
																						DocSectionType.DESCRIPTION,
																						"Configures the cursor to display results in an easy-to-read format.")))).put("database",
																								databaseMembers)
																.put("planCache", ImmutableList.<ShellMember> of(
																		new ShellMember("help", "function", "help()"),
																		new ShellMember("listQueryShapes", "function",
																				"listQueryShapes()"),
																		new ShellMember("getPlansByQuery", "function",
																				"getPlansByQuery(<query>, <projection> [opt], <sort> [opt])"),
																		new ShellMember("clearPlansByQuery", "function",
																				"clearPlansByQuery(<query>, <projection> [opt], <sort> [opt])"),
																		new ShellMember("clear", "function", "clear()")))
																.put("bulk", ImmutableList.<ShellMember> of(
																		new ShellMember("insert", "function", "insert(<document>)"),
																		new ShellMember("find", "function", "find(<query>)"),
																		new ShellMember("execute", "function", "execute(<writeConcern> [opt])"),
																		new ShellMember("getOperations", "function", "getOperations()"),
																		new ShellMember("tojson", "function", "tojson()"),
																		new ShellMember("toString", "function", "toString()")))
																.put("bulk_find",
																		ImmutableList.<ShellMember> of(
																				new ShellMember("collation", "function",
																						"collation(<document>)"),
																				new ShellMember("removeOne", "function", "removeOne()"),
																				new ShellMember("remove", "function", "remove()"),
																				new ShellMember("replaceOne", "function",
																						"replaceOne(<document>)"),
																				new ShellMember("updateOne", "function",
																						"updateOne(<update>)"),
																				new ShellMember("update", "function", "update(<update>)"),
																				new ShellMember("upsert", "function", "upsert()")))
																.put("bulk_find_upsert",
																		ImmutableList.<ShellMember> of(
																				new ShellMember("update", "function", "update(<update>)"),
																				new ShellMember("updateOne", "function",
																						"updateOne(<update>)"),
																				new ShellMember("replaceOne", "function",
																						"replaceOne(<document>)")))
																.put("root.rs", ImmutableList.<ShellMember> of(
																		// Replication Methods
																		new ShellMember("add", "function",
																				"add(<host>, arbiterOnly [opt])"),
																		new ShellMember("addArb", "function", "addArb(host)"),
																		new ShellMember("conf", "function", "conf()"),
																		new ShellMember("freeze", "function", "freeze(seconds)"),
																		new ShellMember("help", "function", "help()"),
																		new ShellMember("initiate", "function",
																				"initiate(<configuration> [opt])"),
																		new ShellMember("printReplicationInfo", "function",
																				"printReplicationInfo()"),
																		new ShellMember("printSlaveReplicationInfo",
																				"function", "printSlaveReplicationInfo()"),
																		new ShellMember("reconfig", "function",
																				"reconfig(<configuration>, <force> [opt])"),
																		new ShellMember("remove", "function", "remove(hostname)"),
																		new ShellMember("slaveOk", "function", "slaveOk()"),
																		new ShellMember("status", "function", "status()"),
																		new ShellMember("stepDown", "function",
																				"stepDown(stepDownSecs [opt], secondaryCatchUpPeriodSecs [opt])"),
																		new ShellMember("syncFrom", "function", "syncFrom(host)")))
																.put("root.sh", ImmutableList.<ShellMember> of(
																		// Sharding Methods.
																		new ShellMember("_adminCommand", "function",
																				"_adminCommand(command, checkMongos)"),
																		new ShellMember("getBalancerLockDetails", "function",
																				"getBalancerLockDetails()"),
																		new ShellMember("_checkFullName", "function",
																				"_checkFullName(namespace)"),
																		new ShellMember("_checkMongos", "function",
																				"_checkMongos()"),
																		new ShellMember("_lastMigration", "function",
																				"_lastMigration(namespace)"),
																		new ShellMember("addShard", "function", "addShard(host)"),
																		new ShellMember("addShardTag", "function",
																				"addShardTag(shard, tag)"),
																		new ShellMember("addShardToZone", "function",
																				"addShardToZone(shard, zone)"),
																		new ShellMember("addTagRange", "function",
																				"addTagRange(namespace, <min>, <max>, tag)"),
																		new ShellMember("updateZoneKeyRange", "function",
																				"updateZoneKeyRange(namespace, <min>, <max>, zone)"),
																		new ShellMember("removeTagRange", "function",
																				"removeTagRange(namespace, <min>, <max>, tag)"),
																		new ShellMember("removeRangeFromZone", "function",
																				"removeRangeFromZone(namespace, <min>, <max>)"),
																		new ShellMember[] {
																				new ShellMember("disableBalancing", "function",
																						"disableBalancing(namespace)"),
																				new ShellMember("enableBalancing", "function",
																						"enableBalancing(namespace)"),
																				new ShellMember("enableSharding", "function",
																						"enableSharding(database)"),
																				new ShellMember("getBalancerHost", "function",
																						"getBalancerHost()"),
																				new ShellMember("getBalancerState", "function",
																						"getBalancerState()"),
																				new ShellMember("help", "function", "help()"),
																				new ShellMember("isBalancerRunning", "function",
																						"isBalancerRunning()"),
																				new ShellMember("moveChunk", "function",
																						"moveChunk(namespace, <query>, destination)"),
																				new ShellMember("removeShardTag", "function",
																						"removeShardTag(shard, tag)"),
																				new ShellMember("removeShardFromZone", "function",
																						"removeShardFromZone(shard, zone)"),
																				new ShellMember("setBalancerState", "function",
																						"setBalancerState(state)"),
																				new ShellMember("shardCollection", "function",
																						"shardCollection(namespace, <key>, unique [opt], <options> [opt])"),
																				new ShellMember("splitAt", "function",
																						"splitAt(namespace, <query>)"),
																				new ShellMember("splitFind", "function",
																						"splitFind(namespace, <query>)"),
																				new ShellMember("startBalancer", "function",
																						"startBalancer(timeout [opt], interval [opt])"),
																				new ShellMember("status", "function",
																						"status(verbose [opt])"),
																				new ShellMember("stopBalancer", "function",
																						"stopBalancer(timeout, interval)"),
																				new ShellMember("waitForBalancer", "function",
																						"waitForBalancer(wait [opt], timeout, interval)"),
																				new ShellMember("waitForBalancerOff", "function",
																						"waitForBalancerOff(timeout, interval)"),
																				new ShellMember("waitForDLock", "function",
																						"waitForDLock(lockname, wait [opt], timeout, interval)"),
																				new ShellMember("waitForPingChange", "function",
																						"waitForPingChange(activePings, timeout, interval)") }))
																.put("connection",
																		ImmutableList.<ShellMember> of(
																				new ShellMember("getDB", "function", "getDB(database)"),
																				new ShellMember("getReadPrefMode", "function",
																						"getReadPrefMode()"),
																				new ShellMember("getReadPrefTagSet", "function",
																						"getReadPrefTagSet()"),
																				new ShellMember("setReadPref", "function",
																						"setReadPref(mode, tagSet [opt])"),
																				new ShellMember("setSlaveOk", "function",
																						"setSlaveOk()")))
																.put("operators", operatorList()).build();

	public MongoShellCompletion(ShellEnvironment environment) {
		this.environment = environment;
	}

	/**
	 * Parses a user-supplied parameter for the autocomplete
	 */
	public ICompletionProposal[] getCompletions(String text, int cursor) {
		List<String> envNameParts = null;
		String envKey = "root";
		String textRemainder = "";
		List<String> parts0 = IdentifierUtils.split(";\n", text);
		List<String> parts = parts0.stream().map(
				StringUtils2::trim).collect(Collectors.toList());

		if (!parts.isEmpty()) {
			String lastPart = parts.get(parts.size() - 1);
			boolean endsWithDot = lastPart.endsWith(".");
			List<String> dotParts = IdentifierUtils.split(".", lastPart);
			List<String> partsWDots = new ArrayList<String>(dotParts.size());
			List<String> parts0WDots = dotParts.stream().map(
					p -> IdentifierUtils.cleanPart(Strings.nullToEmpty(p))).collect(Collectors.toList());
			partsWDots.addAll(parts0WDots);
			textRemainder = partsWDots.isEmpty() || endsWithDot ? "" : partsWDots.get(partsWDots.size() - 1);
			envNameParts = new ArrayList<String>(partsWDots.size() + 1);
			envNameParts.add("root");
			if (!partsWDots.isEmpty()) {
				// Handle unusual javascript identifiers such as bracketed database access and function calls.
				final List<String> memberParts = endsWithDot ? partsWDots
						: partsWDots.subList(0, partsWDots.size() - 1);
				for (String envNamePart : memberParts) {
					// resolve environment entry for envNameParts contents.
					//
					// 1. replace partName of form 'db[something]' with 'db.something'.
					if (isBracketDbAccess(envNamePart)) {
						final String dotPart = toDotAccess(envNamePart);
						envNameParts.add(dotPart);
						continue;
					}
					// 2. replace partName of form 'function(something)' with 'function()'.
					if (isFunctionCall(envNamePart)) {
						final String strippedPart = stripArguments(envNamePart);
						envNameParts.add(strippedPart);
						continue;
					}
					// 3. Use regular part name otherwise.
					envNameParts.add(envNamePart);
				}
			}
			envKey = Joiner.on('.').join(envNameParts);
		}
		String currentPart = textRemainder;

		// Prepare for completions.
		Map<String, List<ShellMember>> envMap = environment.getMemberMap();
		Set<String> collectionKeys = collectCollectionNames(envMap);
		List<ShellMember> entries = null;
		if (isInsideObjectLiteral(currentPart)) { // in mongo objects (",{") - trim to last key
			currentPart = extractKeyPrefix(currentPart);
			// use the operator completions
			entries = new ArrayList<ShellMember>(memberCompletions.get("operators"));
			// for a collection, also add the entries of its type
			if (collectionKeys.contains(envKey)) {
				List<ShellMember> typeEntries = getTypeEntries(envKey);
				entries.addAll(typeEntries);
			}
		} else { // else not in object literal - continue with what's in currentPart
			// Add collections to the environment map.
			addCollectionEntries(collectionKeys, envMap);
			boolean envContainsKey = envMap.containsKey(envKey);
			boolean memberCompletionsContainsKey = memberCompletions.containsKey(envKey);
			if (!envContainsKey && !memberCompletionsContainsKey) {
				final String last = (envNameParts == null) || envNameParts.isEmpty() ? null
						: envNameParts.get(envNameParts.size() - 1);
				final boolean isFunction = last != null && last.endsWith("()");
				// entry is not found in envMap or memberCompletions
				if (isFunction) {
					Set<String> memberTypes = findMemberTypes(envNameParts, collectionKeys);
					entries = new ArrayList<ShellMember>();
					for (String memberType : memberTypes) {
						if (memberCompletions.containsKey(memberType)) {
							entries.addAll(memberCompletions.get(memberType));
						}
					}
				}
			} else {
				// found some root entry names in one the above data sets.
				List<ShellMember> e1 = envContainsKey ? envMap.get(envKey) : null;
				List<ShellMember> e2 = memberCompletionsContainsKey ? memberCompletions.get(envKey) : null;
				final int e1Size = e1 == null ? 0 : e1.size();
				final int e2Size = e2 == null ? 0 : e2.size();
				entries = new ArrayList<ShellMember>(e1Size + e2Size);
				if (e1 != null) {
					entries.addAll(e1);
				}
				if (e2 != null) {
					if (e1 == null) {
						entries.addAll(e2);
					} else {
						// Entry was in both environment and memberCompletions.
						// Replace environment entries with ones from memberCompletions.
						Map<String, ShellMember> mergedE2 = new HashMap<String, ShellMember>();
						for (ShellMember se2 : e2) {
							mergedE2.put(se2.getName(), se2);
						}
						List<ShellMember> mergedEntries = new ArrayList<ShellMember>(entries.size());
						mergedEntries.addAll(entries.stream().map(e -> {
							if (mergedE2.containsKey(e.getName())) {
								return mergedE2.get(e.getName());
							}
							return e;
						}).collect(Collectors.toList()));
						entries = mergedEntries;
					}
				}
			}
		}

		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		Map<ICompletionProposal, String> proposalNames = new HashMap<ICompletionProposal, String>();
		Map<ICompletionProposal, String> proposalTypes = new HashMap<ICompletionProposal, String>();
		CompletionFilter completionFilter = new CompletionFilter(currentPart);
		if (entries == null || entries.isEmpty()) {
			Logger.debug("No env matches key '" + envKey + "'.");
		} else {
			for (ShellMember se : entries) {
				String name = se.getName();
				boolean isFunction = "function".equals(se.getType());
				String checkName = isFunction ? (name + "(") : name;
				if (!completionFilter.accepts(checkName)) {
					continue;
				}
				String type = se.getType();
				StringBuilder insertion = new StringBuilder(name);
				StringBuilder display;
				Optional<Document> htmlDoc = Optional.empty();
				if ("function".equals(type)) {
					String sig = Strings.nullToEmpty(se.getSignature()).trim();
					boolean hasSig = !sig.isEmpty();
					display = hasSig ? new StringBuilder(" ").append(sig).append(' ')
							: new StringBuilder(" ").append(se.getName()).append("( ");
					insertion.append(hasSig && sig.endsWith("()") ? "()" : "(");
					htmlDoc = se.getHelpDocument();
				} else {
					display = new StringBuilder(" ").append(se.getName());
				}
				int insertionAdj = 0;
				String sInsertion = insertion.toString();
				if ("collection".equals(type) && !IdentifierUtils.isValidIdentifier(name)) {
					// use bracket syntax for collection names containing unusual characters.
					// example db['system.users']
					final String bracketed = IdentifierUtils.quoteString(sInsertion);
					sInsertion = '[' + bracketed + ']';
					insertionAdj = 1;
				}

				if ("fieldKey".equals(type) && name.indexOf('.') >= 0) {
					// quote field names containing dots.
					boolean hasDoubleQuotes = textRemainder.matches(".*\\{\\s*\"[^\"\\s]*$")
							|| textRemainder.matches(".*\\{.*,\\s*\"[^\"\\s]*$");
					boolean hasSingleQuotes = textRemainder.matches(".*\\{\\s*'[^'\\s]*$")
							|| textRemainder.matches(".*\\{.*,\\s*'[^'\\s]*$");
					String quote = hasDoubleQuotes ? "\"" : hasSingleQuotes ? "'" : "\"";
					sInsertion = (hasDoubleQuotes || hasSingleQuotes ? "" : quote) + sInsertion + quote;
				}

				// @formatter:off
				CompletionProposal cp = new CompletionProposal(
						/*replacementString=*/ sInsertion,
						/*replacementOffset=*/ Math.max(0, cursor - currentPart.length() - insertionAdj),
						/*replacementLength=*/ currentPart.length() + insertionAdj,
						/*cursorPosition=*/ sInsertion.length(),
						/*image=*/ ("root".equals(envKey) && ImmutableSet.of("db", "rs", "sh").contains(sInsertion))
								? databaseIcon
								: "collection".equals(type) ? collectionIcon
										: "helper".equals(type) ? helperIcon
												: "object".equals(type) ? objectIcon
														: "function".equals(type) ? functionIcon : otherIcon,
						/*displayString=*/ display.toString(),
						/*contextInformation=*/ null,
						/*additionalProposalInfo=*/ htmlDoc.isPresent()
								? htmlDoc.get().toJson() : ProposalDefaults.defaultInfo);
				// @formatter:on

				proposals.add(cp);
				proposalNames.put(cp, name);
				proposalTypes.put(cp, type);
			}
		}

		if (proposals.size() > 1) {
			Collections.sort(proposals, proposalComparator(proposalNames, proposalTypes, completionFilter));
		}

		return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	/**
	 * Resolves the completion types of the member named by the last of the given parts.
	 */
	private Set<String> findMemberTypes(List<String> envNameParts, Set<String> collectionKeys) {
		if (envNameParts.isEmpty()) {
			return ImmutableSet.of();
		}
		List<String> parentEnvNameParts = envNameParts.subList(0, envNameParts.size() - 1);
		String memberName = envNameParts.get(envNameParts.size() - 1);
		// special handling for "db.something" members - start
		if (parentEnvNameParts.size() == 1 && "root".equals(parentEnvNameParts.get(0))
				&& "db".equals(memberName)) {
			return ImmutableSet.of("database");
		}
		if (parentEnvNameParts.size() == 2) {
			String envKey = Joiner.on('.')
					.join(parentEnvNameParts.get(0), parentEnvNameParts.get(1), memberName);
			if (collectionKeys.contains(envKey)) {
				return ImmutableSet.of("collection");
			}
		}
		// special handling for "db.something" members - end
		Set<String> memberTypes = findMemberTypes(parentEnvNameParts, collectionKeys);
		if (memberTypes.isEmpty()) {
			return memberTypes;
		}
		for (String memberType : memberTypes) {
			if (typeMemberTypes.containsKey(memberType)
					&& typeMemberTypes.get(memberType).containsKey(memberName)) {
				return typeMemberTypes.get(memberType).get(memberName);
			}
		}
		return ImmutableSet.of();
	}

	/**
	 * Fetches matching entries
	 */
	protected abstract ImmutableList<ShellMember> findEntries(String currentPart);

	private List<ShellMember> getTypeEntries(String envKey) {
		// 1. strip up to last dot (envKey)
		List<ShellMember> entries = new ArrayList<ShellMember>();
		String nEnvKey = Strings.nullToEmpty(envKey);
		int lastDot = nEnvKey.lastIndexOf('.');
		if (lastDot < 0 || lastDot >= nEnvKey.length() - 1) {
			return entries;
		}
		String functionName = nEnvKey.substring(lastDot + 1);
		// 2. use entries for the name right of the final dot (envKey)
		List<ShellMember> ses = findEntries(functionName);
		entries.addAll(ses);
		return entries;
	}

	/**
	 * Is the current insertion point inside of a mongo object literal?
	 */
	private boolean isInsideObjectLiteral(String currentPartFull) {
		String cpf = StringUtils2.removeWhitespace(Strings.nullToEmpty(currentPartFull));
		return cpf.matches("^.*\\{[^:]*$") || cpf.matches("^.*\\{.*,.*[^:]*$");
	}

	/**
	 * Extract the object key at the insertion point.
	 */
	private String extractKeyPrefix(String currentPartFull) {
		String cpf = Strings.nullToEmpty(currentPartFull);
		int lastOpenBracket = cpf.lastIndexOf('{');
		if (lastOpenBracket < 0 || lastOpenBracket >= cpf.length()) {
			return cpf;
		}
		List<String> insideBracketParts = IdentifierUtils.split(",",
				StringUtils2.trim(cpf.substring(lastOpenBracket + 1)));
		String trailingNamePart = insideBracketParts.isEmpty() ? ""
				: StringUtils2.trim(insideBracketParts.get(insideBracketParts.size() - 1));
		if (trailingNamePart.length() < 1) {
			return trailingNamePart;
		}
		if (trailingNamePart.charAt(0) == '"' || trailingNamePart.charAt(0) == '\'') {
			return trailingNamePart.substring(1);
		}
		return trailingNamePart;
	}

	private boolean isFunctionCall(String part) {
		if (!part.endsWith(")")) {
			return false;
		}
		final String pattern = "^[_$a-zA-Z\\xA0-\\uFFFF][_$a-zA-Z0-9\\xA0-\\uFFFF]*\\(.*";
		return Strings.nullToEmpty(part).matches(pattern);
	}

	private String stripArguments(String part) {
		String nPart = Strings.nullToEmpty(part);
		int idx = nPart.indexOf('(');
		if (idx < 0) {
			return nPart;
		}
		return nPart.substring(0, idx) + "()";
	}

	private Comparator<ICompletionProposal> proposalComparator(Map<ICompletionProposal, String> proposalNames,
			Map<ICompletionProposal, String> proposalTypes, CompletionFilter completionFilter) {
		return (p1, p2) -> {
			String pn1 = proposalNames.containsKey(p1) ? Strings.nullToEmpty(proposalNames.get(p1)) : "";
			String pn2 = proposalNames.containsKey(p2) ? Strings.nullToEmpty(proposalNames.get(p2)) : "";
			String pn1Lower = pn1.toLowerCase();
			String pn2Lower = pn2.toLowerCase();
			for (Pattern pattern : completionFilter.getPatterns()) {
				boolean pn1M = pattern.matcher(pn1).matches();
				boolean pn2M = pattern.matcher(pn2).matches();
				boolean pn1MLower = pattern.matcher(pn1Lower).matches();
				boolean pn2MLower = pattern.matcher(pn2Lower).matches();
				if (pn1M && !pn2M) {
					return -1;
				}
				if (pn1MLower && !pn2MLower) {
					return -1;
				}
				if (!pn1M && pn2M) {
					return 1;
				}
				if (!pn1MLower && pn2MLower) {
					return 1;
				}
			}
			String pt1 = proposalTypes.containsKey(p1) ? proposalTypes.get(p1) : "";
			String pt2 = proposalTypes.containsKey(p2) ? proposalTypes.get(p2) : "";
			if ("collection".equals(pt1) && !"collection".equals(pt2)) {
				return -1;
			} else if (!"collection".equals(pt1) && "collection".equals(pt2)) {
				return 1;
			}
			String dp1 = Strings.nullToEmpty(p1.getDisplayString());
			String dp2 = Strings.nullToEmpty(p2.getDisplayString());
			return dp1.compareToIgnoreCase(dp2);
		};
	}

	private boolean isBracketDbAccess(String part) {
		if (part.startsWith("db['") && part.endsWith("']")) {
			return true;
		}
		if (part.startsWith("db[\"") && part.endsWith("\"]")) {
			return true;
		}
		return false;
	}

	private String toDotAccess(String part) {
		// db['a'] -> db.a
		return "db." + part.substring(4, part.length() - 2);
	}

	private Set<String> collectCollectionNames(Map<String, List<ShellMember>> envMap) {
		Set<String> collectionKeys = new HashSet<String>();
		for (Map.Entry<String, List<ShellMember>> mapEnt : envMap.entrySet()) {
			final String mapKey = mapEnt.getKey();
			collectionKeys.addAll(mapEnt.getValue().stream().filter(
					se -> "collection".equals(se.getType())).map(
							se -> mapKey + '.' + se.getName()).collect(Collectors.toList()));
		}
		return collectionKeys;
	}

	private void addCollectionEntries(Set<String> collectionKeys, Map<String, List<ShellMember>> envMap) {
		for (String collectionKey : collectionKeys) {
			envMap.put(collectionKey, memberCompletions.get("collection"));
		}
	}

}
