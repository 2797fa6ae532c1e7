/*
 * Resolves per-user directories and files under a fixed hidden folder in the home directory,
 * creating each directory on demand through AppContext's file operations, and builds on them to
 * set up logging, load extra system properties and gate startup on EULA acceptance. Creation
 * failures are logged and turned into null, and the file helpers pass that null on instead of
 * throwing. The current edition from EditionState picks the app subfolder and the display name,
 * while the shared user folder and its roaming subfolder do not depend on the edition.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.labelers.CountLabeler;
import org.pmw.tinylog.policies.SizePolicy;
import org.pmw.tinylog.writers.ConsoleWriter;
import org.pmw.tinylog.writers.RollingFileWriter;

public class AppPaths {

    /**
     * Gets the base directory of this edition for the current user.
     * <p>
     * @return Null if the base directory could not be resolved or created.
     */
    public static Path getAppDirectory() {
        return getAppDirectory(EditionState.getEdition());
    }

    /**
     * Gets the app base directory for the current user; the edition is named in log messages.
     * <p>
     * @return Null if the base directory could not be resolved or created.
     */
    public static Path getAppDirectory(Edition edition) {
        String folderName = getAppDirectoryName();
        if (folderName == null) {
            Logger.error("No app directory configured for '" + edition + "'.");
            return null;
        }
        // The path is the home directory, then the fixed hidden folder, then the edition folder
        // name; ensureDirectory creates it if needed and its returned path becomes the result,
        // while an IOException yields null.
        Path path = java.nio.file.Paths.get(AppContext.getUserEnvironment().getHomeDirectory().getPath(), ".3T", folderName);
        try {
            return AppContext.getFileOperations().ensureDirectory(path);
        } catch (IOException e) {
            Logger.error(e, "Unable to create app directory for '" + edition + "'.");
            return null;
        }
    }

    /**
     * Joins fileName onto the app directory without checking that the file exists; returns null
     * only when the directory could not be resolved or created.
     */
    public static Path getAppFile(Edition edition, String fileName) {
        Path directory = getAppDirectory(edition);
        if (directory == null) {
            return null;
        }
        return Paths.get(directory.toString(), fileName);
    }

    public static Path getAppFile(String fileName) {
        Path directory = getAppDirectory(EditionState.getEdition());
        if (directory == null) {
            return null;
        }
        return Paths.get(directory.toString(), fileName);
    }

    /**
     * Unlike getUserRoamingDirectory, this roaming folder sits inside the edition's app directory;
     * it is created first, and a failure returns null rather than a path into a missing folder.
     */
    public static Path getAppRoamingFile(Edition edition, String fileName) {
        Path appDir = getAppDirectory(edition);
        if (appDir == null) {
            return null;
        }
        Path roamingDir = Paths.get(appDir.toString(), "roaming");
        try {
            AppContext.getFileOperations().ensureDirectory(roamingDir);
        } catch (IOException e) {
            Logger.error(e, "Failed to create a dir: {0}", roamingDir);
            return null;
        }
        return Paths.get(roamingDir.toString(), fileName);
    }

    /**
     * The parent of every edition folder, shared across editions; created on demand, and null if
     * that fails.
     */
    public static Path getUserDirectory() {
        Path userDirectory = Paths.get(AppContext.getUserEnvironment().getHomeDirectory().getAbsolutePath(), ".3T");
        try {
            return AppContext.getFileOperations().ensureDirectory(userDirectory);
        } catch (IOException e) {
            Logger.error(e, "Failed to create a dir: {0}", userDirectory);
            return null;
        }
    }

    public static Path getUserFile(String fileName) {
        Path directory = getUserDirectory();
        if (directory == null) {
            return null;
        }
        return Paths.get(directory.toString(), fileName);
    }

    public static Path getUserRoamingDirectory() {
        Path userRoamingDirectory = Paths.get(AppContext.getUserEnvironment().getHomeDirectory().getAbsolutePath(), ".3T", "roaming");
        try {
            return AppContext.getFileOperations().ensureDirectory(userRoamingDirectory);
        } catch (IOException e) {
            Logger.error(e, "Failed to create a dir: {0}", userRoamingDirectory);
            return null;
        }
    }

    public static Path getUserRoamingFile(String filename) {
        Path rootDir = getUserRoamingDirectory();
        if (rootDir == null) {
            return null;
        }
        return Paths.get(rootDir.toString(), filename);
    }

    /**
     * Logs to log.txt in the app directory through a rolling writer that keeps 10 backups and
     * rolls over at 4 * 1024 * 1024 = 4,194,304 bytes. When the checked system property is
     * present, whatever its value, a console writer is added and the level drops to DEBUG;
     * otherwise only WARNING and above are written. If the log path cannot be resolved, the logger
     * configuration is left unchanged and only an error is logged.
     */
    public static void configureLogging() {
        Path logPath = getAppFile(EditionState.getEdition(), "log.txt");
        if (logPath == null) {
            Logger.error("Unable to configure logging for '" + EditionState.getEdition() + "'.");
        } else if (System.getProperties().containsKey("3t.logToConsole")) {
            Configurator bundle = Configurator.defaultConfig().writer(new RollingFileWriter(logPath.toString(), 10, new CountLabeler(), new SizePolicy(4 * 1024 * 1024)));
            bundle.addWriter(new ConsoleWriter()).level(Level.DEBUG).activate();
        } else {
            Configurator bundle = Configurator.defaultConfig().writer(new RollingFileWriter(logPath.toString(), 10, new CountLabeler(), new SizePolicy(4 * 1024 * 1024)));
            bundle.level(Level.WARNING).activate();
        }
    }

    /**
     * On Windows nothing is checked. Elsewhere the dialog is shown unless the EULA for this jar's
     * long version number was accepted; if the build info cannot be read, the dummy-metadata
     * property swaps in a fixed version, otherwise show stays true. Declining the dialog ends the
     * JVM with exit status 1.
     */
    public static void ensureLatestVersion(Class type, Shell shell) {
        if (Platform.isWindows()) {
            return;
        }
        // Loads the stored properties first so hasAcceptedEulaVersion sees previously saved
        // acceptances.
        AppProperties.INSTANCE.load();
        boolean show = true;
        try {
            BuildInfo buildInfo = JarUtils.readBuildInfo(type);
            show = !AppProperties.INSTANCE.hasAcceptedEulaVersion(buildInfo.getLongVersionNumber());
        } catch (IOException e) {
            if (System.getProperties().containsKey("3t.useDummyMetadata")) {
                show = !AppProperties.INSTANCE.hasAcceptedEulaVersion("1.0.0.0");
            } else {
                Logger.error(e, "Unable to read manifest metadata for '" + type.getCanonicalName() + "'.");
            }
        }
        if (!show) {
            return;
        }
        EulaDialog eulaDialog = new EulaDialog(type, shell);
        eulaDialog.create();
        if (eulaDialog.open() != Window.OK) {
            // Exit when the dialog was not confirmed.
            System.exit(1);
        }
    }

    /**
     * Maps each known edition to its display name and anything else to a placeholder; a null
     * edition makes the switch throw NullPointerException.
     */
    public static String getEditionName(Edition edition) {
        switch (edition) {
            case ENTERPRISE:
                return "MongoChef Enterprise";
            case PRO:
                return "MongoChef Pro";
            case CORE:
                return "MongoChef Core";
        }
        return "[Unknown]";
    }

    public static String getName() {
        return getEditionName(EditionState.getEdition());
    }

    /**
     * Enterprise is checked before pro, and every other edition falls through to the default
     * folder name.
     */
    public static String getAppDirectoryName() {
        if (EditionState.isEnterprise()) {
            return "mongochef-enterprise";
        } else if (EditionState.isPro()) {
            return "mongochef-pro";
        } else {
            return "data-man-mongodb";
        }
    }

    /**
     * Reads extra.properties from the shared user folder, then from the app folder, copying every
     * entry into the system properties, so a key set in both ends with the app folder's value.
     * Missing files are skipped, and a read failure is logged for that file without stopping the
     * other one.
     */
    public static void loadExtraProperties() {
        File[] files = {
            new File(getUserDirectory().toFile(), "extra.properties"),
            new File(getAppDirectory().toFile(), "extra.properties")
        };
        for (File file : files) {
            if (!file.exists()) {
                continue;
            }
            try {
                Properties properties = new Properties();
                try (InputStream fileStream = new FileInputStream(file)) {
                    properties.load(fileStream);
                }
                properties.forEach((k, v) -> {
                    System.setProperty((String) k, (String) v);
                    Logger.info("Applying extra property '" + k + "' from file '" + file + "' with value '" + v + "'.");
                });
            } catch (IOException e) {
                Logger.error(e, "Unable to read extra properties from '" + file + "'.");
            }
        }
    }
}
