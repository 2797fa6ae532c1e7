/*
 * Drives a multi-page import wizard that turns the chosen import type into an ImportTask. The
 * constructor caches each database's collection names, either at once or later from an
 * asynchronous callback that refreshes the preview page, and registers the mongorestore options in
 * three ordered maps. addPages must run before canFinish, createImporter or the type-specific
 * queries, since those read the pages it creates. The current importType steers createImporter,
 * the BSON path and gzip lookups, and the full-restore and multiple-collection checks that the
 * option subclasses consult to decide which flags are offered.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

public class ImportWizard
  extends BaseWizard {
  final DatabaseConnection connection;
  FormatPage startPage;
  ArchiveImportPage archivePage;
  FolderImportPage folderPage;
  JsonImportPage jsonPage;
  ExtraOptionsPage extraOptionsPage;
  BsonCollectionsPage bsonCollectionsPage;
  SourceCollectionPage copyCollectionPage;
  PreviewPage previewPage;
  ImportSummaryPage completionPage;
  CsvImportPage csvPage;
  CsvOptionsPage mappingPage;

  CsvImportOptionsPage duplicatePage;
  /**
   * Checked non-null here, so a null argument fails with NullPointerException during construction.
   */
  final ConnectionManager restoreContext;
  final Supplier<ServerCapabilities> optionsSupplier;
  /**
   * Stays null until assigned; while null, every RestoreOption and RestoreLimitOption reports
   * itself unsupported.
   */
  ServerCapabilities serverCapabilities = null;
  /**
   * Maps each database name to its collection names, in the order the connection lists databases;
   * writes lock on this map because the fetch callback may add names later.
   */
  final Map<String, Set<String>> collectionsByDatabase = new LinkedHashMap();

  final String initialDatabase;
  final String initialCollection;
  final QueryRenderer importSettings;
  /**
   * Import-type choices, added in a fixed order by populateImportTypes, with capacity for one per
   * ExportField value.
   */
  List importTypes = new ArrayList(ExportField.values().length);


  /**
   * Filled by addPages with the page that belongs to each import type.
   */
  EnumMap<ExportField, IWizardPage> pagesByType = new EnumMap(ExportField.class);
  ExportField importType = ExportField.JSON_MONGO_SHELL;

  /**
   * Restore flags keyed by option name; the linked map keeps registration order, which becomes
   * argument order, and a repeated name replaces the value in its original place.
   */
  final HashMap<String, ExportOption> restoreOptions = new LinkedHashMap();
  RestoreOption stopOnErrorOption;
  /**
   * Same keying for the user-restore option, kept apart so getDataArgs can emit it separately.
   */
  final HashMap<String, ExportOption> dataOptions = new LinkedHashMap();

  RestoreOption restoreUsersOption = null;
  RestoreOption oplogReplayOption = null;

  /**
   * Holds the oplog options, emitted separately by getMiscArgs.
   */
  final HashMap<String, ExportOption> miscOptions = new LinkedHashMap();

  /**
   * The database map, type list and option maps are all built here, before addPages creates any
   * page.
   */
  public ImportWizard(DatabaseConnection connection, Supplier optionsSupplier, ConnectionManager restoreContext, QueryRenderer importSettings, String initialDatabase, String initialCollection) {
    setWindowTitle("Import to " + connection.getConnectionInfo().getName());
    this.restoreContext = ((ConnectionManager) Objects.requireNonNull(restoreContext));
    this.importSettings = importSettings;
    this.connection = connection;
    this.optionsSupplier = optionsSupplier;
    this.initialDatabase = initialDatabase;
    this.initialCollection = initialCollection;
    // Each database gets an empty set first, so the callback below always finds one to add to.
    connection.getDatabaseNames().forEach((databaseName) -> {
      this.collectionsByDatabase.put(databaseName, new LinkedHashSet());
      // Names not yet known are delivered later through the callback, which then refreshes the preview page
      List collectionNames = connection.fetchCollectionNames(databaseName, true, (error) -> {
        // A null or empty error string means success, and the names are then reread from the
        // connection.
        if (Strings.isNullOrEmpty(error)) {
          // Locked because the callback may run on a thread other than the constructor's.
          synchronized (this.collectionsByDatabase) {
            ((Set) this.collectionsByDatabase.get(databaseName)).addAll(connection.getCollectionNames(databaseName, true));
          }

          // A null shell means the wizard has no window yet, so the refresh is skipped.
          Shell shell = getShell();
          if (null != shell) {
            // The refresh is posted to the display thread and runs only if the preview page exists
            // and is visible at that moment.
            shell.getDisplay().asyncExec(() -> {
              if ((this.previewPage != null) && (this.previewPage.isVisible())) {
                this.previewPage.refresh();
              }
            });
          }
        } else {
          Logger.warn("get collection names, error: {0}", new Object[]{error});
        }
        return null;
      });
      // A non-null list means names were already available and are stored at once; null leaves the
      // set empty until the callback fills it.
      if (collectionNames != null) {
        synchronized (this.collectionsByDatabase) {
          ((Set) this.collectionsByDatabase.get(databaseName)).addAll(collectionNames);
        }
      } else {
        Logger.warn("No collections found for database {0}. Will do asynchronously", new Object[]{databaseName});
      }
    });

    populateImportTypes();

    addRestoreOptions();
  }

  protected void populateImportTypes() {
    this.importTypes.add(new ChoiceOption(ExportField.JSON_MONGO_SHELL, "JSON - mongo shell / Acme Studio / mongoexport", "JSON formatted files\n\nImport collections from JSON formatted files created with Acme Studio or 'mongoexport' compatible tools"));

    this.importTypes.add(new ChoiceOption(ExportField.CSV, "CSV", "Comma Separated Values.\n\nImport a collection from a CSV formatted file created with Acme Studio or other applications like MS Excel.\n\nYou will be able to preview the imported data as well as configure the import process."));

    this.importTypes.add(new ChoiceOption(ExportField.BSON_FOLDER, "BSON - mongodump folder", "mongodump folder\n\nImport databases and collections from a mongodump-type folder created with Acme Studio or MongoDB's 'mongodump' command-line tool.\n\nThis import mode will use a 'mongorestore' executable to perform the import. It expects a dump root folder with a subfolder for each database. In each database folder, there should be two files per collection:\n\n  - collection.bson and collection.metadata.json\n        or\n  - collection.bson.gz and collection.metadata.json.gz if compression was used.\n\nAdditionally, there can be an 'oplog.bson' file in the root folder (generated with 'mongodump --oplog')."));

    this.importTypes.add(new ChoiceOption(ExportField.BSON_ARCHIVE, "BSON - mongodump archive", "mongodump archive\n\nImport databases and collections from a mongodump archive file created with Acme Studio or MongoDB's 'mongodump --archive' command line tool.\n\nThis import mode will use a 'mongorestore' executable to perform the import.\n\nPlease note that this file format is opaque and does not support browsing its contents. You can still, however, select to only restore a single database or collection (if present in the export)."));

    this.importTypes.add(new ChoiceOption(ExportField.COLLECTION, "Another Collection", "Import data from another collection\n\nIn addition to the more simple 'Copy Collection' feature in the connection tree, it allows you to specify how duplicates are handled."));
  }


  protected void addRestoreOptions() {
    // Each flag is registered into restoreOptions, and the order here is the order the selected
    // flags appear on the command line.
    addRestoreOption(new RestoreOption(this, "--drop", "Drop collection before import", "Before restoring the collections from the dumped backup, drops the collections from the target database. --drop does not drop collections that are not in the backup.\n\nWhen the restore includes the admin database, mongorestore with --drop removes all user credentials and replaces them with the users defined in the dump file. Therefore, in systems with authorization enabled, mongorestore must be able to authenticate to an existing user and to a user defined in the dump file. If mongorestore can’t authenticate to a user defined in the dump file, the restoration process will fail, leaving an empty database.\n", false));


    addRestoreOption(new RestoreOption(this, "--keepIndexVersion", "Don't update index version", "Prevents mongorestore from upgrading the index to the latest version during the restoration process.", false));


    addRestoreOption(new RestoreOption(this, "--noIndexRestore", "Don't restore indexes", "Prevents mongorestore from restoring and building indexes as specified in the corresponding mongodump output", false));


    addRestoreOption(new RestoreOption(this, "--noOptionsRestore", "Don't restore collection options", "Prevents mongorestore from setting the collection options, such as those specified by the collMod database command, on restored collections.\n", false));


    addRestoreOption(new RestoreOption(this, "--maintainInsertionOrder", "Preserve order of documents during restoration", "If specified, mongorestore inserts the documents in the order of their appearance in the input source, otherwise mongorestore may perform the insertions in an arbitrary order.", false));


    // Kept in a field as well as in the map, so it can be reached without a lookup by name.
    this.stopOnErrorOption = new RestoreOption(this, "--stopOnError", "Stop restoring if an error is encountered on insert", "Forces mongorestore to halt the restore when it encounters an error.", false);


    addRestoreOption(this.stopOnErrorOption);

    addRestoreOption(new RestoreOption(this, "--bypassDocumentValidation", "Bypass document validation during the operation", "New in mongorestore version 3.2.1.\n\nEnables mongorestore to bypass document validation during the operation. This lets you insert documents that do not meet the validation requirements.", false));






    // The users and oplog-replay options each read the other's field in isSupported, so both must
    // be assigned before either is asked.
    this.restoreUsersOption = new RestoreUsersOption(this, "--restoreDbUsersAndRoles", "Restore user and role definitions for selected databases", "Restore user and role definitions for all fully selected databases if the dump was created with the --dumpDbUsersAndRoles flag.\n\nThis option is incompatible with --oplogReplay.", false);


    addDataOption(this.restoreUsersOption);

    this.oplogReplayOption = new OplogReplayOption(this, "--oplogReplay", "Replay oplog for point-in-time restore", "After restoring the database dump, replays the oplog entries from the oplog.bson file located in the top level of the dump directory. This will restore the database to the point-in-time backup captured with the mongodump --oplog command.\n\nThis option is incompatible with --restoreDbUsersAndRoles.", false);


    // Value-taking option checked by the validator below; it is offered only while oplog replay is
    // selected.
    RestoreLimitOption oplogLimitOption = new OplogLimitOption(this, "--oplogLimit", "Only include oplog entries before the provided Timestamp", "Prevents mongorestore from applying oplog entries with timestamp newer than or equal to <timestamp>. Specify <timestamp> values in the form of <seconds>[:<ordinal>], where <seconds> is the seconds since the UNIX epoch, and <ordinal> represents a counter of operations in the oplog that occurred in the specified second.\n\nYou must use --oplogLimit in conjunction with the --oplogReplay option.", false);


    // Returns an error message, or an empty string when the value is valid
    oplogLimitOption.setValidator((value) -> {
      // A trailing colon is rejected first because split drops trailing empty strings, so "12:"
      // would otherwise pass as "12".
      String trimmed = value.trim();

      if (trimmed.endsWith(":")) {
        return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
      }

      List<String> parts = Arrays.asList(value.trim().split(":"));

      try {
        // Each part must parse as an int; text, an empty value or a number beyond int range throws
        // and gives the form message.
        List numbers = (List) parts.stream().map(Integer::valueOf).collect(Collectors.toList());

        // More than two parts, e.g. "1:2:3", fails here.
        if ((numbers.size() <= 0) || (numbers.size() > 2)) {
          return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
        }
        if (((Integer) numbers.get(0)).intValue() <= 0) {
          return "--oplogLimit: <seconds> since UNIX epoch must be greater than 0";
        }
        // E.g. "1500000000:3" gives [1500000000, 3] and returns ""; "1500000000:0" and "-5" are
        // rejected.
        return (numbers.size() > 1) && (((Integer) numbers.get(1)).intValue() <= 0) ? "--oplogLimit: <ordinal> must be greater than 0" : "";
      } catch (NumberFormatException e) {
        return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
      }
    });
    // Both oplog options go to miscOptions, replay first, so --oplogReplay comes before
    // --oplogLimit in the arguments.
    addMiscOption(this.oplogReplayOption);

    addMiscOption(oplogLimitOption);
  }

  /**
   * Gives "" for non-BSON types and throws IllegalStateException when the BSON source is not
   * file-based.
   */
  protected String getBsonFilePath() {
    ExportTarget source = getBsonSource();
    if (source == null) {
      return "";
    }
    if ((source instanceof FileBsonSource)) {
      return ((FileBsonSource) source).getPath().toString();
    }
    throw new IllegalStateException("bson source should be a file");
  }

  /**
   * Only the two BSON types have a source location; every other type gets null.
   */
  protected ExportTarget getBsonSource() {
    switch (this.importType) {
      case BSON_ARCHIVE:
        return this.archivePage.getLocation();
      case BSON_FOLDER:
        return this.folderPage.getLocation();
    }
    return null;
  }


  /**
   * Chooses the task by importType; the json flag is tested only after the switch, so it covers
   * the JSON types, and any other unmatched type throws.
   */
  public ImportTask createImporter() {
    switch (this.importType) {
      case BSON_ARCHIVE:
        return new ArchiveImportPage2(this);
      case BSON_FOLDER:
        return new BsonFolderUnits(this);
      case CSV:
        return new CsvUnit(this);
      case COLLECTION:
        return this.copyCollectionPage.buildSourceOptions();
    }
    if (this.importType.json) {
      return new JsonFilesUnit(this);
    }
    throw new IllegalStateException("unexpected import category: " + this.importType);
  }

  /**
   * Collected into an ArrayList because --gzip may be appended. It goes last, and only for BSON
   * types whose page reports isPathCompressed.
   */
  final List getRestoreArgs() {
    // Only selected options become arguments, kept in registration order.
    List args = (List) this.restoreOptions.values().stream().filter(ExportOption::getSelected).map(ExportOption::toArgument).collect(Collectors.toCollection(ArrayList::new));

    boolean gzip = false;
    // Types other than the two BSON ones leave gzip false.
    switch (this.importType) {
      case BSON_ARCHIVE:
        gzip = this.archivePage.isPathCompressed();
        break;
      case BSON_FOLDER:
        gzip = this.folderPage.isPathCompressed();
    }

    if (gzip) {
      args.add(new CommandArgument("--gzip"));
    }
    return args;
  }

  final List getDataArgs() {
    return (List) this.dataOptions.values().stream().filter(ExportOption::getSelected).map(ExportOption::toArgument).collect(Collectors.toList());
  }

  final List getMiscArgs() {
    return (List) this.miscOptions.values().stream().filter(ExportOption::getSelected).map(ExportOption::toArgument).collect(Collectors.toList());
  }


  /**
   * Returns false when the summary page is incomplete or when the user declines the password
   * prompt.
   */
  public boolean performFinish() {
    boolean canFinish = canFinish();

    // mongorestore gets the password on its command line, so ask before going on
    int i = (!ExportField.BSON_ARCHIVE.equals(this.importType)) && (!ExportField.BSON_FOLDER.equals(this.importType)) || (!this.connection.getConnectionInfo().isPasswordProtected()) ? 0 : 1;

    if ((canFinish) && (i != 0)) {
      // Only a dialog result of 0 lets the finish go ahead; the dialog is not shown when canFinish
      // is already false.
      canFinish = MessageDialogs.askWithToggle(getShell(), "Import", "The source connection is password-protected.\n\nUsing 'mongorestore' for this import will make this password visible in the 'Task Manager' for the duration of the import.\n\nAre you sure you want to continue?", 3, "mongorestore_import_password_in_command_line", "Yes", "No", true, 1) == 0;
    }

    return canFinish;
  }

  /**
   * Reads completionPage, so addPages must have run first.
   */
  public boolean canFinish() {
    return this.completionPage.isPageComplete();
  }


  @Override
  public void addPages() {
    // Pages are added in this order; the type map at the end points each import type to its own
    // page.
    addTypedPage(this.startPage = new FormatPage(this));

    addTypedPage(this.archivePage = new ArchiveImportPage(this));
    addTypedPage(this.folderPage = new FolderImportPage(this));
    addTypedPage(this.jsonPage = new JsonImportPage(this));

    addTypedPage(this.bsonCollectionsPage = new BsonCollectionsPage(this));

    // From here on the constructor's collection callback can find a preview page to refresh.
    addTypedPage(this.previewPage = new PreviewPage(this));


    addTypedPage(this.extraOptionsPage = new ExtraOptionsPage(this));

    addTypedPage(this.completionPage = new ImportSummaryPage(this));

    addTypedPage(this.csvPage = new CsvImportPage(this));
    addTypedPage(this.mappingPage = new CsvOptionsPage(this));
    addTypedPage(this.duplicatePage = new CsvImportOptionsPage(this));

    if (this.restoreContext != null) {
      addTypedPage(this.copyCollectionPage = new SourceCollectionPage(this));
    }

    this.pagesByType.put(ExportField.BSON_ARCHIVE, this.archivePage);
    this.pagesByType.put(ExportField.BSON_FOLDER, this.folderPage);
    this.pagesByType.put(ExportField.JSON_MONGO_SHELL, this.jsonPage);

    this.pagesByType.put(ExportField.CSV, this.csvPage);

    this.pagesByType.put(ExportField.COLLECTION, this.copyCollectionPage);
  }

  public IWizardPage getStartingPage() {
    return this.startPage;
  }

  @Override
  protected String getFinishLabel() {
    return "Start Import";
  }

  /**
   * Runs three passes and reports only the first that fails: database names, then collection
   * names, then full namespaces; an empty list gives Optional.empty.
   */
  final Optional<String> validateNamespaces(List<? extends NamespaceEntry> entries) {
    List<NamespaceEntry> invalidDatabases = entries.stream().filter((entry) -> !NamespaceValidator.isValidDbName(entry.getDatabaseName())).collect(Collectors.toList());

    if (!invalidDatabases.isEmpty()) {
      StringBuilder builder = new StringBuilder();
      builder.append("The following database names are invalid:\n");
      for (NamespaceEntry entry : invalidDatabases) {
        // Names are Java-escaped so control characters show, e.g. a name with a tab between a and
        // b is listed as 'a\tb'.
        builder.append("\t'" + StringEscapeUtils.escapeJava(entry.getDatabaseName()) + "'\n");
      }
      return Optional.of(builder.toString());
    }

    List<NamespaceEntry> invalidEntries = entries.stream().filter((entry) -> !NamespaceValidator.isValidCollectionName(entry.getCollectionName())).collect(Collectors.toList());

    if (!invalidEntries.isEmpty()) {
      StringBuilder builder = new StringBuilder();
      builder.append("The following collection names are invalid:\n");
      for (NamespaceEntry entry : invalidEntries) {
        builder.append("\t'" + StringEscapeUtils.escapeJava(entry.getCollectionName()) + "'\n");
      }
      return Optional.of(builder.toString());
    }

    invalidEntries = entries.stream().filter((entry) -> !NamespaceValidator.isValidNamespace(entry.getDatabaseName(), entry.getCollectionName())).collect(Collectors.toList());

    if (!invalidEntries.isEmpty()) {
      StringBuilder builder = new StringBuilder();
      builder.append("The following collection namespaces are invalid:\n");
      for (NamespaceEntry entry : invalidEntries) {
        builder.append("\t'" + StringEscapeUtils.escapeJava(entry.getDatabaseName() + "." + entry.getCollectionName()) + "'\n");
      }
      return Optional.of(builder.toString());
    }
    return Optional.empty();
  }

  /**
   * Consumes the stream; only fully selected collection entries count, matched by their database
   * and collection name pair.
   */
  protected static Optional<String> findDuplicateTargets(Stream<? extends NamespaceEntry> entries) {
    HashSet seen = new HashSet();
    StringBuilder duplicates = new StringBuilder();

    entries.filter(NamespaceEntry::isCollection).filter((entry) -> entry.getSelectionState() == TriState.TRUE).forEach((entry) -> {
      Pair target = new Pair(entry.getDatabaseName(), entry.getCollectionName());

      // Each repeat after the first is listed, e.g. three selected entries for test.users list
      // "\ttest.users" twice.
      if (seen.contains(target)) {
        duplicates.append("\t" + (String) target.getFirst() + "." + (String) target.getSecond() + "\n");
      } else {
        seen.add(target);
      }
    });

    if (duplicates.length() > 0) {
      return Optional.of("Duplicate target(s):\n" + duplicates.toString());
    }
    return Optional.empty();
  }

  /**
   * Archive: true unless the entry names one collection. Folder: true when at least one database
   * is fully selected. Other types log an error and give false.
   */
  protected boolean hasMultipleCollections() {
    switch (this.importType) {
      case BSON_ARCHIVE:
        return !this.archivePage.buildOptions().isCollection();
      case BSON_FOLDER:
        return this.bsonCollectionsPage.fullySelectedDatabases().count() > 0L;
    }

    Logger.error("Unexpected import category: {0}", new Object[]{this.importType});
    return false;
  }

  /**
   * Archive: true when neither database nor collection is named. Folder: true when the folder
   * holds an oplog entry and everything is selected. Other types log an error and give false.
   */
  protected boolean isFullRestore() {
    switch (this.importType) {
      case BSON_ARCHIVE:
        NamespaceEntry entry = this.archivePage.buildOptions();

        return (Strings.isNullOrEmpty(entry.getDatabaseName())) && (Strings.isNullOrEmpty(entry.getCollectionName()));
      case BSON_FOLDER:
        return (this.folderPage.folderEntries.stream().filter(NamespaceEntry::isOplog).findAny().isPresent()) && (this.bsonCollectionsPage.isAllSelected());
    }

    Logger.error("Unexpected import category: {0}", new Object[]{this.importType});
    return false;
  }

  /**
   * True while the users option is unselected and every entry on the BSON collections page is
   * selected.
   */
  protected boolean isUsersOptionAvailable() {
    return (!this.restoreUsersOption.getSelected()) && (this.bsonCollectionsPage.isAllSelected());
  }

  protected void addRestoreOption(ExportOption option) {
    this.restoreOptions.put(option.optionName, option);
  }

  protected void addDataOption(ExportOption option) {
    this.dataOptions.put(option.optionName, option);
  }

  protected void addMiscOption(ExportOption option) {
    this.miscOptions.put(option.optionName, option);
  }

  /**
   * Any Throwable from disposal is logged and swallowed, so the caller never sees it.
   */
  public void releaseCollectionPage() {
    try {
      if (this.copyCollectionPage != null) {
        this.copyCollectionPage.disposeResources();
      }
    } catch (Throwable e) {
      Logger.warn(e);
    }
  }
}
