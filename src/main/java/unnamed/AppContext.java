/*
 * A single shared instance, returned by all three static getters, gives the home directory from
 * the user.home property and creates directories that callers can write to.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The user's environment (home directory) and the file operations the settings code relies on.
 */
public class AppContext {

	/**
	 * Created eagerly when the class loads; getInstance, getUserEnvironment and getFileOperations
	 * all hand out this same object.
	 */
	private static final AppContext INSTANCE = new AppContext();

	public static AppContext getInstance() {
		return INSTANCE;
	}

	public static AppContext getUserEnvironment() {
		return INSTANCE;
	}

	public static AppContext getFileOperations() {
		return INSTANCE;
	}

	public File getHomeDirectory() {
		return new File(System.getProperty("user.home"));
	}

	/** Creates the directory and its parents when missing; fails if it can't be written. */
	public Path ensureDirectory(Path path) throws IOException {
		Files.createDirectories(path);
		// createDirectories also succeeds on a directory that already exists, so writability is
		// checked separately and reported as an IOException.
		if (!Files.isWritable(path)) {
			throw new IOException("Directory '" + path + "' is not writable.");
		}
		return path;
	}
}
