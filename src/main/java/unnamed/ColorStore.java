/*
 * Keeps one ColorStore per connection id and persists the colors in a properties file in the
 * user's roaming folder. The file maps an id's string form to a six-digit lowercase hex color. It
 * is read lazily into one shared Properties object on first need, and every change writes the
 * whole object back. forId creates and caches stores. setValue normalises input and updates both
 * the store and the saved map. registerColors rebuilds the saved map from the ids to be kept.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.eclipse.swt.graphics.Color;
import org.pmw.tinylog.Logger;

/**
 * The color of a connection, kept by the connection's color id in a file of its own. The value is
 * "rrggbb" in hex; empty means the default color.
 */
public class ColorStore {

	private static final String COLORS_FILE = "connection.colors";
	/**
	 * One instance per id; a null id is allowed and gets a store whose changes are never written.
	 */
	private static final Map<UUID, ColorStore> STORES = new HashMap<>();
	/**
	 * Null until load first runs; every shown caller of load and save holds the class lock.
	 */
	private static Properties saved;

	private final UUID id;
	private String value;

	private ColorStore(UUID id, String value) {
		this.id = id;
		this.value = value;
	}

	public static synchronized ColorStore forId(UUID id) {
		// A null id starts with the default color; any other id takes its saved value, or empty
		// when none is saved.
		return STORES.computeIfAbsent(id, key -> new ColorStore(key, key == null ? "" : load().getProperty(key.toString(), "")));
	}

	/**
	 * Keeps the saved colors of the given ids and drops those of any other id, such as the ids of
	 * edited copies.
	 */
	public static synchronized void registerColors(Collection<UUID> ids) {
		// Ids left out of the list lose their saved entries when the file is rewritten below.
		Properties kept = new Properties();
		for (UUID id : ids) {
			// forId reads from the old saved map before it is replaced, and creates stores for ids
			// not seen before.
			ColorStore store = forId(id);
			if (id != null && !store.value.isEmpty()) {
				kept.setProperty(id.toString(), store.value);
			}
		}
		saved = kept;
		save();
	}

	public Color getColor() {
		String hex = getValue();
		if (hex.isEmpty()) {
			return null;
		}
		// Example: "ff8000" parses to 0xff8000, giving red 255, green 128 and blue 0.
		int rgb = Integer.parseInt(hex, 16);
		return ColorFactory.getColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
	}

	/**
	 * A null color resets to the default.
	 */
	public void setColor(Color color) {
		// Example: red 255, green 128 and blue 0 format to "ff8000", the same form setValue
		// accepts.
		setValue(color == null ? "" : String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()));
	}

	public synchronized String getValue() {
		return value;
	}

	/**
	 * Takes "rrggbb", optionally with a leading '#'; anything else resets to the default.
	 */
	public void setValue(String newValue) {
		// Example: " #FF8000 " becomes "ff8000", while "fff" or null become empty, which is the
		// default.
		String hex = newValue == null ? "" : newValue.trim().replaceFirst("^#", "").toLowerCase();
		if (!hex.matches("[0-9a-f]{6}")) {
			hex = "";
		}
		// Takes the class lock first and then the instance lock; forId and registerColors hold the
		// class lock, while getValue takes only the instance lock.
		synchronized (ColorStore.class) {
			synchronized (this) {
				value = hex;
			}
			// A store without an id changes in memory only.
			if (id == null) {
				return;
			}
			if (hex.isEmpty()) {
				load().remove(id.toString());
			} else {
				load().setProperty(id.toString(), hex);
			}
			// Rewrites the whole properties set, including entries of other ids.
			save();
		}
	}

	public void copyFrom(ColorStore other) {
		setValue(other.getValue());
	}

	private static Properties load() {
		// Read only once; later calls reuse the map even if the file changes on disk, and a
		// missing or unreadable file gives an empty map.
		if (saved == null) {
			saved = new Properties();
			Path file = AppPaths.getUserRoamingFile(COLORS_FILE);
			if (Files.exists(file)) {
				try (InputStream in = Files.newInputStream(file)) {
					saved.load(in);
				} catch (IOException e) {
					Logger.error(e, "Could not read connection colors");
				}
			}
		}
		return saved;
	}

	private static void save() {
		try (OutputStream out = Files.newOutputStream(AppPaths.getUserRoamingFile(COLORS_FILE))) {
			// Overwrites the file on every change; with a null comment, store writes no comment of
			// its own.
			load().store(out, null);
		} catch (IOException e) {
			Logger.error(e, "Could not store connection colors");
		}
	}
}
