/*
 * Static file checks used by the export and import pages: whether a path can be written or
 * created, and whether a dump is gzip-compressed.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * File checks of the export and import pages.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * An existing file must be writable; a missing one needs a writable nearest existing folder.
	 */
	public static boolean canWriteOrCreate(File file) {
		// Using the absolute path means a bare file name still has a parent folder to check.
		File f = file.getAbsoluteFile();
		if (f.exists()) {
			return f.canWrite();
		}
		File parent = f.getParentFile();
		// Climbs up past every folder that does not exist yet, since they would be created below
		// the first existing one; for "/data/new/x.json" with "/data/new" missing, "/data" is
		// checked.
		while (parent != null && !parent.exists()) {
			parent = parent.getParentFile();
		}
		return parent != null && parent.isDirectory() && parent.canWrite();
	}

	/**
	 * Gives the same answer as canWriteOrCreate.
	 */
	public static boolean canWrite(File file) {
		return canWriteOrCreate(file);
	}

	/**
	 * Whether the file is gzip-compressed (starts with the gzip magic bytes); a folder counts as
	 * compressed when any of its files under the database folders ends with .gz.
	 */
	public static boolean isCompressed(Path path) {
		File f = path.toFile();
		if (f.isDirectory()) {
			// A depth of 2 covers the folder's own files and the files of its direct subfolders.
			try (java.util.stream.Stream<Path> s = Files.walk(path, 2)) {
				return s.anyMatch(p -> p.getFileName().toString().endsWith(".gz"));
			} catch (IOException e) {
				return false;
			}
		}
		if (!f.isFile()) {
			return false;
		}
		try (InputStream in = Files.newInputStream(path)) {
			// The second byte is read only when the first matched; an empty or one-byte file gives
			// false.
			return in.read() == 0x1f && in.read() == 0x8b;
		} catch (IOException e) {
			return false;
		}
	}
}
