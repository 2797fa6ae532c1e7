/*
 * Reads and writes the saved connection list and the recent-connections list in the user's roaming
 * folder. The list is stored as XStream XML inside a single zip entry. loadConnections prefers the
 * v12 file, otherwise falls back to a legacy file and rewrites it as v12, so migration happens
 * once. updateConnections is a load-modify-save cycle over that file. Construction loads both
 * lists immediately, which may open dialogs on the given shell.
 */
package unnamed;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

public class ConnectionStore {

    private final XStream xstream = new XStream();
    private static final String CONNECTIONS_V13_FILE = "connections.v13.list";
    private static final String CONNECTIONS_V12_FILE = "connections.v12.list";
    private Shell shell;

    public ConnectionStore() {
        this(null);
    }

    public ConnectionStore(Shell shell) {
        this.shell = shell;

        XStream.setupDefaultSecurity(xstream);
        // Opens deserialization to ConnectionInfo's package and every subpackage, on top of the
        // types XStream's default security already permits.
        xstream.allowTypesByWildcard(new String[] {
                ConnectionInfo.class.getPackage().getName() + ".**"
        });

        xstream.autodetectAnnotations(true);

        xstream.aliasType("CI", ConnectionInfo.class);

        ConnectionInfo.registerConverters(xstream);
        ConnectionInfo.registerAliases(xstream);

        // Both results are dropped; the calls run for what loading does on the way, such as the
        // v13 warning and converting a legacy file.
        loadConnections();
        loadRecentConnections();
    }

    /**
     * Order matters: loadConnections scans from the last entry backward, so later entries take
     * precedence when several exist.
     */
    private static String[] legacyConnectionFiles() {
        return new String[] {
                System.getProperty("user.home") + File.separatorChar + ".3T" + File.separatorChar + "connections.list",
                System.getProperty("user.home") + File.separatorChar + ".3T" + File.separatorChar + "connections.v2.list",
                System.getProperty("user.home") + File.separatorChar + ".3T" + File.separatorChar + "connections.v3.list",
                System.getProperty("user.home") + File.separatorChar + ".3T" + File.separatorChar + "connections.v4.list",
                System.getProperty("user.home") + File.separatorChar + ".3T" + File.separatorChar + "connections.v5.list",
                AppPaths.getUserRoamingFile("connections.v6.list").toString(),
                AppPaths.getUserRoamingFile("connections.v7.list").toString(),
                AppPaths.getUserRoamingFile("connections.v8.list").toString(),
                AppPaths.getUserRoamingFile("connections.v9.list").toString(),
                AppPaths.getUserRoamingFile("connections.v10.list").toString(),
                AppPaths.getUserRoamingFile("connections.v11.list").toString()
        };
    }

    public List<ConnectionInfo> loadRecentConnections() {
        List recent = new ArrayList();
        // Loaded before the file check, so the connection list is read even when no recent file
        // exists.
        List connections = loadConnections();

        Path file = AppPaths.getUserRoamingFile("recent.connections");
        if (!Files.exists(file)) {
            return new ArrayList();
        }
        try (BufferedReader reader = new BufferedReader(new TextFileReader(file.toFile()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    // Each line must be a UUID string; a malformed line is logged and skipped, and
                    // an id with no matching connection is dropped silently, so the result keeps
                    // file order minus stale entries.
                    UUID connectionId = UUID.fromString(line);
                    ConnectionInfo connection = (ConnectionInfo) connections.stream()
                            .filter(c -> connectionId.equals(((ConnectionInfo) c).connectionId))
                            .findFirst().orElse(null);
                    if (null != connection) {
                        recent.add(connection);
                    }
                } catch (IllegalArgumentException e) {
                    Logger.error("Illegal UUID in recent connections: " + line);
                }
            }
        } catch (Exception e) {
            // Any other read failure is logged and whatever was collected so far is returned.
            Logger.error("Could not read recent connections:\n" + e.getMessage());
        }

        return recent;
    }

    public void saveRecentConnections(List connectionIds) {
        Path file = AppPaths.getUserRoamingFile("recent.connections");
        // PrintWriter(File) creates or truncates the file, so the whole list is rewritten; each
        // element must be a ConnectionInfo, and a cast or I/O failure is only logged, possibly
        // leaving a partial file.
        try (PrintWriter writer = new PrintWriter(file.toFile())) {
            for (Object o : connectionIds) {
                ConnectionInfo connection = (ConnectionInfo) o;
                writer.println(connection.connectionId);
            }
        } catch (Exception e) {
            Logger.error("Could not store recent connections:\n" + e.getMessage());
        }
    }

    public List loadConnections() {
        String[] legacyConnectionFiles = legacyConnectionFiles();

        // The v13 file is only detected, never read; its presence triggers this warning on each
        // call.
        if (Files.exists(AppPaths.getUserRoamingFile(CONNECTIONS_V13_FILE))) {
            MessageDialog.openWarning(this.shell, "Upgrading this application is encouraged", "The format of the connection settings shared with " +
                    "other tools from your Acme suite has changed. You may still use this application in the current version but you " +
                    "won't be able to see any changes made with tools you already upgraded.");
        }

        Path file = AppPaths.getUserRoamingFile(CONNECTIONS_V12_FILE);
        boolean newFormat = true;
        if (!Files.exists(file)) {
            newFormat = false;
            // If no legacy file exists, file is left at the first legacy path, which the next
            // check finds missing, so an empty list is returned.
            for (int i = legacyConnectionFiles.length - 1; i >= 0; i--) {
                file = Paths.get(legacyConnectionFiles[i]);
                if (Files.exists(file)) {
                    break;
                }
            }

            if (!Files.exists(file)) {
                return new ArrayList();
            }
        }

        ArrayList connections;

        try (ZipFile zfile = new ZipFile(file.toFile())) {
            // The map's "connections" value must be an ArrayList; any failure opening or parsing
            // the archive is logged and yields an empty list without migrating.
            try (InputStream is = zfile.getInputStream(zfile.getEntry("3t.connectionmanager.connections"))) {
                Map value = (Map) xstream.fromXML(is);
                connections = (ArrayList) value.get("connections");
                if (connections == null) {
                    MessageDialog.openError(shell, "Error", "Invalid connection list file");
                    return new ArrayList();
                }
            }
        } catch (Exception e) {
            Logger.error(e, "Could not read connection list from disk");
            return new ArrayList();
        }

        // Legacy data is rewritten to the v12 file, so the next load finds it and skips this
        // branch.
        if (!newFormat) {
            saveConnections(connections);
        }

        return connections;
    }

    public void updateConnections(Function<Map<UUID, ConnectionInfo>, ?> fun) {
        // LinkedHashMap keeps load order; a duplicate id keeps its first position but takes the
        // later object, e.g. [A(id1), B(id2), A2(id1)] becomes {id1: A2, id2: B}.
        LinkedHashMap connectionsMap = new LinkedHashMap();
        loadConnections().forEach(c -> {
            ConnectionInfo previous = (ConnectionInfo) connectionsMap.put(((ConnectionInfo) c).getId(), c);
        });

        // The function sees a read-only view and must return the Collection to save; whatever it
        // returns replaces the stored list.
        saveConnections((Collection) fun.apply(Collections.unmodifiableMap(connectionsMap)));
    }

    public void saveConnections(Collection connections) {
        String[] legacyConnectionFiles = legacyConnectionFiles();

        Map value = new LinkedHashMap();
        value.put("VERSION", "10");
        value.put("connections", new ArrayList(connections));

        Path file = AppPaths.getUserRoamingFile(CONNECTIONS_V12_FILE);

        // Display "Updating" messagebox if the old file exists but the new one doesn't
        if (!Files.exists(file)) {
            // Only one existing legacy file is needed; break keeps it to a single dialog.
            for (String legacy : legacyConnectionFiles) {
                if (Files.exists(Paths.get(legacy))) {
                    MessageDialog.openInformation(getShell(), "For Your Information: Connection Manager was updated", "Your old connection " +
                            "settings were converted to the new format.\n\nWe encourage you to upgrade all Acme tools you're using. The " +
                            "previous versions won't see any changes made with the newly updated tools.");
                    break;
                }
            }
        }

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(8192);
            // The archive is built in memory, and closing the ZipOutputStream finishes it, so
            // toByteArray below must run after this block; a serialization failure therefore never
            // touches the file on disk.
            try (ZipOutputStream zip = new ZipOutputStream(stream)) {
                zip.putNextEntry(new ZipEntry("3t.connectionmanager.connections"));
                xstream.toXML(value, zip);
            } catch (XStreamException | IOException e) {
                Logger.warn(e, "Internal error serializing connections");
                throw e;
            } catch (Exception e) {
                Logger.error(e, "Error serializing connections");
                throw e;
            }

            // Files.newOutputStream creates or truncates the target, so only a failure during this
            // write can leave a damaged file.
            try (BufferedOutputStream fos = new BufferedOutputStream(Files.newOutputStream(file))) {
                fos.write(stream.toByteArray());
            } catch (IOException e) {
                Logger.error(e, "Error saving connections to disk. Connections file may have been corrupted: " + file);
                throw e;
            }
        } catch (Exception e) {
            // Every failure, including those rethrown above, ends here as an error dialog with the
            // exception message; nothing reaches the caller.
            MessageDialog.openError(getShell(), "Error", "Couldn't store connection list\n\n" + e.getMessage());
        }
    }

    private Shell getShell() {
        return this.shell;
    }
}
