/*
 * Searches the PATH directories in order for a regular, executable file with the tool's name and
 * returns its absolute path, or an empty string when there is no PATH or no match.
 */
package unnamed;

import java.io.File;

/** Finds an external tool's executable on the PATH. */
public class ToolPaths {

	/** The full path of the executable, or "" if no PATH entry holds it. */
	public static String get(String tool) {
		String path = System.getenv("PATH");
		if (path == null) {
			return "";
		}
		// On Windows each directory is tried first with the .exe name and then with the bare name,
		// so mongodump.exe wins over mongodump in the same directory.
		String[] names = Platform.isWindows() ? new String[] { tool + ".exe", tool } : new String[] { tool };
		for (String dir : path.split(File.pathSeparator)) {
			for (String name : names) {
				File file = new File(dir, name);
				if (file.isFile() && file.canExecute()) {
					return file.getAbsolutePath();
				}
			}
		}
		return "";
	}
}
