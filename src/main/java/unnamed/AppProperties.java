/*
 * Keeps the application's settings in one shared instance and moves them to and from a zip archive
 * that holds a single XML-serialized map. loadForClass records the calling class and calls load.
 * load reads the archive, turns the XML into a map through a restricted XStream, and passes it to
 * loadFromMap; toMap and save do the reverse. loadFromMap applies each group of keys only when the
 * stored file version is high enough, so older files keep the field defaults for settings they
 * never held. Setters change memory only, and nothing reaches disk until save runs, either
 * directly or from load when loading fails or data had to be filled in.
 */
package unnamed;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

public class AppProperties {
  /**
   * The constructor is private and INSTANCE is the only instance created here, so every caller
   * shares the same fields.
   */
  private AppProperties() { }
  public static final AppProperties INSTANCE = new AppProperties();
  /**
   * Copies values from a map read from disk into the fields and returns false only when a required
   * key is missing. Blocks run in ascending file version, so a map with PropertiesFileVersion 4
   * fills the version 1 to 4 groups and leaves later fields at their current values. A failed cast
   * outside a try block throws out of this method, and load's catch then treats the whole load as
   * failed.
   */
  @SuppressWarnings("unchecked")
  private boolean loadFromMap(Map map) {
    // required keys
    Set<String> requiredKeys = Sets.newHashSet(ACCEPTED_EULA_VERSIONS_KEY);
    // Only the accepted EULA versions are mandatory. A map without them is rejected before any
    // field changes, and load then saves the current in-memory values over the file.
    Set<String> missingRequired = MapUtils.missingKeys(requiredKeys, map);
    if (missingRequired.size() > 0) {
      Logger.error("App properties has missing fields: "+missingRequired);
      return false;
    }

    // A map with the VERSION key takes one of two paths: "1.0.0" forces update checks on, and any
    // other value reads the stored checkForUpdates flag.
    if (map.containsKey(VERSION_KEY)) {
      if (((String)map.get(VERSION_KEY)).equals("1.0.0")) {
        checkForUpdates = true;
      } else {
        checkForUpdates = (Boolean)map.get(CHECK_FOR_UPDATES_KEY);
      }
    }
    // The set built from the XML replaces the current set object rather than being merged into it.
    acceptedEulaVersions = (Set)map.get(ACCEPTED_EULA_VERSIONS_KEY);

    // An absent PropertiesFileVersion counts as 0, which skips every versioned block below. Such a
    // map still gets a fresh anonymous ID, copies checkForUpdates into the commercial flag, and
    // gets the default task monitor filter ops.
    int propFileVersion = 0;
    if (map.containsKey(PROPERTIES_FILE_VERSION_KEY)) {
      propFileVersion = ((Integer)map.get(PROPERTIES_FILE_VERSION_KEY)).intValue();
    }
    if (propFileVersion >= 1) {
      checkForUpdates = (Boolean)map.get(CHECK_FOR_UPDATES_KEY);
      // An absent key leaves encodingUuid null, which getEncodingUuid reads as RAW.
      encodingUuid = (String)map.get(ENCODING_UUID_KEY);
      // Any file from version 1 on switches projection and sort display on here; version 7 and
      // later can turn it back off from its own key.
      showProjectionSort = true;
    }
    // Versions below 2, and a missing or null ID, get a new random UUID. needsSave then makes load
    // write it back, so the same ID is read on the next start.
    if (propFileVersion >= 2) {
      Object anonymousIdObj = map.get(ANONYMOUS_ID_KEY);
      if (null != anonymousIdObj) {
        anonymousId = (String)anonymousIdObj;
      } else {
        generateAnonymousId();
        needsSave = true;
      }
    } else {
      generateAnonymousId();
      needsSave = true;
    }

    if (propFileVersion >= 3) {
      // The default of 50 applies only to version 3 and later files that lack the key; older files
      // keep the field's current value.
      if (map.containsKey(INIT_NUM_DOCS_KEY)) {
        initNumDocsInDocsView = ((Integer)map.get(INIT_NUM_DOCS_KEY)).intValue();
      } else {
        initNumDocsInDocsView = 50;
      }
    }

    // Held in a local rather than stored directly, because it goes into toolExecutablePathMap only
    // after that map is cleared further down.
    String megaShellExecutablePath = null;
    if (propFileVersion >= 4) {
      if (map.containsKey(MEGA_SHELL_EXECUTABLE_PATH_KEY)) {
        // nullToEmpty plus trim turns a null or blank stored path into an empty string, which the
        // isNullOrEmpty check further down then skips.
        megaShellExecutablePath = Strings.nullToEmpty((String)map.get(MEGA_SHELL_EXECUTABLE_PATH_KEY)).trim();
      }
      if (map.containsKey(MEGA_SHELL_LOAD_RESOURCE_FILE_KEY)) {
        megaShellLoadResourceFile = (Boolean)map.get(MEGA_SHELL_LOAD_RESOURCE_FILE_KEY);
      } else {
        megaShellLoadResourceFile = true;
      }
      if (map.containsKey(MEGA_SHELL_ENTER_EXECUTES_KEY)) {
        megaShellEnterExecutes = (Boolean)map.get(MEGA_SHELL_ENTER_EXECUTES_KEY);
      } else {
        megaShellEnterExecutes = true;
      }
      // A present key whose value is not a String leaves defCollView unchanged; only an absent key
      // resets it to the tree view.
      if (map.containsKey(DEF_COLL_VIEW_KEY)) {
        Object obj = map.get(DEF_COLL_VIEW_KEY);
        if (obj instanceof String) {
          defCollView = ViewMode2.fromKey((String)obj);
        }
      } else {
        defCollView = ViewMode2.TREE_VIEW;
      }
    }

    if (propFileVersion >= 5) {
      // instanceof is false for null as well, so a missing or null time zone or format keeps the
      // current value.
      if (map.get(DATE_DISPLAY_TZ_KEY) instanceof String) {
        dateDisplayTz = (String)map.get(DATE_DISPLAY_TZ_KEY);
      }
      if (map.get(DATE_DISPLAY_FORMAT_KEY) instanceof String) {
        dateDisplayFormat = LocaleOption.fromName((String)map.get(DATE_DISPLAY_FORMAT_KEY));
      }
    }

    // This must come after the checkForUpdates handling above. Files before version 6 copy
    // whatever that resolved to; a "1.0.0" file, for example, ends with true in both flags.
    if (propFileVersion >= 6) {
      checkForUpdatesCommercial = (Boolean)map.get(CHECK_FOR_UPDATES_COMMERCIAL_KEY);
    } else {
      checkForUpdatesCommercial = checkForUpdates;
    }

    if (propFileVersion >= 7) {
      if (map.containsKey(SHOW_PROJECTION_SORT_KEY)) {
        showProjectionSort = (Boolean)map.get(SHOW_PROJECTION_SORT_KEY);
      }
      if (map.containsKey(SHOW_TYPE_ICONS_TREE_VIEW_KEY)) {
        showTypeIconsTreeView = (Boolean)map.get(SHOW_TYPE_ICONS_TREE_VIEW_KEY);
      }
    }

    if (propFileVersion >= 9) {
      if (map.containsKey(STARTUP_WITH_CM_KEY)) {
        startupWithCm = (Boolean)map.get(STARTUP_WITH_CM_KEY);
      }
    }

    if (propFileVersion >= 11) {
      if (map.containsKey(KEYS_SORT_ORDER_KEY)) {
        keysSortOrder = (String)map.get(KEYS_SORT_ORDER_KEY);
      }
    }

    if (propFileVersion >= 12) {
      if (map.containsKey(JSON_VIEW_FORMAT_KEY)) {
        jsonViewFormat = (String)map.get(JSON_VIEW_FORMAT_KEY);
      }
    }

    if (propFileVersion >= 13) {
      if (map.containsKey(AUTO_EXPAND_FIRST_DOC_KEY)) {
        autoExpandFirstDoc = (Boolean)map.get(AUTO_EXPAND_FIRST_DOC_KEY);
      }
    }

    if (propFileVersion >= 14) {
      if (map.containsKey(SHOW_TYPE_ICONS_TABLE_VIEW_KEY)) {
        showTypeIconsTableView = (Boolean)map.get(SHOW_TYPE_ICONS_TABLE_VIEW_KEY);
      }
      if (map.containsKey(ALLOW_MULTIPLE_COLLECTION_TABS_KEY)) {
        allowMultipleCollectionTabs = (Boolean)map.get(ALLOW_MULTIPLE_COLLECTION_TABS_KEY);
      }
    }

    if (propFileVersion >= 15) {
      if (map.containsKey(INTELLI_SHELL_RETAIN_RESULT_TABS_KEY)) {
        intelliShellSettings.setRetainResultTabs((Boolean)map.get(INTELLI_SHELL_RETAIN_RESULT_TABS_KEY), false);
      }
      if (map.containsKey(INTELLI_SHELL_SHOW_RAW_OUTPUT_KEY)) {
        intelliShellSettings.setShowRawOutput((Boolean)map.get(INTELLI_SHELL_SHOW_RAW_OUTPUT_KEY), false);
      }
    }

    if (propFileVersion >= 17) {
      if (map.containsKey(MAX_NUMBER_BACK_OPS_KEY)) {
        // Each of these per-key try blocks drops a ClassCastException from a wrongly typed value,
        // or the exception from unboxing a null, and keeps the field's current value.
        try {
          maxNumberBackOps = (Integer)map.get(MAX_NUMBER_BACK_OPS_KEY);
        } catch (Exception e) {}
      }
    }
    // Records whether a stored filter list was read. It stays true for files below version 18, for
    // a missing key, and when the value cannot be read as a String; in those cases the seven
    // default ops are added.
    boolean addAll = true;
    if (propFileVersion >= 18) {
      if (map.containsKey(TASK_MONITOR_FILTER_OPS_KEY)) {
        try {
          // The list is stored as op names joined by OPS_SEPARATOR. Unknown names are logged and
          // skipped while the rest still apply: a stored string of three names with one unknown
          // adds two names.
          String[] ops = ((String)map.get(TASK_MONITOR_FILTER_OPS_KEY)).split(OPS_SEPARATOR);
          for (String opName : ops) {
            OperationType op = OperationType.fromName(opName);
            if (null != op) {
              taskMonitorFilterOps.add(op.name);
            } else {
              Logger.error("AppProperties.fillFromMap(): unknown option "+opName);
            }
          }
          // This is reached even when every name was unknown, so such a list adds no ops and no
          // defaults.
          addAll = false;
        } catch (Exception e) {
          // ignore exception
        }
      }
    }
    if (addAll) {
      addTaskMonitorFilterOp(OperationType.OP_NONE);
      addTaskMonitorFilterOp(OperationType.OP_INSERT);
      addTaskMonitorFilterOp(OperationType.OP_UPDATE);
      addTaskMonitorFilterOp(OperationType.OP_QUERY);
      addTaskMonitorFilterOp(OperationType.OP_GETMORE);
      addTaskMonitorFilterOp(OperationType.OP_REMOVE);
      addTaskMonitorFilterOp(OperationType.OP_KILLCURSORS);
    }

    if (propFileVersion >= 19) {
      if (map.containsKey(TASK_MONITOR_AUTO_REFRESH_PERIOD_KEY)) {
        try {
          taskMonitorAutoRefreshPeriod = (Integer)map.get(TASK_MONITOR_AUTO_REFRESH_PERIOD_KEY);
        } catch (Exception e) {}
      }
    }

    if (propFileVersion >= 20) {
      if (map.containsKey(TASK_MONITOR_SLOW_DEFINITION_KEY)) {
        try {
          taskMonitorSlowDefinition = (Integer)map.get(TASK_MONITOR_SLOW_DEFINITION_KEY);
        } catch (Exception e) {}
      }
    }

    if (propFileVersion >= 22) {
      if (map.containsKey(EDITOR_FONT_NAME_KEY)) {
        try {
          editorFontName = (String)map.get(EDITOR_FONT_NAME_KEY);
        } catch (Exception e) {}
      }
      if (map.containsKey(EDITOR_FONT_STYLE_KEY)) {
        try {
          editorFontStyle = (Integer)map.get(EDITOR_FONT_STYLE_KEY);
        } catch (Exception e) {}
      }
      if (map.containsKey(EDITOR_FONT_HEIGHT_KEY)) {
        try {
          editorFontHeight = (Integer)map.get(EDITOR_FONT_HEIGHT_KEY);
        } catch (Exception e) {}
      }
    }

    if (propFileVersion >= 23) {
      if (map.containsKey(UNCHECKED_IMPORT_SOURCES_KEY)) {
        try {
          String joinedSources = (String)map.get(UNCHECKED_IMPORT_SOURCES_KEY);
          // The text is split on commas to match the join in toMap, and the pieces are added to
          // the current set without clearing it.
          List<String> separateSources = Arrays.asList(joinedSources.split(","));
          separateSources.forEach(uncheckedImportSources::add);
          Logger.debug("Unchecked import sources: "+uncheckedImportSources);
        } catch (Exception e) {}
      }
    }

    // Stays null when no source can be settled. In that case no mongo entry is written to the
    // source map, and getToolSource works one out when asked.
    ShellSource shellSource = null;
    if (propFileVersion >= 24) {
      // Order of choice: an explicit stored source name wins, and an invalid name makes valueOf
      // throw and leaves null. Without that key, an available MongoTool.MONGO gives BUNDLED.
      // Otherwise the stored boolean gives ON_PATH for true and USER_SPECIFIED for false or an
      // unreadable value.
      if (map.containsKey(SHELL_EXECUTABLE_PATH_SOURCE_KEY)) {
        try {
          shellSource = ShellSource.valueOf((String)map.get(SHELL_EXECUTABLE_PATH_SOURCE_KEY));
        } catch (Exception e) {}
      } else {
        if (MongoTool.MONGO.isAvailable()) {
          shellSource = ShellSource.BUNDLED;
        } else {
          if (map.containsKey(USE_MEGA_SHELL_ON_PATH_KEY)) {
            try {
              shellSource = (((Boolean)map.get(USE_MEGA_SHELL_ON_PATH_KEY)).booleanValue() ?
                      ShellSource.ON_PATH :
                      ShellSource.USER_SPECIFIED);
            } catch (Exception e) {
              shellSource = ShellSource.USER_SPECIFIED;
            }
          }
        }
      }

      // load server status options
      if (map.containsKey(SHOW_DB_IN_COLLECTIONS_TAB_KEY)) {
        showDbInCollectionsTab = (Boolean)map.get(SHOW_DB_IN_COLLECTIONS_TAB_KEY);
      }

      try {
        // A missing period fails on unboxing before clear runs, so the chart set keeps its
        // contents. A missing chart set fails in addAll after clear, so the set ends empty.
        serverStatusPeriodMillis = (Integer)map.get(SERVER_STATUS_PERIOD_KEY);
        // there may already be charts loaded when reloading the app properties
        serverStatusSelectedCharts.clear();
        serverStatusSelectedCharts.addAll((Set<String>)map.get(SERVER_STATUS_SELECTED_CHARTS_KEY));
      } catch (Exception e) {
        // ignore exception
      }

      if (map.containsKey(HAS_IMPORTED_EXTERNAL_CONNECTIONS_KEY)) {
        hasImportedExternalConnections = (Boolean)map.get(HAS_IMPORTED_EXTERNAL_CONNECTIONS_KEY);
      }

    }

    if (propFileVersion >= 25) {
      if (map.containsKey(FIRST_INSTALLED_APP_VERSION_KEY)) {
        try {
          firstInstalledAppVersion = (String)map.get(FIRST_INSTALLED_APP_VERSION_KEY);
        } catch (Exception e) {}
      }
      if (map.containsKey(SEND_ANONYMOUS_TELEMETRY_KEY)) {
        try {
          sendAnonymousTelemetryData = (Boolean)map.get(SEND_ANONYMOUS_TELEMETRY_KEY);
        } catch (Exception e) {
          sendAnonymousTelemetryData = true;
        }
      }

      if (map.containsKey(THEME_COLOR_KEY)) {
        try {
          // The color is stored as an int packed by WidgetUtils.toInt in toMap. Any failure to
          // read or convert sets the theme to none instead of keeping the previous color.
          themeColor = Optional.of(WidgetUtils.toRgb((int)map.get(THEME_COLOR_KEY)));
        } catch (Exception e) {
          themeColor = Optional.empty();
        }
      }
    }

    // JavaFx fields
    if (propFileVersion >= 26) {

      // Left empty when the key is absent, so isJavaFxEnabled works out a platform default on
      // first use.
      if (map.containsKey(JAVAFX_ENABLED_KEY)) {
        javaFxEnabled = Optional.of(((Boolean)map.get(JAVAFX_ENABLED_KEY)));
      }

      if (map.containsKey(WELCOME_PAGE_ENABLED_KEY)) {
        welcomePageEnabled = (Boolean)map.get(WELCOME_PAGE_ENABLED_KEY);
      }

    }

    // Both maps are rebuilt on every load that gets this far. They are first seeded from the
    // single-tool mongo values worked out above; then the version 27 per-tool maps are merged over
    // them, so a mongo entry in those maps replaces the seeded one.
    toolExecutableSourceMap.clear();
    toolExecutablePathMap.clear();

    if (null != shellSource) {
      toolExecutableSourceMap.put(MONGO_TOOL_NAME, shellSource.getValue());
    }
    if (!Strings.isNullOrEmpty(megaShellExecutablePath)) {
      toolExecutablePathMap.put(MONGO_TOOL_NAME, megaShellExecutablePath);
    }

    // per-tool paths and sources, version 27 and greater
    if (propFileVersion >= 27) {
      if (map.containsKey(TOOL_EXECUTABLE_PATH_MAP_KEY)) {
        try {
          // putAll copies the raw entries without checking that keys and values are Strings;
          // getToolExecutablePath and getToolSource cast them to String when read.
          Map tempPathsMap = (Map)map.get(TOOL_EXECUTABLE_PATH_MAP_KEY);
          toolExecutablePathMap.putAll(tempPathsMap);
        } catch (Exception e) {
          Logger.warn(e, "failed to load tool executable paths");
        }

      }
      if (map.containsKey(TOOL_EXECUTABLE_SOURCE_MAP_KEY)) {
        try {
          Map tempPathsMap = (Map)map.get(TOOL_EXECUTABLE_SOURCE_MAP_KEY);
          toolExecutableSourceMap.putAll(tempPathsMap);
        } catch (Exception e) {
          Logger.warn(e, "failed to load tool executable source enums");
        }
      }
    }

    if (propFileVersion >= 28) {
      if (map.containsKey(DEFAULT_ID_TYPE_KEY)) {
        // fromValue receives the raw stored object; toMap writes defaultIdType.toString() under
        // this key.
        defaultIdType = UuidMode.fromValue(map.get(DEFAULT_ID_TYPE_KEY));
      }
    }

    // The only false return is the missing required key at the top.
    return true;
  }

  /**
   * Sets the flag so callers can tell, through isAnonymousIdGenerated, that the ID was created in
   * this run rather than read from the file.
   */
  private void generateAnonymousId() {
    anonymousId = UUID.randomUUID().toString();
    anonymousIdGenerated = true;
  }

  public boolean isAnonymousIdGenerated() {
    return anonymousIdGenerated;
  }

  /**
   * Builds the map that save writes, always tagged with CURRENT_FILE_VERSION, so the next load
   * takes every versioned branch. LinkedHashMap keeps this insertion order in the XML.
   */
  @SuppressWarnings("unchecked")
  private Map toMap() {
    Map map = new LinkedHashMap();
    map.put(PROPERTIES_FILE_VERSION_KEY, CURRENT_FILE_VERSION);
    map.put(CHECK_FOR_UPDATES_KEY, checkForUpdates);
    map.put(ACCEPTED_EULA_VERSIONS_KEY, acceptedEulaVersions);
    map.put(ENCODING_UUID_KEY, encodingUuid);
    // Creating an ID here means a save never writes a null or empty ID; it also sets
    // anonymousIdGenerated.
    if (Strings.isNullOrEmpty(anonymousId)) {
      generateAnonymousId();
    }
    map.put(ANONYMOUS_ID_KEY, anonymousId);
    map.put(INIT_NUM_DOCS_KEY, initNumDocsInDocsView);
    map.put(SHOW_PROJECTION_SORT_KEY, showProjectionSort);
    map.put(SHOW_TYPE_ICONS_TREE_VIEW_KEY, showTypeIconsTreeView);
    map.put(MEGA_SHELL_LOAD_RESOURCE_FILE_KEY, megaShellLoadResourceFile);
    map.put(MEGA_SHELL_ENTER_EXECUTES_KEY, megaShellEnterExecutes);
    // Enum-like values are written as strings (getKey, toString) because the reading XStream
    // allows only strings, integers, booleans, maps and sets.
    map.put(DEF_COLL_VIEW_KEY, defCollView.getKey());
    map.put(DATE_DISPLAY_TZ_KEY, dateDisplayTz);
    map.put(DATE_DISPLAY_FORMAT_KEY, dateDisplayFormat.toString());
    map.put(CHECK_FOR_UPDATES_COMMERCIAL_KEY, checkForUpdatesCommercial);
    map.put(STARTUP_WITH_CM_KEY, startupWithCm);
    map.put(KEYS_SORT_ORDER_KEY, keysSortOrder);
    map.put(JSON_VIEW_FORMAT_KEY, jsonViewFormat);
    map.put(AUTO_EXPAND_FIRST_DOC_KEY, autoExpandFirstDoc);
    map.put(SHOW_TYPE_ICONS_TABLE_VIEW_KEY, showTypeIconsTableView);
    map.put(ALLOW_MULTIPLE_COLLECTION_TABS_KEY, allowMultipleCollectionTabs);
    map.put(INTELLI_SHELL_RETAIN_RESULT_TABS_KEY, intelliShellSettings.getRetainResultTabs());
    map.put(INTELLI_SHELL_SHOW_RAW_OUTPUT_KEY, intelliShellSettings.getShowRawOutput());
    map.put(MAX_NUMBER_BACK_OPS_KEY, maxNumberBackOps);
    // Joined with OPS_SEPARATOR to match the split in loadFromMap.
    map.put(TASK_MONITOR_FILTER_OPS_KEY, String.join(OPS_SEPARATOR, taskMonitorFilterOps));
    map.put(TASK_MONITOR_AUTO_REFRESH_PERIOD_KEY, taskMonitorAutoRefreshPeriod);
    map.put(TASK_MONITOR_SLOW_DEFINITION_KEY, taskMonitorSlowDefinition);
    map.put(EDITOR_FONT_NAME_KEY, editorFontName);
    map.put(EDITOR_FONT_STYLE_KEY, editorFontStyle);
    map.put(EDITOR_FONT_HEIGHT_KEY, editorFontHeight);
    map.put(UNCHECKED_IMPORT_SOURCES_KEY, String.join(",", uncheckedImportSources));
    map.put(SERVER_STATUS_SELECTED_CHARTS_KEY, serverStatusSelectedCharts);
    map.put(SERVER_STATUS_PERIOD_KEY, serverStatusPeriodMillis);
    map.put(SHOW_DB_IN_COLLECTIONS_TAB_KEY, showDbInCollectionsTab);
    map.put(HAS_IMPORTED_EXTERNAL_CONNECTIONS_KEY, hasImportedExternalConnections);
    map.put(FIRST_INSTALLED_APP_VERSION_KEY, firstInstalledAppVersion);
    map.put(SEND_ANONYMOUS_TELEMETRY_KEY, sendAnonymousTelemetryData);
    // An empty theme writes no key at all, and on load an absent key leaves themeColor unchanged.
    themeColor.ifPresent(p -> map.put(THEME_COLOR_KEY, WidgetUtils.toInt(p)));
    // Calling isJavaFxEnabled rather than reading the field resolves the platform default, so the
    // saved file always holds an explicit value.
    map.put(JAVAFX_ENABLED_KEY, isJavaFxEnabled());
    map.put(WELCOME_PAGE_ENABLED_KEY, isWelcomePageEnabled());
    // The tool maps carry executable paths and sources; the single-tool path, on-path and source
    // keys that loadFromMap reads are not written.
    map.put(TOOL_EXECUTABLE_PATH_MAP_KEY, toolExecutablePathMap);
    map.put(TOOL_EXECUTABLE_SOURCE_MAP_KEY, toolExecutableSourceMap);
    map.put(DEFAULT_ID_TYPE_KEY, defaultIdType.toString());
    return map;
  }

  /**
   * Read in loadFromMap only; toMap does not write it.
   */
  private static final String VERSION_KEY = "VERSION";
  private boolean anonymousIdGenerated = false;
  private Class appClass;
  /**
   * Set by loadFromMap when it fills in data the file lacked; load checks it and saves.
   */
  private boolean needsSave = false;
  private static final String PROPERTIES_FILE_VERSION_KEY = "PropertiesFileVersion";
  /**
   * Written into every save; loadFromMap compares the stored number with the threshold of each
   * block.
   */
  private static final Integer CURRENT_FILE_VERSION = 28;
  private static final String ACCEPTED_EULA_VERSIONS_KEY = "acceptedEulaVersions";
  /**
   * Holds accepted EULA version strings and is the only key loadFromMap requires.
   */
  private Set acceptedEulaVersions = new HashSet<String>();
  private static final String CHECK_FOR_UPDATES_KEY = "checkForUpdates";
  private boolean checkForUpdates = true;
  private static final String ENCODING_UUID_KEY = "EncodingLUUID";
  /**
   * The string form of the UUID encoding; getEncodingUuid and setEncodingUuid convert to and from
   * UuidEncoding, with "RAWUUID" standing for RAW.
   */
  private String encodingUuid = "RAWUUID";
  private static final String ANONYMOUS_ID_KEY = "AnonymousID";
  private String anonymousId = null;

  private static final String INIT_NUM_DOCS_KEY = "initNumDocsInDocsView";
  private int initNumDocsInDocsView = 50;

  private static final String USE_MEGA_SHELL_ON_PATH_KEY = "useMegaShellExecutableOnPath";
  private static final String MEGA_SHELL_EXECUTABLE_PATH_KEY = "megaShellExecutablePath";
  private static final String MEGA_SHELL_LOAD_RESOURCE_FILE_KEY = "megaShellLoadResourceFile";
  private boolean megaShellLoadResourceFile = false;
  private static final String MEGA_SHELL_ENTER_EXECUTES_KEY = "megaShellEnterExecutes";
  private boolean megaShellEnterExecutes = true;
  private static final String DEF_COLL_VIEW_KEY = "defCollView";
  private ViewMode2 defCollView = ViewMode2.TREE_VIEW;

  private static final String DATE_DISPLAY_TZ_KEY = "dateDisplayTZ";
  private String dateDisplayTz = "UTC";
  private static final String DATE_DISPLAY_FORMAT_KEY = "dateDisplayFormat";
  private LocaleOption dateDisplayFormat = LocaleOption.ISO;

  private static final String CHECK_FOR_UPDATES_COMMERCIAL_KEY = "checkForUpdatesCommercial";
  private boolean checkForUpdatesCommercial = true;

  private static final String SHOW_PROJECTION_SORT_KEY = "showProjectionSort";
  private boolean showProjectionSort = true;
  private static final String SHOW_TYPE_ICONS_TREE_VIEW_KEY = "showTypeIconsTreeView";
  private boolean showTypeIconsTreeView = true;
  private static final String STARTUP_WITH_CM_KEY = "startupWithCM";
  private boolean startupWithCm = true;

  private static final String KEYS_SORT_ORDER_KEY = "keysSortOrder";
  private String keysSortOrder = "natural"; // "alpha"
  private static final String JSON_VIEW_FORMAT_KEY = "jsonViewFormat";
  private String jsonViewFormat = "shell"; // "mongoexport" or "simple"

  private static final String AUTO_EXPAND_FIRST_DOC_KEY = "autoExpandFirstDoc";
  private boolean autoExpandFirstDoc = false;

  private static final String SHOW_TYPE_ICONS_TABLE_VIEW_KEY = "showTypeIconsTableView";
  private boolean showTypeIconsTableView = true;
  private static final String ALLOW_MULTIPLE_COLLECTION_TABS_KEY = "allowMultipleCollectionTabs";
  private boolean allowMultipleCollectionTabs = true;
  private static final String INTELLI_SHELL_RETAIN_RESULT_TABS_KEY = "IntelliShellRetainPreviousResultTabs";
  private static final String INTELLI_SHELL_SHOW_RAW_OUTPUT_KEY = "IntelliShellShowRawShellOutput";
  private static final String MAX_NUMBER_BACK_OPS_KEY = "maxNumberBackOps";

  private int maxNumberBackOps = 5;

  private final IntelliShellSettings intelliShellSettings = new IntelliShellSettings();
  /**
   * These two are not part of the serialized map; load calls reload on each after reading the
   * properties file.
   */
  private final AskAgainSettings viewSettings = new AskAgainSettings();
  private final PreferenceSettings preferenceSettings = new PreferenceSettings();

  private static final String TASK_MONITOR_FILTER_OPS_KEY = "taskMonitorFilterOps";
  /**
   * Holds OperationType name strings, not the enum values, which is the same form the file stores.
   */
  private final Set taskMonitorFilterOps = new HashSet();
  private static final String OPS_SEPARATOR = ";";
  private static final String TASK_MONITOR_AUTO_REFRESH_PERIOD_KEY = "taskMonitorAutoRefreshPeriod";
  private int taskMonitorAutoRefreshPeriod = 8000;
  private static final String TASK_MONITOR_SLOW_DEFINITION_KEY = "taskMonitorSlowDefinition";
  private int taskMonitorSlowDefinition = 3;

  private static final String EDITOR_FONT_NAME_KEY = "editorFontName";
  private String editorFontName;
  private static final String EDITOR_FONT_STYLE_KEY = "editorFontStyle";
  private int editorFontStyle = -1;
  private static final String EDITOR_FONT_HEIGHT_KEY = "editorFontHeight";
  private int editorFontHeight = -1;
  private static final String UNCHECKED_IMPORT_SOURCES_KEY = "uncheckedImportSources";
  private Set uncheckedImportSources = new HashSet();

  private static final String MONGO_TOOL_NAME = "mongo";
  private static final String SHELL_EXECUTABLE_PATH_SOURCE_KEY = "shellExecutablePathSource";
  private static final String SERVER_STATUS_PERIOD_KEY = "serverStatusPeriodMillis";
  /**
   * Zero until a version 24 or later file or setServerStatus sets it.
   */
  private int serverStatusPeriodMillis;
  private static final String SERVER_STATUS_SELECTED_CHARTS_KEY = "serverStatusSelectedCharts";
  /**
   * The set is final and only its contents change, so a caller holding the set from
   * getServerStatusSelectedCharts sees later updates.
   */
  private final Set serverStatusSelectedCharts = new HashSet();
  private static final String SHOW_DB_IN_COLLECTIONS_TAB_KEY = "showDbInCollectionsTab";
  private boolean showDbInCollectionsTab;
  private static final String HAS_IMPORTED_EXTERNAL_CONNECTIONS_KEY = "hasImportedExternalConnections";
  private boolean hasImportedExternalConnections;

  private static final String FIRST_INSTALLED_APP_VERSION_KEY = "firstInstalledAppVersion";
  private String firstInstalledAppVersion;
  private static final String SEND_ANONYMOUS_TELEMETRY_KEY = "sendAnonymousTelemetryData";
  private boolean sendAnonymousTelemetryData = true;
  private static final String THEME_COLOR_KEY = "themeColor";
  private Optional<RGB> themeColor = Optional.empty();

  private static final String JAVAFX_ENABLED_KEY = "isJavaFxEnabled";
  /**
   * Empty means not yet decided; isJavaFxEnabled fills it on first use.
   */
  private Optional<Boolean> javaFxEnabled = Optional.empty();
  private static final String WELCOME_PAGE_ENABLED_KEY = "isWelcomePageEnabled";
  private boolean welcomePageEnabled = true;

  // new fields in version 27
  private static final String TOOL_EXECUTABLE_PATH_MAP_KEY = "toolExecutablePathMap";
  /**
   * Maps a tool name to its executable path string.
   */
  private Map toolExecutablePathMap = new HashMap();
  private static final String TOOL_EXECUTABLE_SOURCE_MAP_KEY = "toolExecutableSourceMap";
  /**
   * Maps a tool name to the string from ShellSource.getValue, which ShellSource.fromValue turns
   * back into a ShellSource.
   */
  private Map toolExecutableSourceMap = new HashMap();

  private static final String DEFAULT_ID_TYPE_KEY = "defaultIdType";
  private UuidMode defaultIdType = UuidMode.NONE;

  /**
   * Must run before load or save, because their error messages read appClass. For the class name
   * checked here on Windows or Mac, startupWithCm defaults to false, but a version 9 or later file
   * can still override it because load runs afterwards.
   */
  public boolean loadForClass(Class theClass) {
    appClass = theClass;
    if (appClass.getName().equals("t3.dataman.mongodb.app.AppRunner") &&
        (Platform.isWindows() || Platform.isMac())) {
      startupWithCm = false;
    }
    return load();
  }

  public boolean load() {
    // A null path means the file can be neither read nor written, so load returns false without
    // attempting a save.
    Path path = AppPaths.getAppFile("properties.dat");
    if (null == path) {
      Logger.error("Unable to load properties for '"+appClass.getCanonicalName()+"'. Failed to create path.");
      return false;
    }
    boolean result = false;
    // The archive must contain the entry named the same way save names it. A missing entry,
    // unreadable XML or a type outside the allow list all end in the catch with result still
    // false.
    try (ZipFile zipFile = new ZipFile(path.toFile())) {
      InputStream is = zipFile.getInputStream(zipFile.getEntry("3T."+AppPaths.getAppDirectoryName()+".properties"));
      // The Java 9 form of try-with-resources closes the entry stream before the enclosing zip
      // file.
      try (is) {
        Map map = (Map)createReadingXStream().fromXML(is);
        result = loadFromMap(map);
      }
    } catch (Exception e) {
      Logger.error(e, "Unable to load properties for '"+appClass.getCanonicalName()+"'.");
    } finally {
      // Runs whether or not loading threw. A failed or partial load writes the current in-memory
      // values, so a first start with no file creates one from the defaults. The save outcome
      // becomes the return value: no file plus a successful save returns true.
      if (false == result || true == needsSave) {
        Logger.debug("Saving properties");
        result = save();
      }
    }
    // Runs after the properties file is handled, whatever the result above.
    viewSettings.reload();
    preferenceSettings.reload();
    return result;
  }

  /**
   * Starts by denying every type, then allows null, primitives and the listed boxed types and
   * collections, which covers all the types toMap puts in the file. An XML node of any other type
   * makes fromXML throw.
   */
  private static XStream createReadingXStream() {
    XStream xstream = new XStream();
    xstream.addPermission(NoTypePermission.NONE);
    xstream.addPermission(NullPermission.NULL);
    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
    xstream.allowTypes(new Class[] {
        String.class, Integer.class, Boolean.class,
        HashMap.class, LinkedHashMap.class, HashSet.class, Map.class, Set.class });
    return xstream;
  }

  /**
   * Rewrites the whole archive with one entry, since Files.newOutputStream by default creates or
   * truncates the file. The true return is computed before the streams close, and an error while
   * closing still lands in the catch and returns false.
   */
  public boolean save() {
    Path path = AppPaths.getAppFile("properties.dat");
    if (null == path) {
      Logger.error("Unable to save properties for '"+appClass.getCanonicalName()+"'. Failed to create path.");
      return false;
    }

    try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
      ZipEntry zipEntry = new ZipEntry("3T."+AppPaths.getAppDirectoryName()+".properties");
      out.putNextEntry(zipEntry);

      Map map = toMap();
      // Writing uses a plain XStream; only reading restricts types.
      new XStream().toXML(map, out);
      return true;
    } catch (Exception e) {
      Logger.error(e, "Unable to save properties for '"+appClass.getCanonicalName()+"'.");
      return false;
    }
  }

  /**********************
   * import settings
   **************************/

  public void addUncheckedImportSource(String source) {
    // Sources are saved joined by commas and split on commas when read back.
    uncheckedImportSources.add(source);
  }

  public boolean isImportSourceChecked(String source) {
    // A source not in the set counts as checked, so every source starts checked.
    return !uncheckedImportSources.contains(source);
  }

  public void removeUncheckedImportSource(String source) {
    uncheckedImportSources.remove(source);
  }

  /**********************
   * Task monitor filters
   **************************/

  public int getTaskMonitorSlowDefinition() {
    return taskMonitorSlowDefinition;
  }

  public void setTaskMonitorSlowDefinition(int def) {
    taskMonitorSlowDefinition = def;
  }

  public int getTaskMonitorAutoRefreshPeriod() {
    return taskMonitorAutoRefreshPeriod;
  }

  public void setTaskMonitorAutoRefreshPeriod(int period) {
    taskMonitorAutoRefreshPeriod = period;
  }

  public boolean isTaskMonitorFilterOp(OperationType op) {
    // Matching is by the op's name string, the same form loadFromMap and toMap use.
    return taskMonitorFilterOps.contains(op.name);
  }

  public void addTaskMonitorFilterOp(OperationType op) {
    taskMonitorFilterOps.add(op.name);
  }

  public void removeTaskMonitorFilterOp(OperationType op) {
    taskMonitorFilterOps.remove(op.name);
  }

  public void toggleTaskMonitorFilterOp(OperationType op) {
    // Flips membership: a present name is removed and an absent one added.
    if (taskMonitorFilterOps.contains(op.name)) {
      taskMonitorFilterOps.remove(op.name);
    } else {
      taskMonitorFilterOps.add(op.name);
    }
  }

  /**********************
   * EULA
   ****************************/

  public boolean hasAcceptedEulaVersion(String version) {
    // Versions are compared as exact strings.
    return acceptedEulaVersions.contains(version);
  }

  public void addAcceptedEulaVersion(String version) {
    acceptedEulaVersions.add(version);
  }

  /**********************
   * check for updates
   **************************/

  public boolean isCheckForUpdates() {
    return checkForUpdates;
  }

  public void setCheckForUpdates(boolean checkForUpdates) {
    this.checkForUpdates = checkForUpdates;
  }

  /**********************
   * anonymous id
   **************************/

  public String getAnonymousId() {
    return anonymousId;
  }

  /**********************
   * uuid display
   ***************************/

  public UuidEncoding getEncodingUuid() {
    // Null and any unrecognized stored string both fall back to RAW.
    if (null == encodingUuid) {
      return UuidEncoding.RAW;
    }
    switch (encodingUuid) {
      case "CSUUID": return UuidEncoding.CSUUID;
      case "JUUID": return UuidEncoding.JUUID;
      case "PYUUID": return UuidEncoding.PYUUID;
      case "RAWUUID": return UuidEncoding.RAW;
      default: return UuidEncoding.RAW;
    }
  }

  public void setEncodingUuid(UuidEncoding uuidEncoding) {
    // The strings written here are the ones getEncodingUuid matches, so each encoding round-trips
    // through the file.
    switch (uuidEncoding) {
      case CSUUID: encodingUuid = "CSUUID"; break;
      case JUUID: encodingUuid = "JUUID"; break;
      case PYUUID: encodingUuid = "PYUUID"; break;
      case RAW: encodingUuid = "RAWUUID"; break;
    }
  }

  /*************************
   * server status
   *************************/

  public void setServerStatus(int millis, Set selectedCharts) {
    this.serverStatusPeriodMillis = millis;
    // Replaces the contents of the same set object, not the reference, so callers already holding
    // the set see the new charts.
    serverStatusSelectedCharts.clear();
    serverStatusSelectedCharts.addAll(selectedCharts);
  }

  public int getServerStatusPeriodMillis() {
    return serverStatusPeriodMillis;
  }

  public Set getServerStatusSelectedCharts() {
    // Returns the live set, not a copy.
    return serverStatusSelectedCharts;
  }

  public boolean isShowDbInCollectionsTab() {
    return showDbInCollectionsTab;
  }

  public void setShowDbInCollectionsTab(boolean show) {
    showDbInCollectionsTab = show;
  }

  public boolean hasImportedExternalConnections() {
    return hasImportedExternalConnections;
  }

  public void markHasImportedExternalConnections() {
    this.hasImportedExternalConnections = true;
  }

  /*******************************
   * theme
   *******************************/

  public void setThemeColor(RGB rgb) {
    // Null clears the theme, and toMap then leaves the key out of the file.
    themeColor = Optional.ofNullable(rgb);
  }

  public Optional<RGB> getThemeColor() {
    return themeColor;
  }

  /***********************************
   * preferences dialog
   *********************************/

  public ViewMode2 getDefCollView() {
    return defCollView;
  }

  public void setDefCollView(ViewMode2 viewMode) {
    defCollView = viewMode;
  }

  public int getInitNumDocsInDocsView() {
    return initNumDocsInDocsView;
  }

  public void setInitNumDocsInDocsView(int val) {
    initNumDocsInDocsView = val;
  }

  public String getMongoExecutablePath() {
    // Delegates to the per-tool map under MONGO_TOOL_NAME.
    return getToolExecutablePath(MONGO_TOOL_NAME);
  }

  public void setMongoExecutablePath(String executablePath) {
    setToolExecutablePath(MONGO_TOOL_NAME, executablePath);
  }

  public boolean isMegaShellLoadResourceFile() {
    return megaShellLoadResourceFile;
  }

  public void setMegaShellLoadResourceFile(boolean val) {
    megaShellLoadResourceFile = val;
  }

  public String getDateDisplayTz() {
    return dateDisplayTz;
  }

  public void setDateDisplayTz(String dateDisplayTz) {
    this.dateDisplayTz = dateDisplayTz;
  }

  public LocaleOption getDateDisplayFormat() {
    return dateDisplayFormat;
  }

  public void setDateDisplayFormat(LocaleOption dateDisplayFormat) {
    this.dateDisplayFormat = dateDisplayFormat;
  }

  public boolean isCheckForUpdatesCommercial() {
    return checkForUpdatesCommercial;
  }

  public void setCheckForUpdatesCommercial(boolean checkForUpdatesCommercial) {
    this.checkForUpdatesCommercial = checkForUpdatesCommercial;
  }

  public boolean isShowProjectionSort() {
    return showProjectionSort;
  }

  public void setShowProjectionSort(boolean val) {
    showProjectionSort = val;
  }

  public boolean isShowTypeIconsTreeView() {
    return showTypeIconsTreeView;
  }

  public void setShowTypeIconsTreeView(boolean val) {
    showTypeIconsTreeView = val;
  }

  public boolean isShowTypeIconsTableView() {
    return showTypeIconsTableView;
  }

  public void setShowTypeIconsTableView(boolean val) {
    showTypeIconsTableView = val;
  }

  public boolean isAllowMultipleCollectionTabs() {
    return allowMultipleCollectionTabs;
  }

  public void setAllowMultipleCollectionTabs(boolean val) {
    allowMultipleCollectionTabs = val;
  }

  public boolean isWelcomePageEnabled() {
    return welcomePageEnabled;
  }

  public void setWelcomePageEnabled(boolean welcomePageEnabled) {
    this.welcomePageEnabled = welcomePageEnabled;
  }

  public boolean isJavaFxEnabled() {
    if (!javaFxEnabled.isPresent()) {
      // Computed once: true on Windows or Mac, otherwise whatever UI.isJavaFxSupported reports.
      // The result is cached in the field and written by the next save.
      javaFxEnabled = Optional.of(SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_MAC || UI.isJavaFxSupported());
    }
    return javaFxEnabled.get();
  }

  public void setJavaFxEnabled(boolean javaFxEnabled) {
    this.javaFxEnabled = Optional.of(javaFxEnabled);
  }

  public boolean isStartupWithCm() {
    return startupWithCm;
  }

  public void setStartupWithCm(boolean val) {
    this.startupWithCm = val;
  }

  public boolean isKeysSortOrderAlpha() {
    // Any stored value other than "alpha" counts as natural order.
    return keysSortOrder.equals("alpha");
  }

  public void setKeysSortOrderAlpha(boolean alpha) {
    keysSortOrder = alpha ? "alpha" : "natural";
  }

  public ExportField getJsonViewStyle() {
    // "mongoexport" and "simple" map to their styles; "shell" and any other stored text give the
    // shell style.
    if (jsonViewFormat.equals("mongoexport")) {
      return ExportField.JSON_MONGOEXPORT;
    }
    if (jsonViewFormat.equals("simple")) {
      return ExportField.JSON_SIMPLE_MULTILINE;
    }
    return ExportField.JSON_MONGO_SHELL;
  }

  public void setJsonViewStyle(ExportField style) {
    // Inverse of getJsonViewStyle; every style other than the two named ones is stored as "shell".
    if (style == ExportField.JSON_MONGOEXPORT) {
      jsonViewFormat = "mongoexport";
    } else if (style == ExportField.JSON_SIMPLE_MULTILINE) {
      jsonViewFormat = "simple";
    } else {
      jsonViewFormat = "shell";
    }
  }

  public boolean isAutoExpandFirstDoc() {
    return autoExpandFirstDoc;
  }

  public void setAutoExpandFirstDoc(boolean val) {
    autoExpandFirstDoc = val;
  }

  public IntelliShellSettings getIntelliShellSettings() {
    return intelliShellSettings;
  }

  public AskAgainSettings getViewSettings() {
    return viewSettings;
  }

  public PreferenceSettings getPreferenceSettings() {
    return preferenceSettings;
  }

  public int getMaxNumberBackOps() {
    return maxNumberBackOps;
  }

  public void setMaxNumberBackOps(int maxNumberBackOps) {
    this.maxNumberBackOps = maxNumberBackOps;
  }

  public String getEditorFontName() {
    return editorFontName;
  }

  public void setEditorFontName(String editorFontName) {
    this.editorFontName = editorFontName;
  }

  public int getEditorFontStyle() {
    return editorFontStyle;
  }

  public void setEditorFontStyle(int editorFontStyle) {
    this.editorFontStyle = editorFontStyle;
  }

  public int getEditorFontHeight() {
    return editorFontHeight;
  }

  public void setEditorFontHeight(int editorFontHeight) {
    this.editorFontHeight = editorFontHeight;
  }

  public ShellSource getMongoSource() {
    return getToolSource(MONGO_TOOL_NAME);
  }

  public void setMongoSource(ShellSource source) {
    setToolSource(MONGO_TOOL_NAME, source);
  }

  public void setToolExecutablePath(String tool, String executablePath) {
    // Null or empty paths are ignored with a warning, so a stored path cannot be cleared through
    // this setter.
    if (!Strings.isNullOrEmpty(executablePath)) {
      toolExecutablePathMap.put(tool, executablePath);
    } else {
      Logger.warn("IGNORE Set path for {0} to null/empty", tool);
    }
  }

  public String getToolExecutablePath(String tool) {
    // Returns null when no path is stored for the tool.
    return (String)toolExecutablePathMap.get(tool);
  }

  public void setToolSource(String tool, ShellSource executableSource) {
    // A null source is ignored with a warning and leaves any stored value in place.
    if (executableSource != null) {
      toolExecutableSourceMap.put(tool, executableSource.getValue());
    } else {
      Logger.warn("IGNORE Set path source for {0} to null", tool);
    }
  }

  public ShellSource getToolSource(String tool) {
    ShellSource toolSource = ShellSource.fromValue((String)toolExecutableSourceMap.get(tool));
    // When fromValue yields null, the source is worked out instead: BUNDLED if MongoTool reports
    // the tool available, otherwise ON_PATH when no path is stored and USER_SPECIFIED when one is.
    // For example, no stored source plus a stored path gives USER_SPECIFIED. Nothing is written
    // back, so the result is worked out again on each call.
    if (toolSource == null) {
      // no source stored for this tool yet
      Logger.warn("Source not found for tool={0}", tool);
      if (MongoTool.isToolAvailable(tool)) {
        return ShellSource.BUNDLED;
      }

      return  Strings.nullToEmpty(getToolExecutablePath(tool)).isEmpty() ?
              ShellSource.ON_PATH : ShellSource.USER_SPECIFIED;
    } else {
      return toolSource;
    }
  }

  public String getFirstInstalledAppVersion() {
    return firstInstalledAppVersion;
  }

  public void setFirstInstalledAppVersion(String firstInstalledAppVersion) {
    this.firstInstalledAppVersion = firstInstalledAppVersion;
  }

  public boolean isSendAnonymousTelemetryData() {
    return sendAnonymousTelemetryData;
  }

  public void setSendAnonymousTelemetryData(boolean sendAnonymousTelemetryData) {
    this.sendAnonymousTelemetryData = sendAnonymousTelemetryData;
  }

  Set getAcceptedEulaVersions() {
    // Package-private; returns the live set, so changes through it reach the next save.
    return acceptedEulaVersions;
  }

  public UuidMode getDefaultIdType() {
    return defaultIdType;
  }

  public void setDefaultIdType(UuidMode type) {
    // toMap calls toString on this value, so it must not be null when a save runs.
    this.defaultIdType = type;
  }
}
