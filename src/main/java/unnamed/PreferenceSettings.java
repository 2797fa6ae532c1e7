/*
 * Keeps window sizes and locations as "x,y" strings in one map, under keys ending in ".size" or
 * ".location". Every save writes the whole map to the edition's window settings file. Until reload
 * has set that file, saves only change the map in memory, and reload replaces the map with what
 * the file holds. Every public method locks the instance, so the map and the file are always read
 * and replaced together.
 */
package unnamed;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * The saved sizes and locations of windows, by key. Like {@link AskAgainSettings}, values live in
 * memory until reload gives them a file.
 */
public class PreferenceSettings {

	private Map map = new HashMap();

	private Path file;

	public synchronized void reload() {
		file = AppPaths.getAppFile(EditionState.getEdition(), "window.settings");
		map = SettingsFile.load(file, (Shell) null);
	}

	public synchronized Point loadSize(String key, Point defaultValue) {
		return load(key + ".size", defaultValue);
	}

	public synchronized Point loadLocation(String key, Point defaultValue) {
		return load(key + ".location", defaultValue);
	}

	public synchronized void saveSize(String key, Point value) {
		save(key + ".size", value);
	}

	public synchronized void saveLocation(String key, Point value) {
		save(key + ".location", value);
	}

	/**
	 * A missing, non-string or malformed value gives the default: "300" has no second part (index
	 * out of bounds), and "a,b" fails to parse as numbers.
	 */
	private Point load(String key, Point defaultValue) {
		Object value = map.get(key);
		if (value instanceof String) {
			String[] xy = ((String) value).split(",");
			try {
				return new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			} catch (RuntimeException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	private void save(String key, Point value) {
		map.put(key, value.x + "," + value.y);
		if (file != null) {
			SettingsFile.save(file, map, null);
		}
	}
}
