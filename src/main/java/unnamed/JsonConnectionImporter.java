/*
 * Turns JSON text into ConnectionInfo lists for import. parseConnections reads the array under the
 * top-level "connections" key and hands each element, as a Map, to the subclass's parseConnection.
 * It then merges the results and drops nulls. The static getters walk nested maps and lists by a
 * key path and convert what they find, returning null or false instead of throwing when the shape
 * differs.
 */
package unnamed;

import com.mongodb.util.JSON;
import com.mongodb.util.JSONParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.pmw.tinylog.Logger;

/**
 * Represents an importer which is based on JSON.
 */
public abstract class JsonConnectionImporter extends ConnectionParser {

	/**
	 * May return any number of entries per input map, including null entries, which are removed
	 * afterwards.
	 */
	protected abstract List parseConnection(Map conn);

	/**
	 * Any ClassCastException, JSON parse error or NullPointerException is wrapped in
	 * ConnectionException2. An example is a missing "connections" key, which makes connList null.
	 * SneakyThrows lets that checked exception escape without a throws clause.
	 */
	@Override
	@SneakyThrows
	public List parseConnections(String jsonInput) {
		List output = new ArrayList();
		try {
			List connList = getConnectionList(jsonInput);
			connList.forEach((Object o) -> {
				output.addAll(parseConnection((Map) o));
			});
		} catch (ClassCastException | JSONParseException | NullPointerException err) {
			throw new ConnectionException2(err);
		}
		// Null entries come from subclasses' lists; removing them keeps the count in the log
		// message accurate.
		output.removeIf((o) -> (o == null));
		if (!output.isEmpty()) {
			Logger.debug("Found " + output.size() + " connections for import");
		} else {
			// When nothing is found, the result is an immutable empty list rather than the mutable
			// working list.
			return Collections.emptyList();
		}
		return output;
	}

	protected List getConnectionList(String jsonInput) {
		// Expects a top-level JSON object; a top-level array fails the Map cast and ends up as
		// ConnectionException2.
		return (List) ((Map) JSON.parse(jsonInput)).get("connections");
	}

	/**
	 * Example: getValue(conn, "uri", "hosts", 0, "host") reads conn["uri"]["hosts"][0]["host"].
	 * Integer keys index lists, and any other key is turned into a string map key. A null at any
	 * step returns null at once. A wrong container type or an out-of-range index is logged and
	 * also returns null.
	 */
	protected static Object getValue(Object el, Object... path) {
		try {
			for (Object key : path) {
				if (key instanceof Integer) {
					el = ((List) el).get(((Integer) key).intValue());
				} else {
					el = ((Map) el).get(StringUtils2.valueOf(key));
				}
				if (el == null) {
					return null;
				}
			}
			return el;
		} catch (ClassCastException | IndexOutOfBoundsException ex) {
			Logger.warn(ex, "Unexpected schema: Not found: {0}", Arrays.asList(path));
			return null;
		}
	}

	protected static Boolean getBoolean(Object el, Object... path) {
		Object v = getValue(el, path);
		// Never returns null. A Boolean is returned as is; other values go through
		// Boolean.parseBoolean on their text, so "TRUE" gives true and "yes" or a missing value
		// gives false.
		return v instanceof Boolean ? (Boolean) v : (v != null && Boolean.parseBoolean(v.toString()));
	}

	/**
	 * Gets a property by key name or array index, as a string.
	 * 
	 * @param source
	 * @param path
	 *            Path to search for
	 */
	protected static String getString(Object source, Object... path) {
		return StringUtils2.nullToEmpty(getValue(source, path));
	}

	protected static Integer getInteger(Object el, Object... path) {
		Object v = getValue(el, path);
		if (v instanceof Integer) {
			return (Integer) v;
		} else {
			try {
				// A non-Integer value is parsed from its trimmed text, so " 27017 " gives 27017. A
				// missing value or text such as "abc" gives null.
				return Integer.parseInt(v.toString().trim());
			} catch (NumberFormatException | NullPointerException nfe) {
				return null;
			}
		}
	}

}
