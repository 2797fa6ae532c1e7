/*
 * Lists a GridFS bucket's files in a table and opens a selected file with the desktop's program
 * for it. refresh() reads the files on a background task and passes them to show() on the UI
 * thread. show() fills the files list and the table rows in the same order. openSelected relies on
 * that order: it maps the table's selection index into files and hands that file to download. The
 * static open method puts a new view into a closable tab of the main window.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;

/**
 * The GridFS view of a bucket: its files with their size, upload date and content type. Open
 * saves the selected file to a temporary folder and hands it to the program the desktop uses for
 * its type.
 */
public class GridFsTab extends Composite {

	private final MainWindow mainWindow;

	private final DatabaseConnection connection;

	private final String database;

	private final String bucket;

	private final Table table;

	private final Label status;

	/**
	 * Runs parallel to the table: row i shows files.get(i). Only show() replaces it.
	 */
	private final List<GridFSFile> files = new ArrayList<>();

	public GridFsTab(Composite parent, MainWindow mainWindow, DatabaseConnection connection, String database, String bucket) {
		super(parent, SWT.NONE);
		this.mainWindow = mainWindow;
		this.connection = connection;
		this.database = database;
		this.bucket = bucket;
		// Three columns: the two buttons and the status label on the first row, then the table
		// spanning all three.
		setLayout(new GridLayout(3, false));

		Button refresh = new Button(this, SWT.PUSH);
		refresh.setText("&Refresh");
		refresh.addListener(SWT.Selection, e -> refresh());
		Button open = new Button(this, SWT.PUSH);
		open.setText("&Open File");
		open.addListener(SWT.Selection, e -> openSelected());
		status = new Label(this, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		for (String column : new String[] { "Filename", "Size", "Upload Date", "Content Type", "_id" }) {
			TableColumn tableColumn = new TableColumn(table, SWT.NONE);
			tableColumn.setText(column);
			// Widths are in unscaled pixels and are scaled for the screen: 220 for the file name,
			// 140 for the others.
			tableColumn.setWidth(DpiUtils.scaleX(column.equals("Filename") ? 220 : 140));
		}
		// A double-click or Enter on a row opens the file, like the button.
		table.addListener(SWT.DefaultSelection, e -> openSelected());
		refresh();
	}

	/** Opens the bucket's view in a new tab of the main window. */
	static GridFsTab open(MainWindow mainWindow, DatabaseConnection connection, String database, String bucket) {
		ClosableTabItem tab = mainWindow.screenTabs.addTab(mainWindow.screenTabs.getActiveFolder(), SWT.CLOSE);
		GridFsTab view = new GridFsTab(tab.getParent(), mainWindow, connection, database, bucket);
		tab.setText(database + "." + bucket + " (GridFS)");
		tab.setControl(view);
		mainWindow.screenTabs.selectTab(tab);
		return view;
	}

	private GridFSBucket getBucket() {
		// A new bucket handle is made for each use, from the connection's client and the tab's
		// database and bucket names.
		return GridFSBuckets.create(connection.getClient().getDatabase(database), bucket);
	}

	/** Reads the file list again, in the background. */
	public void refresh() {
		status.setText("Reading files...");
		// The find runs off the UI thread. Both its result and any error reach the widgets only
		// through asyncExec on the display thread.
		BackgroundTaskRunner.runAsync(() -> {
			List<GridFSFile> result = new ArrayList<>();
			getBucket().find().into(result);
			getDisplay().asyncExec(() -> show(result));
		}, (java.util.function.Consumer<String>) error -> getDisplay().asyncExec(() -> {
			if (!isDisposed()) {
				status.setText("");
				Dialogs.openError(getShell(), "GridFS", error);
			}
		}));
	}

	private void show(List<GridFSFile> result) {
		// The tab may have been closed while the read ran.
		if (isDisposed()) {
			return;
		}
		files.clear();
		files.addAll(result);
		table.removeAll();
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		for (GridFSFile file : files) {
			TableItem item = new TableItem(table, SWT.NONE);
			// The content type is read from the file's metadata. Files without metadata or without
			// that key show an empty cell.
			String contentType = file.getMetadata() != null ? file.getMetadata().getString("contentType") : null;
			item.setText(new String[] { file.getFilename(), String.valueOf(file.getLength()),
					file.getUploadDate() == null ? "" : format.format(file.getUploadDate()),
					contentType == null ? "" : contentType, file.getId().isObjectId()
							? file.getId().asObjectId().getValue().toHexString() : String.valueOf(file.getId()) });
		}
		// For example, 1 gives "1 file" and 0 gives "0 files".
		status.setText(files.size() + (files.size() == 1 ? " file" : " files"));
	}

	public List<GridFSFile> getFiles() {
		return files;
	}

	/** Saves the selected file to a temporary folder and opens it. */
	void openSelected() {
		int index = table.getSelectionIndex();
		if (index < 0) {
			return;
		}
		GridFSFile file = files.get(index);
		try {
			// Each open uses a new temporary directory, so two files with the same name never
			// overwrite each other.
			File saved = download(file, Files.createTempDirectory("gridfs").toFile());
			// launch returns false when no program is registered for the type. The saved file is
			// then named to the user instead.
			if (!Program.launch(saved.getAbsolutePath())) {
				Dialogs.openInformation(getShell(), "GridFS", "The file was saved as " + saved
						+ ";\nno program is set up to open it.");
			}
		} catch (IOException | RuntimeException e) {
			Dialogs.openError(getShell(), "GridFS", "Could not open " + file.getFilename() + ": " + e.getMessage());
		}
	}

	/** Writes the file's content into the folder under its own name (its last path part). */
	File download(GridFSFile file, File folder) throws IOException {
		// Only the last path part is kept, so "docs/report.pdf" is written as "report.pdf" in the
		// folder. A name with no last part falls back to the file's id.
		String name = new File(file.getFilename()).getName();
		File target = new File(folder, name.isEmpty() ? String.valueOf(file.getId()) : name);
		// The stream is closed even when the download throws.
		try (OutputStream out = new FileOutputStream(target)) {
			getBucket().downloadToStream(file.getId(), out);
		}
		return target;
	}
}
