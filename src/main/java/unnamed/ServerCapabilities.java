/*
 * Lets callers ask a tool whether it supports an option and list all its options. It also reads a
 * probed property, typed by the class passed in.
 */
package unnamed;

import java.util.Collection;

/**
 * What an external mongo tool (mongodump, mongorestore) offers: the options its --help lists and
 * properties found while probing it.
 */
public interface ServerCapabilities {

	boolean supportsOption(String option);

	Collection<String> getSupportedOptions();

	<T> T getOption(String key, Class<T> type);
}
