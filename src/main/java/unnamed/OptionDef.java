/*
 * An immutable pair of an option name and a flag saying whether a value follows; toString gives
 * the bare name, so string concatenation yields the name alone.
 */
package unnamed;

/**
 * A command-line option of a mongo tool, as CommandBuilder adds it: its name (such as --db) and
 * whether a value follows it.
 */
public final class OptionDef {

	final String name;

	final boolean hasArgument;

	OptionDef(String name, boolean hasArgument) {
		this.name = name;
		this.hasArgument = hasArgument;
	}

	@Override
	public String toString() {
		return name;
	}
}
