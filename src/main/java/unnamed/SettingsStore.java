/*
 * Keeps string pairs in a java.util.Properties file named user.settings, whose path is resolved
 * through AppPaths on every call. Each operation loads the whole file under one class-wide lock,
 * and put and remove write the whole file back. A missing file reads as empty. A null path makes
 * get return null and makes saving log an error.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.pmw.tinylog.Logger;

/**
 * String settings of the user, shared by all editions, in one properties file in the user folder.
 * Every call reads the file again, so a change made elsewhere is seen at once. Failures are
 * logged.
 */
public class SettingsStore {

	private static final String FILE_NAME = "user.settings";

	/**
	 * The lock is static, so it spans every instance. The read-modify-write in put and remove is
	 * therefore atomic within this process, but not against other processes.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Null when the key isn't set.
	 */
	public String get(String key) {
		synchronized (LOCK) {
			return load(getFile()).getProperty(key);
		}
	}

	public void put(String key, String value) {
		synchronized (LOCK) {
			Path file = getFile();
			Properties properties = load(file);
			properties.setProperty(key, value);
			save(file, properties);
		}
	}

	public void remove(String key) {
		synchronized (LOCK) {
			Path file = getFile();
			Properties properties = load(file);
			// The file is rewritten only when the key was present, so removing an absent key
			// leaves the file untouched.
			if (properties.remove(key) != null) {
				save(file, properties);
			}
		}
	}

	private Path getFile() {
		return AppPaths.getUserFile(FILE_NAME);
	}

	private Properties load(Path file) {
		Properties properties = new Properties();
		if (file == null || !Files.exists(file)) {
			return properties;
		}
		try (InputStream in = Files.newInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			Logger.error(e, "Unable to read the user settings from '" + file + "'.");
		}
		return properties;
	}

	private void save(Path file, Properties properties) {
		if (file == null) {
			Logger.error("Unable to save the user settings. Failed to create path.");
			return;
		}
		try (OutputStream out = Files.newOutputStream(file)) {
			// Even with a null comment, Properties.store writes a timestamp comment line before
			// the entries.
			properties.store(out, null);
		} catch (IOException e) {
			Logger.error(e, "Unable to save the user settings to '" + file + "'.");
		}
	}
}
