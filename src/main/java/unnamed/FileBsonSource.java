/*
 * Export or import target on the file system that stores its Path as the target's data and writes
 * it into the summaries of saving and importing.
 */
package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A file or folder to export to or import from.
 */
public final class FileBsonSource extends ExportTarget {

	/**
	 * Instances come only from the forPath factories, so the stored data is always a Path.
	 */
	private FileBsonSource(Path path) {
		super(path);
	}

	public static FileBsonSource forPath(Path path) {
		return new FileBsonSource(path);
	}

	public static FileBsonSource forPath(String path) {
		// The string is turned into a path with Paths.get, which throws InvalidPathException for a
		// string the platform cannot use as a path.
		return new FileBsonSource(Paths.get(path));
	}

	public Path getPath() {
		return (Path) data;
	}

	@Override
	public void appendSaveDescription(StringBuilder sb) {
		sb.append("Save to:\n\t").append(getPath()).append("\n");
	}

	@Override
	public void appendImportDescription(StringBuilder sb) {
		sb.append("\tImport from ").append(getPath()).append("\n");
	}
}
