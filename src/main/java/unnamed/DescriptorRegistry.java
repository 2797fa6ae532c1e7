/*
 * Holds a fixed, one-entry list of connection sources and joins what each source's load returns,
 * in list order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The other tools whose saved connections can be imported on the first start.
 */
public class DescriptorRegistry {

	private static final List<ConnectionSource> SOURCES = Arrays.asList(MongoBoosterImporter.getInstance());

	/**
	 * The connections of every tool found on this machine; empty when there is none.
	 */
	public static List<ConnectionInfo> collectDescriptors() {
		List<ConnectionInfo> descriptors = new ArrayList<>();
		for (ConnectionSource source : SOURCES) {
			// An exception from one source's load propagates, and then no list is returned.
			descriptors.addAll(source.load());
		}
		return descriptors;
	}
}
