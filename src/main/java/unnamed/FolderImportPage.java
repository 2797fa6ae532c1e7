/*
 * Validates a chosen mongodump root folder and then moves on to the BSON collections page.
 * validatePath checks that the path is a readable directory and parses its dump entries into
 * folderEntries. It then requires the entries to be either all compressed or all uncompressed, and
 * stores that answer in compressed, which isPathCompressed reports. A folder with compressed data
 * also needs a mongorestore that supports --gzip.
 */
package unnamed;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.pmw.tinylog.Logger;

public class FolderImportPage extends FileSelectionPage {

    final List<DumpEntry> folderEntries = new ArrayList<>();
    
	/**
	 * True if the selected directory has exported data in compressed format.
	 */
	protected boolean compressed;
	
    final ImportWizard state;

	protected FolderImportPage(ImportWizard state) {
		super("Select mongodump Folder");
		this.state = state;
	}

	@Override
	protected String validatePath(String path) {
		// Cleared on every call so that the list reflects only the path being checked.
		folderEntries.clear();
		path = Strings.nullToEmpty(path).trim();
		if (path.isEmpty()) {
			return "Please select a directory";
		}
		// The existence and permission checks use the absolute, normalized form, which also
		// appears in the messages. DumpParser receives the trimmed text as typed.
		Path dir = Paths.get(new File(path).getAbsolutePath()).normalize();
		File fd = dir.toFile();
		if (!fd.exists()) {
			return "Directory does not exist: " + dir;
		}
		if (!fd.canRead()) {
			return "You don't have read permission for " + dir;
		}
		if (!fd.isDirectory()) {
			return "The selected path already exists and is not a directory.";
		}
		try {
			folderEntries.addAll(DumpParser.parse(path));
		} catch (IOException e) {
			return "Error reading directory: " + e.getMessage();
		}
		if (folderEntries.isEmpty()) {
			return "The selected folder does not seem to contain any mongodump exported data.\n\nmongodump folders have the following structure:\n\n|___ mongodump_root_folder\n" + 
					"       |\n" + 
					"       |___ first_database\n" + 
					"       |      |___ one_collection.bson\n" + 
					"       |      |___ one_collection.metadata.json\n" + 
					"       |\n" + 
					"       |___ second_database (optional)\n" + 
					"       |      |___ another_collection.bson\n" + 
					"       |      |___ another_collection.metadata.json\n" + 
					"       |\n" +
					"       |___ oplog.bson (optional)\n" +
					"\nPlease select a mongodump root folder.";
		}
		
		// Reduces the entries to their distinct compression flags. All compressed gives [true]; a
		// mix gives [true, false] and fails. The list cannot be empty, because the empty case has
		// already returned above.
		List<Boolean> compressFlags = folderEntries.stream().map(DumpEntry::isCompressed).distinct().collect(Collectors.toList());
		if (compressFlags.size() != 1) {
			return "The selected directory contains both compressed and uncompressed data.";
		}
		// compressed is updated only here, so a check that fails earlier leaves the previous value
		// in place.
		compressed = compressFlags.get(0);
		
		if (compressed && !state.serverCapabilities.supportsOption("--gzip")) {
			return "The selected directory has compressed data but your mongodump executable does not support compression (the --gzip flag)";
		}
	
		return "";
	}

	@Override
	protected String browseForPath() {
		try {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setText("Select mongodump Folder");
			return dialog.open();
		} catch (Throwable e) {
			MessageDialog.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
			Logger.error(e, "Could not execute the operation. Please try again.");
		}
		return null;
	}

	@Override
	protected String getHintText() {
		return "Select mongodump Folder";
	}

	@Override
	public IWizardPage getPreviousPage() {
		return state.startPage;
	}

	@Override
	public IWizardPage getNextPage() {
		return state.bsonCollectionsPage;
	}

	@Override
	public boolean isPathCompressed() {
		return compressed;
	}
}
