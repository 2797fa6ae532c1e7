/*
 * An immutable command-line option with a required name and an optional argument, and value
 * equality on both. toString renders "name=argument", or just the name when there is no argument,
 * e.g. "--db=test".
 */
package unnamed;

import java.util.Objects;

/**
 * One command-line option of a mongo tool: a name such as --db with an optional argument.
 */
public class CommandArgument {
	protected final String name;
	protected final String argument;

	public CommandArgument(String name) {
		this(name, null);
	}

	public CommandArgument(String name, String argument) {
		// A null name fails at once with NullPointerException; a null argument marks a flag with
		// no value.
		this.name = Objects.requireNonNull(name);
		this.argument = argument;
	}

	public String getName() {
		return name;
	}

	public boolean hasArgument() {
		// An empty string still counts as an argument and renders as "name=".
		return argument != null;
	}

	public String getArgument() {
		return argument;
	}

	@Override
	public String toString() {
		return hasArgument() ? name + "=" + argument : name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, argument);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CommandArgument && Objects.equals(name, ((CommandArgument) obj).name)
				&& Objects.equals(argument, ((CommandArgument) obj).argument);
	}
}
