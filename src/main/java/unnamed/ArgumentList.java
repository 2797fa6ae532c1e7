/*
 * A list of CommandArgument values that also keeps the ServerCapabilities they were built for, and
 * answers whether a named option is present.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The options of one mongo tool run, with the capabilities of the tool that will run them.
 */
public class ArgumentList extends ArrayList<CommandArgument> {
	protected final ServerCapabilities capabilities;

	public ArgumentList(ServerCapabilities capabilities) {
		this.capabilities = capabilities;
	}

	public ArgumentList(ServerCapabilities capabilities, Collection arguments) {
		super(arguments);
		this.capabilities = capabilities;
	}

	public boolean hasOption(String name) {
		// Compares names exactly, case included; the search stops at the first match.
		return stream().anyMatch(a -> a.getName().equals(name));
	}

	/**
	 * A whole database (--db without --collection) takes the database-wide options, such as
	 * --restoreDbUsersAndRoles.
	 */
	public boolean needsDataArgs() {
		// For example, --db together with --collection gives false, and --db alone gives true; no
		// --db at all gives false.
		return hasOption("--db") && !hasOption("--collection");
	}
}
