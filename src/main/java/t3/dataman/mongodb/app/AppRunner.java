/*
 * Starts the desktop application and runs it until the main window closes. It sets the SWT
 * application name for the platform and edition, creates the display, checks the user directory,
 * loads properties, starts tool-path lookup and requires a license. It then builds the main window
 * and service manager, queues a startup task and runs the SWT event loop. A throwable escaping the
 * loop is appended to a global exception log. Afterwards telemetry is sent, then services and
 * display are disposed in that order. The window, display and services are held in static fields
 * shared by the helpers.
 */
package t3.dataman.mongodb.app;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Date;
import java.util.stream.Stream;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import unnamed.AppPaths;
import unnamed.AppProperties;
import unnamed.EditionState;
import unnamed.FontManager;
import unnamed.JarUtils;
import unnamed.LicenseManager;
import unnamed.LicenseWizard;
import unnamed.LicenseWizardDialog;
import unnamed.MainWindow;
import unnamed.NamedDaemonThread;
import unnamed.Platform;
import unnamed.ServiceManager;
import unnamed.StartupTask;
import unnamed.Task;
import unnamed.Telemetry;
import unnamed.ToolPaths;

public class AppRunner {

    /**
     * Created in main after the main window exists; disposed after the event loop ends, before the
     * display.
     */
    private static ServiceManager docServices;

    /**
     * Null until main builds it after licensing; initAppSettings and the startup task's callback
     * read it, so they run only after that assignment.
     */
    private static MainWindow mainWindow;

    public static MainWindow getMainWindow() {
        return mainWindow;
    }

    /**
     * Set once in main before any window is created; getDisplay returns null before that point.
     */
    private static Display display;

    public static Display getDisplay() {
        return display;
    }

    static {
        // Prepare bouncy-castle provider for later usage.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static void main(String[] args) {

        // Disables SWT automatic DPI scaling; it is set before the Display below is created.
        System.setProperty("swt.autoScale", "false");

        AppPaths.configureLogging();
        AppPaths.loadExtraProperties();

        // The name must be set before the Display is constructed; Windows gets a dotted identifier
        // chosen by edition, other platforms a readable name.
        if (Platform.isWindows()) {
            if (EditionState.isEnterprise()) {
                Display.setAppName("ExampleCorp.MongoChef.Enterprise");
            } else if (EditionState.isPro()) {
                Display.setAppName("ExampleCorp.MongoChef.Pro");
            } else {
                Display.setAppName("ExampleCorp.MongoChef");
            }
        } else {
            Display.setAppName("ExampleCorp " + AppPaths.getName());
        }

        display = new Display();

        logDpi(display);

        // Make sure that the user folder exists
        if (null == AppPaths.getUserDirectory()) {
            // No shell exists yet, so the error dialog has a null parent, and the process then
            // exits with status 1.
            String message = "";

            {
                // The message names the most specific cause it can: a missing home property,
                // otherwise the expected folder under the home directory.
                if (System.getProperty("user.home") == null) {
                    message = "MongoChef cannot determine the user's home directory.\n\n";
                } else {
                    Path filePath = Paths.get(System.getProperty("user.home"), ".ExampleCorp");
                    if (filePath != null) {
                        message = AppPaths.getName() + " cannot access directory '"
                                + filePath.toAbsolutePath() + "'\n\n";
                    } else {
                        message = AppPaths.getName() + " cannot access your home directory.\n\n";
                    }
                }

                MessageDialog.openError(null, "ExampleCorp MongoChef - Failure", message
                        + AppPaths.getName() + " needs read/write access to this directory to "
                        + "store its user settings.");
                System.exit(1);
            }
        }

        {
            // Properties load before initToolPaths, which only fills tool entries that are still
            // empty.
            AppProperties.INSTANCE.loadForClass(AppRunner.class);

            initToolPaths();

            FontManager.init();

            // Setup the license
            LicenseWizard wizard = new LicenseWizard();
            // If the wizard cannot finish with the current license, it is shown modally, then the
            // license is read again and the process exits unless it is active.
            if (!wizard.canFinish()) {
                new LicenseWizardDialog(wizard).open();

                {
                    LicenseManager manager = new LicenseManager();

                    if (!manager.getActiveLicense().isActive()) {
                        System.exit(-1);
                    }
                }
            }

            mainWindow = new MainWindow(display);

            // Must follow window creation because it reads the app version from the window.
            initAppSettings();

            docServices = new ServiceManager();
            docServices.setMainWindow(mainWindow);
            docServices.start();

            // The startup task receives the started services and refreshes the main shell when
            // done.
            Task task = new StartupTask(docServices.getServices());
            task.setOnDone(() -> mainWindow.refreshShell(mainWindow.getShell()));
            mainWindow.addTask(task);

            Logger.info("DPI resolution:  " + Display.getDefault().getDPI().y);

            mainWindow.open();

            try {
                // Dispatches events until the main shell is disposed, sleeping whenever the queue
                // is empty.
                while (!mainWindow.getShell().isDisposed()) {
                    if (!display.readAndDispatch()) {
                        // If no more entries in event queue
                        display.sleep();
                    }
                }
            } catch (Throwable t) {
                // Write any uncaught exception to the global exception log
                Path eLogFile = AppPaths.getUserFile("global_exception.log");
                // Without a log path the process exits at once, skipping telemetry and disposal
                // below.
                if (eLogFile == null) {
                    System.err.println("Couldn't create shared path");
                    System.exit(0);
                }
                String version = "";
                try {
                    version = JarUtils.readBuildInfo(mainWindow.getClass()).getLongVersionNumber();
                } catch (Exception e) {
                    version = "UNKNOWN VERSION";
                }
                // Opened in append mode, so each failure adds a block of version, timestamp,
                // message and stack frames after earlier entries.
                try (PrintWriter exportWriter = new PrintWriter(new BufferedWriter(
                        new FileWriter(eLogFile.toFile(), true)))) {
                    exportWriter.println("MongoChef version: " + version);
                    exportWriter.println(new Date().toString());
                    exportWriter.println(t.getMessage());
                    for (StackTraceElement ste : t.getStackTrace()) {
                        exportWriter.println(ste.toString());
                    }
                } catch (Throwable lt) {
                    System.err.println("Failed to write to global exception log");
                }
                // Guarded separately so a failing logger cannot escape the handler.
                try {
                    Logger.debug(t, "Global exception occurred.");
                } catch (Throwable lt) {
                    System.err.println("Unable to log (debug) global exception.");
                }
            }

            // Reached whether the loop ended normally or through a caught throwable.
            Telemetry.INSTANCE.send();

            docServices.dispose();

            display.dispose();
        }
    }

    private static void initAppSettings() {
        Telemetry.INSTANCE.setAppVersion(mainWindow.getAppVersion());
        Telemetry.INSTANCE.setLicenseType(new LicenseManager().getActiveLicense().getType());

        // Records the first installed version once: if the stored value is null or empty it
        // becomes name and version joined by '$', e.g. N$5.2 for name N and version 5.2, and is
        // saved at once.
        if (com.google.common.base.Strings.nullToEmpty(
                AppProperties.INSTANCE.getFirstInstalledAppVersion()).isEmpty()) {
            AppProperties.INSTANCE.setFirstInstalledAppVersion(
                    AppPaths.getName() + "$" + mainWindow.getAppVersion());
            AppProperties.INSTANCE.save();
        }
    }

    private static void initToolPaths() {
        // Runs on a daemon thread that main never joins, so startup does not wait for the lookups
        // and the thread cannot keep the JVM alive.
        NamedDaemonThread t1 = new NamedDaemonThread(() -> {
            Stream.of("mongo", "mongodump", "mongorestore")
                    .forEach(tool -> {
                        // Only tools without a stored path are looked up, so paths already in the
                        // properties are kept.
                        if (com.google.common.base.Strings.isNullOrEmpty(
                                AppProperties.INSTANCE.getToolExecutablePath(tool))) {
                            AppProperties.INSTANCE.setToolExecutablePath(tool, ToolPaths.get(tool));
                        }
                    });
        }, "Runner::initToolExecutablePaths");
        t1.start();
    }

    private static void logDpi(final Display display) {
        if (display == null) {
            return;
        }

        Point p = display.getDPI();

        // Logs both axes at debug level; main later logs only the vertical value at info level.
        Logger.debug(String.format("DPI: %d %d", p.x, p.y));
    }
}
