/*
 * Set difference: returns a new set of the given keys that the map lacks, and an empty set when
 * every key is present.
 */
package unnamed;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MapUtils {

	/** The keys of the set that the map doesn't hold. */
	public static <K> Set<K> missingKeys(Set<K> keys, Map<?, ?> map) {
		return keys.stream().filter(k -> !map.containsKey(k)).collect(Collectors.toSet());
	}
}
