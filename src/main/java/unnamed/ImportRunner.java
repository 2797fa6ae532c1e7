/*
 * Turns the import wizard's task into a list of importer steps and runs them on a new thread,
 * under a monitor job from ExportJobManager. start reads the clipboard on the UI thread; the
 * thread then calls run. run builds one Runnable per source and runs them in order, stopping at
 * the first error. A shared listener adds each step's document count into a one-element array and
 * records any error message. The job is always released, and the callback then gets the total
 * count and the error, or null.
 */
package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Runs what the import wizard yields, in the background: JSON files and clipboard text, a CSV
 * file, mongorestore runs for a dump folder or archive, or the copy of another collection. The
 * callback gets the documents imported and the error message (null when all went well).
 */
public final class ImportRunner {

    private ImportRunner() {
    }

    public static void start(ImportTask task, ImportWizard wizard, DatabaseConnection connection, ExportJobManager jobs,
            BiConsumer<Long, String> done) {
        // The clipboard is read here, on the UI thread.
        String clipboard = task instanceof JsonFilesUnit && ((JsonFilesUnit) task).getJsonFiles().stream()
                .anyMatch(e -> ((ImportEntry) e).isClipboard()) ? clipboardText() : "";
        // The import itself runs off the UI thread; done is called at the end of this runnable,
        // after the job is released, whatever happened.
        new NamedThread(() -> {
            ExportJobHandle job = jobs.createMonitor(null, null, null, "Import", 131072, "Target: " + connection.getConnectionName());
            // A one-element array, so listeners and restore steps can add to the count from inner
            // classes and lambdas.
            long[] count = { 0 };
            String error = null;
            try {
                // Only a MongoRestore held by the wizard is passed on; for restore tasks, run
                // otherwise falls back to the bundled tool.
                error = run(task, connection, clipboard, wizard.serverCapabilities instanceof MongoRestore
                        ? (MongoRestore) wizard.serverCapabilities : null, job, count);
                if (error == null) {
                    // The job is marked finished only when no error came back.
                    job.finish((int) count[0]);
                }
            } catch (Exception e) {
                Logger.warn(e, "Import failed");
                // An exception becomes the error message, and documents counted before it are
                // still reported.
                error = e.getMessage();
            } finally {
                jobs.release(job);
            }
            done.accept(count[0], error);
        }, "Import").start();
    }

    /**
     * Runs the task on this thread (mongorestore runs with the given tool, else the configured
     * one); returns null, or the first error (the import stops there).
     */
    static String run(ImportTask task, DatabaseConnection connection, String clipboard, MongoRestore tool, ExportJobHandle job,
            long[] count) {
        // All steps are built before any runs, so a task of an unexpected type returns before
        // anything is imported.
        List<Runnable> steps = new ArrayList<>();
        // Shared by all listeners; the loop below checks it after each step.
        String[] error = { null };
        // Every outcome adds the status count, so documents written by a failed or cancelled step
        // still count.
        ImportListener listener = new ImportListener() {
            @Override
            public void onProgress(long done, long total) {
                if (job != null) {
                    job.updateProgress(done, total);
                }
            }

            @Override
            public void onImportFinished(ImportStatus status) {
                count[0] += status.getCount();
            }

            @Override
            public void onImportFailed(ImportStatus status, String message, boolean cancelled) {
                count[0] += status.getCount();
                error[0] = message;
            }

            @Override
            public void onImportCancelled(ImportStatus status) {
                count[0] += status.getCount();
                error[0] = "The import was cancelled.";
            }
        };
        if (task instanceof JsonFilesUnit) {
            for (Object o : ((JsonFilesUnit) task).getJsonFiles()) {
                ImportEntry entry = (ImportEntry) o;
                // Names the source in error messages: the file path, or the word clipboard.
                String name = entry.isClipboard() ? "clipboard" : String.valueOf(entry.getPath());
                ImportListener named = prefixed(listener, error, name);
                // Validation needs a file, so clipboard entries are never validated. The check is
                // its own step before the import. Its listener counts nothing and reports no
                // progress; only a failure matters, which sets error so the loop stops before the
                // import step.
                if (entry.isValidate() && !entry.isClipboard()) {
                    FileJsonImporter check = new FileJsonImporter(((FileBsonSource) entry.getPath()).getPath(), entry.getPolicy(),
                            connection, entry.getDatabaseName(), entry.getCollectionName(), prefixed(new ImportListener() {
                                public void onImportFinished(ImportStatus status) {
                                }

                                public void onImportFailed(ImportStatus status, String message, boolean cancelled) {
                                    error[0] = message;
                                }

                                public void onImportCancelled(ImportStatus status) {
                                }
                            }, error, name));
                    check.setValidateOnly(true);
                    steps.add(check);
                }
                // Clipboard entries import the text read in start; the others read their file.
                steps.add(entry.isClipboard()
                        ? new StringImporter(clipboard, entry.getPolicy(), connection, entry.getDatabaseName(), entry.getCollectionName(), named)
                        : new FileJsonImporter(((FileBsonSource) entry.getPath()).getPath(), entry.getPolicy(), connection,
                                entry.getDatabaseName(), entry.getCollectionName(), named));
            }
        } else if (task instanceof CsvUnit) {
            CsvUnit csv = (CsvUnit) task;
            ImportEntry entry = csv.getCsvFile();
            // The CSV entry's source must be a FileBsonSource, or this cast throws.
            Path file = ((FileBsonSource) entry.getPath()).getPath();
            CancellableDocumentImporter importer = new CancellableDocumentImporter(file.toString(), csv, connection,
                    entry.getDatabaseName(), entry.getCollectionName(), entry.getPolicy());
            importer.setListener(prefixed(listener, error, file.toString()));
            steps.add(importer);
        } else if (task instanceof CollectionCopyUnit) {
            CollectionCopyUnit copy = (CollectionCopyUnit) task;
            CollectionTarget source = copy.getSource();
            // A collection copy uses the plain listener, so its errors carry no source name.
            steps.add(new CollectionDocumentImporter(connection, copy.getDatabase(), copy.getCollectionName(), source.getConnection(),
                    source.getDatabase(), source.getCollection(), "", copy.getPolicy(), listener, null));
        } else if (task instanceof WorkUnitList) {
            MongoRestore restore = tool != null ? tool : MongoRestore.bundled();
            for (WorkUnit unit : (WorkUnitList) task) {
                // One step per work unit. Each restore adds its own count, and a failure stops the
                // units after it.
                steps.add(() -> {
                    String failure = restore(restore, connection, unit, job, count);
                    if (failure != null) {
                        error[0] = failure;
                    }
                });
            }
        } else {
            return "Unexpected import: " + task;
        }
        // Steps run in order on this thread; the first one that leaves an error ends the import
        // and its message is returned.
        for (Runnable step : steps) {
            step.run();
            if (error[0] != null) {
                return error[0];
            }
        }
        return null;
    }

    /**
     * A listener that names the source in its errors.
     */
    private static ImportListener prefixed(ImportListener listener, String[] error, String source) {
        // Only failure messages change: a failure in a.json arrives as "Could not import a.json:"
        // and a line break before the importer's own message. The other calls pass straight
        // through.
        return new ImportListener() {
            @Override
            public void onProgress(long done, long total) {
                listener.onProgress(done, total);
            }

            @Override
            public void onImportFinished(ImportStatus status) {
                listener.onImportFinished(status);
            }

            @Override
            public void onImportFailed(ImportStatus status, String message, boolean cancelled) {
                listener.onImportFailed(status, "Could not import " + source + ":\n" + message, cancelled);
            }

            @Override
            public void onImportCancelled(ImportStatus status) {
                listener.onImportCancelled(status);
            }
        };
    }

    /**
     * One mongorestore run; adds the documents restored, returns its error or null.
     */
    static String restore(MongoRestore tool, DatabaseConnection connection, WorkUnit unit, ExportJobHandle job, long[] count) {
        // ToolOutput collects the document count and any error from mongorestore's output lines,
        // as MongoDump.parseOutputLine reads them.
        ExportRunner.ToolOutput output = new ExportRunner.ToolOutput("mongorestore", job, true);
        int exit = tool.restore(connection.getConnectionInfo(), unit).waitFor(line -> MongoDump.parseOutputLine(line, output));
        // Restored documents are counted even when the run fails.
        count[0] += output.count;
        if (output.error != null || exit != 0) {
            // A parsed error message wins over the exit code; with no parsed error and exit 1 the
            // result is "mongorestore failed: exit code 1".
            return "mongorestore failed: " + (output.error != null ? output.error : "exit code " + exit);
        }
        return null;
    }

    static String clipboardText() {
        // Display.getCurrent is set only on the UI thread, which is why start reads the clipboard
        // before starting the import thread.
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        try {
            Object text = clipboard.getContents(TextTransfer.getInstance());
            // No text on the clipboard gives an empty string.
            return text == null ? "" : (String) text;
        } finally {
            // The Clipboard is disposed whether or not reading succeeds.
            clipboard.dispose();
        }
    }
}
