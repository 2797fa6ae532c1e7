/*
 * Drives a multi-page export wizard whose scope is fixed at construction and depends on which
 * constructor is used and which selections are given: server, databases, collections, one
 * collection, or a static query result. Before the page controls are built it fills the lists of
 * source choices, format choices and mongodump flags that the pages offer. getSelectedScope
 * prefers the source page's choice over the fixed scope. getSelectedFormat resolves the format
 * page's choice through the JSON or mongodump sub-page. At finish, getExportTasks turns scope and
 * format into ExportSpec tasks, and createExportOutput asks the page that matches the format for
 * its ExportOutput.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

public class ExportWizard extends BaseWizard {

  protected ExportSourcePage sourcePage = null;
  protected TargetCollectionPage collectionPage = null;
  protected ExportFormatPage formatPage;
  protected JsonOptionsPage collectionFormatPage;
  protected MongodumpOptionsPage jsonPage;
  protected JsonTargetPage bsonPage;
  protected ArchiveTargetPage settingsPage;
  protected DirectoryTargetPage queryPage;
  protected ExportSummaryPage finishPage;
  protected ExportSelectionPage csvPage;
  protected  SchemaScanPage sqlPage;
  protected  CsvTargetPage mongodumpPage;
  protected SqlTablePage sqlTablePage;
  protected SqlSchemaPage destinationPage;
  protected SqlTargetFilePage progressPage;

  final Supplier<ServerCapabilities> connectionSupplier;
  /**
   * Read by MongodumpOption.isSupported; while it is null, a MongodumpOption reports itself
   * unsupported.
   */
  ServerCapabilities capabilities;
  final SchemaScanner exportSource;
  final ConnectionManager targetCollection;
  Collection selectedCollections;
  Supplier passwordSupplier;

  /**
   * Formats added through addFormats, or the two BSON formats in the static-content constructor;
   * being a set, repeated formats collapse to one entry.
   */
  final Set formats;
  private boolean sourcePageEnabled;
  private boolean selectedDocumentsAvailable;
  /**
   * Set through setQueryFilterActive and read once by addSourceItems, so it affects the Entire
   * Collection/View choice only if it is set before createPageControls.
   */
  boolean hideEntireCollection;
  boolean skipDocumentFilter;
  boolean includeIndexes;
  boolean overwriteExisting;
  boolean staticContent;

  final DatabaseConnection serverConnection;
  final List databaseNames;
  final List<Pair<String, String>> collectionPairs;
  /**
   * The scope fixed by the constructor; getSelectedScope falls back to it when there is no source
   * page or that page has no selection.
   */
  final ExportMode scopeType;
  final String queryText;
  final boolean singleTarget;

  /**
   * The four choice lists start empty and are filled by addSourceItems and addFormatItems during
   * createPageControls.
   */
  final List<ChoiceOption> jsonFormats;
  final List<ChoiceOption> bsonFormats;
  final List<ChoiceOption> formatOptions;
  final List<ChoiceOption> sourceOptions;
  /**
   * Mongodump flags keyed by option name; the LinkedHashMap keeps registration order, and a second
   * option with the same name replaces the first.
   */
  final HashMap<String, ExportOption> optionsMap;

  ExportTarget outputOptions;

  /**
   * Zero by default and changed only through setSkip and setLimit.
   */
  int skip;
  int limit;

  /**
   * Derives the scope from which selections are non-null. Passing both is rejected, and an empty
   * selection is rejected. Collections, each a Pair of database and collection name, give a
   * collection scope; databases alone give DATABASES; neither gives SERVER.
   */
  public ExportWizard(DatabaseConnection connection, Supplier connectionSupplier,
                      SchemaScanner exportSource, ConnectionManager targetCollection,
                      Collection databases, Collection collections) {
    this.sourcePage = null;
    this.collectionPage = null;
    this.selectedCollections = null;
    this.formats = new HashSet();
    this.sourcePageEnabled = false;
    this.selectedDocumentsAvailable = false;
    this.hideEntireCollection = false;
    this.skipDocumentFilter = false;
    this.includeIndexes = true;
    this.overwriteExisting = false;
    this.staticContent = false;

    this.jsonFormats = new ArrayList();
    this.bsonFormats = new ArrayList();
    this.formatOptions = new ArrayList();
    this.sourceOptions = new ArrayList();
    this.optionsMap = new LinkedHashMap();

    this.skip = 0;
    this.limit = 0;

    // A null connection fails here with a NullPointerException before any scope is set.
    this.serverConnection = Objects.requireNonNull(connection);
    this.connectionSupplier = connectionSupplier;
    this.exportSource = exportSource;
    this.queryText = "";
    this.targetCollection = targetCollection;

    if (databases != null && collections != null) {
      throw new IllegalArgumentException("cannot export both database(s) and collection(s) at the same time");
    } else if (collections != null) {
      if (collections.isEmpty()) {
        throw new IllegalArgumentException("empty selection of collections/views");
      }

      // Counts the distinct database names among the pairs: (a,x),(b,y) gives 2 and so different
      // databases, while (a,x),(a,y) gives 1 and, with size 2, multiple collections from one
      // database.
      if (collections.stream().map(pair -> ((Pair) pair).getFirst()).distinct().count() > 1L) {
        scopeType = ExportMode.COLLECTIONS_FROM_DIFFERENT_DATABASES;
      } else {
        scopeType = collections.size() == 1 ? ExportMode.SINGLE_COLLECTION : ExportMode.MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE;
      }
    } else if (databases != null) {
      if (databases.isEmpty()) {
        throw new IllegalArgumentException("empty selection of databases");
      }
      scopeType = ExportMode.DATABASES;
    } else {
      scopeType = ExportMode.SERVER;
    }

    switch (scopeType) {
      case DATABASES:
        // Uses the size of the raw selection, before the TreeSet below removes duplicates.
        singleTarget = (databases.size() == 1);

        // Sorts the names and drops duplicates, e.g. [b, a, b] becomes [a, b].
        this.databaseNames = new ArrayList(new TreeSet(databases));
        this.collectionPairs = Collections.emptyList();

        if (singleTarget) {
          setWindowTitle("Export database '" + (String) databases.iterator().next() + "' from " + connection.getConnectionInfo().getName());
        } else {
          setWindowTitle("Export multiple databases from " + connection.getConnectionInfo().getName());
        }
        break;
      case SELECTED_DOCUMENTS:
      case CURRENT_QUERY_RESULT:
      case COLLECTIONS_FROM_DIFFERENT_DATABASES:
      case MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE:
      case SINGLE_COLLECTION:
        // Whether there is a single target comes from the mode's own singleCollection flag rather
        // than from the size of the selection.
        singleTarget = scopeType.singleCollection;

        this.databaseNames = Collections.emptyList();
        // Each pair is wrapped in a ComparablePair so the TreeSet can order it and drop duplicates
        // by that ordering.
        this.collectionPairs = new ArrayList((Collection) collections.stream().map(pair -> new ComparablePair((Pair) pair)).collect(Collectors.toCollection(TreeSet::new)));

        if (singleTarget) {
          // The title takes the first element of the given selection, not of the sorted list.
          Pair firstPair = (Pair) collections.iterator().next();
          setWindowTitle("Export '" + (String) firstPair.getFirst() + "." + (String) firstPair.getSecond() + "' from " + connection.getConnectionInfo().getName());
        } else {
          setWindowTitle("Export multiple collections/views from " + connection.getConnectionInfo().getName());
        }
        break;
      default:
        // Reached for SERVER, where the whole server is one target and no names are kept.
        singleTarget = true;

        this.databaseNames = Collections.emptyList();
        this.collectionPairs = Collections.emptyList();

        setWindowTitle("Export " + connection.getConnectionInfo().getName());
      }


    setNeedsProgressMonitor(true);
  }

  /**
   * Exports one named collection. The database and collection must be non-null, and the source
   * page is shown only if sourcePageEnabled is true.
   */
  public ExportWizard(DatabaseConnection connection, Supplier connectionSupplier, SchemaScanner exportSource,
                      ConnectionManager targetCollection, String database, String collection, boolean sourcePageEnabled, String queryText) {
    this.sourcePage = null;
    this.collectionPage = null;
    this.selectedCollections = null;
    this.formats = new HashSet();
    this.sourcePageEnabled = false;
    this.selectedDocumentsAvailable = false;
    this.hideEntireCollection = false;
    this.skipDocumentFilter = false;
    this.includeIndexes = true;
    this.overwriteExisting = false;
    this.staticContent = false;

    this.jsonFormats = new ArrayList();
    this.bsonFormats = new ArrayList();
    this.formatOptions = new ArrayList();
    this.sourceOptions = new ArrayList();
    this.optionsMap = new LinkedHashMap();

    this.skip = 0;
    this.limit = 0;

    this.serverConnection = Objects.requireNonNull(connection);
    this.connectionSupplier = connectionSupplier;
    this.exportSource = exportSource;
    this.targetCollection = targetCollection;

    this.databaseNames = Collections.emptyList();
    this.collectionPairs = Collections.singletonList(new Pair(Objects.requireNonNull(database), Objects.requireNonNull(collection)));
    this.scopeType = ExportMode.SINGLE_COLLECTION;
    this.singleTarget = true;
    // Replaces the false assigned above with the caller's choice.
    this.sourcePageEnabled = sourcePageEnabled;
    // A null query becomes an empty string, and surrounding whitespace is removed before the text
    // is shown in the Current Query Result choice.
    this.queryText = Strings.nullToEmpty(queryText).trim();

    setWindowTitle("Export '" + database + "." + collection + "' from " + connection.getConnectionInfo().getName());
  }

  /**
   * Exports static content that has no server connection, so serverConnection and
   * connectionSupplier stay null and the scope is CURRENT_QUERY_RESULT with the source page on.
   */
  public ExportWizard(SchemaScanner exportSource, ConnectionManager targetCollection, String queryText) {
    this.sourcePage = null;
    this.collectionPage = null;
    this.selectedCollections = null;
    this.formats = new HashSet();
    this.sourcePageEnabled = false;
    this.selectedDocumentsAvailable = false;
    this.hideEntireCollection = false;
    this.skipDocumentFilter = false;
    this.includeIndexes = true;
    this.overwriteExisting = false;
    this.staticContent = false;

    this.jsonFormats = new ArrayList();
    this.bsonFormats = new ArrayList();
    this.formatOptions = new ArrayList();
    this.sourceOptions = new ArrayList();
    this.optionsMap = new LinkedHashMap();

    this.skip = 0;
    this.limit = 0;

    // Overrides the false set above; addSourceItems reads this to build the Entire Collection/View
    // choice, and createBaseTasks reads it to make a single spec.
    this.staticContent = true;
    this.singleTarget = true;
    this.sourcePageEnabled = true;
    this.queryText = Strings.nullToEmpty(queryText).trim();
    this.serverConnection = null;
    this.databaseNames = Collections.emptyList();
    this.collectionPairs = Collections.emptyList();
    this.exportSource = exportSource;
    this.targetCollection = targetCollection;
    this.scopeType = ExportMode.CURRENT_QUERY_RESULT;
    this.connectionSupplier = null;

    this.formats.add(ExportField.BSON_ARCHIVE);
    this.formats.add(ExportField.BSON_FOLDER);

    setWindowTitle("Export static content");
  }

  @Override
  public void createPageControls(Composite composite) {
    addSourceItems();
    addMongodumpOptions();
    addFormatItems();

    super.createPageControls(composite);
  }

  protected void addSourceItems() {
    // The last argument is true only when no query filter is active and the content is not static.
    sourceOptions.add(new ChoiceOption(ExportMode.SINGLE_COLLECTION,
        "Entire Collection/View",
        "Exports the entire collection/view",
        !hideEntireCollection && !staticContent));

    sourceOptions.add(new ChoiceOption(ExportMode.CURRENT_QUERY_RESULT,
        "Current Query Result",
        "Exports the current query:\n\n" + queryText));

    sourceOptions.add(new ChoiceOption(ExportMode.SELECTED_DOCUMENTS,
        "Selected Document(s)",
        "Exports the currently selected document(s)",
        selectedDocumentsAvailable));
  }

  protected void addFormatItems() {
    // Turns a suffix into a Supplier, so each description is built when it is read, from the scope
    // selected at that moment. With SINGLE_COLLECTION selected it yields "The collection/view will
    // be exported to a collection.json file." followed by the suffix.
    Function function = (suffix) ->
        (Supplier) () -> {
          switch (getSelectedScope()) {
            case SELECTED_DOCUMENTS:
              return "The selected documents will be exported to a collection.json file." + (String) suffix;
            case CURRENT_QUERY_RESULT:
              return "The documents of the current query will be exported to a collection.json file." + (String) suffix;
            case MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE:
              return "Each collection/view will be exported to a collection.json file in the target folder." + (String) suffix;
            case SINGLE_COLLECTION:
              return "The collection/view will be exported to a collection.json file." + (String) suffix;
            default:
              return "Each collection/view will be exported to a database/collection.json file in the target folder." + (String) suffix;
          }
        };


    jsonFormats.add(new ChoiceOption(ExportField.JSON_MONGO_SHELL,
        "JSON - mongo shell / ExampleSoft DocStudio",
        (Supplier) function.apply("\n\nThis produces the rich, type-conserving JSON format that the MongoDB shell uses. You can paste this format directly into the shell.\n\nNote: the shell currently cannot insert code-with-scope values. Until this changes, we mark such values with a place-holder CodeWScope() function.\n\nThis format is lossless for imports into ExampleSoft DocStudio.")));

    jsonFormats.add(new ChoiceOption(ExportField.JSON_MONGOEXPORT,
        "JSON - mongoexport",
        (Supplier) function.apply("\n\nThis produces the JSON format that the mongoexport tool generates.\n\nNote that this format is not completely type-preserving e.g. complex types like code or symbols will be converted to simple string values.")));

    formatOptions.add(new ChoiceOption(ExportField.JSON_MONGO_SHELL,
        "JSON",
        (Supplier) function.apply("\n\nYou can configure the specifics of the JSON format in the next page.")));

    // CSV, and SQL after it, are offered only when a schema scanner was supplied; SQL additionally
    // needs the pro or enterprise edition.
    if (exportSource != null) {
      formatOptions.add(new ChoiceOption(ExportField.CSV,
          "CSV",
          "Export a single collection/view into a CSV file.\n\nComma Separated Values: It is a general and simple human-readable file format used to store tabular data. It does not store any type information.\n\nSelect this if you want to export your data to MS Excel or other spreadsheet applications."));
      if (EditionState.isPro() || EditionState.isEnterprise()) {
        formatOptions.add(new ChoiceOption(ExportField.SQL,
            "SQL",
            "Export a single collection/view into a SQL file.\n\nGenerates a file that can be imported with common SQL tools, for instance, via a SQL command line shell.\n\nSelect this if you want to export your data into a SQL database."));
      }
    }

    formatOptions.add(new ChoiceOption(ExportField.BSON_FOLDER,
        "mongodump",
        "This is a binary format what will perform a full export, including indexes and other collection metadata. It is lossless and supports full restoration of a server, database or collection.\n\nThe export is performed using MongoDB's 'mongodump' and can be restored by both ExampleSoft DocStudio and MongoDB's 'mongorestore' command line tool.\n\nNote: In case of a view (MongoDB 3.4), only the view's definition is exported (unless data is explicitly included in the export)."));

    bsonFormats.add(new ChoiceOption(ExportField.BSON_FOLDER,
        "BSON - mongodump folder",
        "Each collection will be exported to a database/collection.bson file in the target folder.\n\nThis is a binary format what will perform a full export, including indexes and other collection metadata. It is lossless and supports full restoration of a server, database or collection.\n\nThe export is performed using MongoDB's 'mongodump' and can be restored by both ExampleSoft DocStudio and MongoDB's 'mongorestore' command line tool.\n\nNote: In case of a view (MongoDB 3.4), only the view's definition is exported (unless data is explicitly included in the export)."));

    bsonFormats.add(new ChoiceOption(ExportField.BSON_ARCHIVE,
        "BSON - mongodump archive",
        "Produces a single file containing all databases && collections.\n\nThis is a binary format what will perform a full export, including indexes and other collection metadata. It is lossless and supports full restoration of a server, database or collection.\n\nThe export is performed using MongoDB's 'mongodump --archive' and can be restored by both ExampleSoft DocStudio and MongoDB's 'mongorestore' command line tool.\n\nNote #1: This format *only* supports exporting either a whole server, a single database or a single collection.\n\nNote #2: In case of a view (MongoDB 3.4), only the view's definition is exported (unless data is explicitly included in the export)."));

    // Exporting into another collection is offered only when a ConnectionManager was supplied.
    if (targetCollection != null) {
      formatOptions.add(new ChoiceOption(ExportField.COLLECTION,
          "To Another Collection",
          "Exports documents from a single collection/view to another collection, possibly on another server."));
    }

  }

  /**
   * Registers each mongodump flag under its name; whether a flag is offered is decided later by
   * the option's own isSupported.
   */
  protected void addMongodumpOptions() {
    registerOption(new MongodumpOption(this, "--gzip",
        "Enable Compression (--gzip)",
        "New in version 3.2.\n\nCompresses the output. If mongodump outputs to the dump directory, the new feature compresses the individual files. The files have the suffix .gz.\n\nIf mongodump outputs to an archive file or the standard out stream, the new feature compresses the archive file.",
        true));

    registerOption(new MongodumpOption(this, "--repair",
        "Try to recover documents from damaged data files (--repair)",
        "Runs a repair option in addition to dumping the database. The repair option changes the behavior of mongodump to only write valid data and exclude data that may be in an invalid state as a result of an improper shutdown or mongod crash.\n\nThe --repair option uses aggressive data-recovery algorithms that may produce a large amount of duplication.\n\n--repair is only available for use with mongod instances using the mmapv1 storage engine. You cannot run --repair with mongos or with mongod instances that use the wiredTiger storage engine. To repair data in a mongod instance using wiredTiger use mongod --repair.\n\n",
        false));

    // Offered only for the DATABASES scope, through DatabaseUsersOption.isSupported.
    registerOption(new DatabaseUsersOption(this, "--dumpDbUsersAndRoles",
        "Dump user and role definitions for fully selected databases (--dumpDbUsersAndRoles)",
        "Includes user and role definitions in the database’s dump directory when performing mongodump on a specific database. This option applies only when dumping entire databases.\n\nWhen creating an archive, --dumpUsersAndRoles can only be used when exporting a single database.\n\n--dumpUsersAndRoles is incompatible with --oplog",
        false));

    registerOption(new ServerOnlyOption(this, "--oplog",
        "Use oplog for taking a point-in-time snapshot (--oplog)",
        "Creates a file named oplog.bson as part of the mongodump output. The oplog.bson file, located in the top level of the output directory, contains oplog entries that occur during the mongodump operation. This file provides an effective point-in-time snapshot of the state of a mongod instance. To restore to a specific point-in-time backup, use the output created with this option in conjunction with mongorestore --oplogReplay.\n\nWithout --oplog, if there are write operations during the dump operation, the dump will not reflect a single moment in time. Changes made to the database during the update process can affect the output of the backup.\n\n--oplog has no effect when running mongodump against a mongos instance to dump the entire contents of a sharded cluster. However, you can use --oplog to dump individual shards.\n\n--oplog only works against nodes that maintain an oplog. This includes all members of a replica set, as well as master nodes in master/slave replication deployments.\n\n--oplog does not dump the oplog collection.\n\n--oplog is incompatible with --dumpUsersAndRoles",
        false));

    registerOption(new MongodumpOption(this, "--forceTableScan",
        "Force a table scan (--forceTableScan)",
        "Forces mongodump to scan the data store directly: typically, mongodump saves entries as they appear in the index of the _id field. If you specify a query --query, mongodump will use the most appropriate index to support that query.\n\nUse --forceTableScan to skip the index and scan the data directly. Typically there are two cases where this behavior is preferable to the default:\n\nIf you have key sizes over 800 bytes that would not be present in the _id index.\nYour database uses a custom _id field.\nWhen you run with --forceTableScan, mongodump does not use $snapshot. As a result, the dump produced by mongodump can reflect the state of the database at many different points in time.",
        false));
  }

  /**
   * Finishes only when the summary page is complete. For a mongodump format against a
   * password-protected connection it also asks the user, and only a result of 0 from the toggle
   * dialog lets the export go ahead.
   */
  public boolean performFinish() {
    boolean canFinish = canFinish();
    // serverConnection is null for static content, so that case never prompts.
    boolean mongodump = getSelectedFormat().mongodump && serverConnection != null && serverConnection.getConnectionInfo().isPasswordProtected();
    if (canFinish && mongodump) {
      canFinish = MessageDialogs.askWithToggle(getShell(), "Export", "The source connection is password-protected.\n\nUsing 'mongodump' for this export will make this password visible in the 'Task Manager' for the duration of the export.\n\nAre you sure you want to continue?", 3, "mongodump_export_password_in_command_line", "Yes", "No", true, 1) == 0;
    }
    return canFinish;
  }

  public boolean canFinish() {
    // finishPage is set in addPages, so this must not be called before the pages exist.
    return finishPage.isPageComplete();
  }

  @Override
  public void addPages() {
    super.addPages();
    if (sourcePageEnabled) {
      addTypedPage(sourcePage = new ExportSourcePage(this));
    }
    if (targetCollection != null) {
      addTypedPage(collectionPage = new TargetCollectionPage(this));
    }
    addTypedPage(formatPage = new ExportFormatPage(this));
    addTypedPage(collectionFormatPage = new JsonOptionsPage(this));
    addTypedPage(jsonPage = new MongodumpOptionsPage(this));
    addTypedPage(settingsPage = new ArchiveTargetPage(this));
    addTypedPage(bsonPage = new JsonTargetPage(this));
    addTypedPage(queryPage = new DirectoryTargetPage(this));
    addTypedPage(finishPage = new ExportSummaryPage(this));
    addTypedPage(csvPage = new ExportSelectionPage(this));
    addTypedPage(sqlPage = new SchemaScanPage(this));
    addTypedPage(mongodumpPage = new CsvTargetPage(this));
    addTypedPage(sqlTablePage = new SqlTablePage(this));
    addTypedPage(progressPage = new SqlTargetFilePage(this));
    addTypedPage(destinationPage = new SqlSchemaPage(this));
  }

  public IWizardPage getStartingPage() {
    // Starts at the source page when one was created, otherwise at the format page.
    return sourcePage != null ? sourcePage : formatPage;
  }

  @Override
  protected String getFinishLabel() {
    return "Start Export";
  }

  public void releaseResources() {
    // Any Throwable from disposal is logged as a warning and not rethrown, so cleanup never aborts
    // the caller.
    try {
      if (collectionPage != null) {
        collectionPage.disposeResources();
      }
    } catch (Throwable e) {
      Logger.warn(e);
    }
  }

  public void setSkip(int skip) {
    this.skip = skip;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public void setSelectedCollections(Collection collections) {
    this.selectedCollections = collections;
  }

  public void setPasswordSupplier(Supplier supplier) {
    this.passwordSupplier = supplier;
  }

  /**
   * Stored as hideEntireCollection, which addSourceItems reads when the controls are created.
   */
  public void setQueryFilterActive(boolean active) {
    this.hideEntireCollection = active;
  }

  public void setSkipDocumentFilter(boolean value) {
    this.skipDocumentFilter = value;
  }

  public void addFormats(Collection formats) {
    this.formats.addAll(formats);
  }

  public void setIncludeIndexes(boolean selected) {
    this.includeIndexes = selected;
  }

  public void setOverwriteExisting(boolean selected) {
    this.overwriteExisting = selected;
  }

  /**
   * Like setQueryFilterActive, this matters only if called before createPageControls builds the
   * Selected Document(s) choice.
   */
  public void setSelectedDocumentsAvailable(boolean selectedDocumentsAvailable) {
    this.selectedDocumentsAvailable = selectedDocumentsAvailable;
  }

  /**
   * Builds one ExportSpec per unit of the current scope: a single spec with null names for static
   * content, one per database for DATABASES, one per pair for collection scopes, and one spec with
   * no names for SERVER.
   */
  private List createBaseTasks() {
    if (staticContent) {
      return Collections.singletonList(new ExportSpec(this, null, null));
    }

    switch (getSelectedScope()) {
      case DATABASES:
        return (List) databaseNames.
            stream().
            map((database) -> new ExportSpec(this, (String) database)).
            collect(Collectors.toList());
      case SELECTED_DOCUMENTS:
      case CURRENT_QUERY_RESULT:
      case COLLECTIONS_FROM_DIFFERENT_DATABASES:
      case MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE:
      case SINGLE_COLLECTION:
        return (List) collectionPairs.
            stream().
            map((pair) -> new ExportSpec(this, (String) ((Pair) pair).getFirst(), (String) ((Pair) pair).getSecond())).
            collect(Collectors.toList());
      default:
        return Collections.singletonList(new ExportSpec(this));
    }
  }

  public ExportOutput createExportOutput() {
    // Checks mongodump before json, then compares CSV, SQL and COLLECTION by identity; any other
    // format ends in IllegalStateException.
    ExportField format = getSelectedFormat();

    if (format.mongodump) {
      return jsonPage.getSelectedOptions();
    } else if (format.json) {
      return collectionFormatPage.getJsonOptions();
    } else if (format == ExportField.CSV) {
      return csvPage.createCsvOutput();
    } else if (format == ExportField.SQL) {
      return sqlTablePage.createSqlOutput();
    } else if (format == ExportField.COLLECTION) {
      return collectionPage.createCollectionOutput();
    }
    throw new IllegalStateException("unexpected export format: " + format);
  }

  public List getExportTasks() {
    // mongodump formats and every collection-based scope use the base tasks as they are.
    // Otherwise, for JSON exports of DATABASES or SERVER, each database spec is expanded into one
    // spec per collection.
    ExportMode mode = getSelectedScope();

    List list = createBaseTasks();

    if (getSelectedFormat().mongodump ||
        mode == ExportMode.COLLECTIONS_FROM_DIFFERENT_DATABASES ||
        mode == ExportMode.MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE ||
        mode == ExportMode.SINGLE_COLLECTION ||
        mode == ExportMode.CURRENT_QUERY_RESULT ||
        mode == ExportMode.SELECTED_DOCUMENTS) {

      return list;

    } else {
      // These asserts run only when assertions are enabled in the JVM.
      assert serverConnection != null;
      assert getSelectedFormat().json;

      // For SERVER, the single base spec is replaced by one spec per database name returned by the
      // connection.
      if (mode.equals(ExportMode.SERVER)) {
        assert list.size() == 1;
        list = (List) serverConnection.getDatabaseNames().
            stream().
            map((database) -> new ExportSpec(this, (String) database)).
            collect(Collectors.toList());
      }

      // A parallel stream collected with toList still keeps encounter order, so database a holding
      // x and y gives specs a.x then a.y.
      return (List) list.
          parallelStream().
          flatMap((spec) -> serverConnection.getCollectionNames(((ExportSpec) spec).getDatabase(), true, true).
              stream().
              map((collection) -> new ExportSpec(this, ((ExportSpec) spec).getDatabase(), (String) collection))).
          collect(Collectors.toList());
    }
  }

  public ExportTarget getOutputOptions() {
    return outputOptions;
  }

  final ExportField getSelectedFormat() {
    // The format page gives the family; a JSON family defers to the JSON options page and a
    // mongodump family to the mongodump options page, e.g. JSON_MONGO_SHELL on the first page can
    // resolve to JSON_MONGOEXPORT.
    ExportField format = (ExportField) formatPage.getSelectedValue();
    if (format.json) {
      return (ExportField) collectionFormatPage.getSelectedValue();
    } else if (format.mongodump) {
      return (ExportField) jsonPage.getSelectedValue();
    }
    return format;
  }

  final ExportMode getSelectedScope() {
    // A null selection on the source page falls back to the scope fixed in the constructor.
    if (sourcePage != null) {
      ExportMode mode = (ExportMode) sourcePage.getSelectedValue();
      return mode != null ? mode : scopeType;
    } else {
      return scopeType;
    }
  }

  protected void registerOption(MongodumpOption option) {
    // Keyed by optionName, so registering another option with the same name overwrites the earlier
    // entry.
    optionsMap.put(option.optionName, option);
  }

}
