/*
 * Builds a command-line option for an external tool and checks its name in the constructor, so an
 * option the owning Tool does not report as supported is never constructed.
 */
package unnamed;

/**
 * An option checked against what the tool's --help lists; an option the tool doesn't know is
 * refused with UnsupportedOptionException.
 */
public class ToolArgument extends CommandArgument {
	final Tool owner;

	public ToolArgument(Tool owner, String name) {
		this(owner, name, null);
	}

	public ToolArgument(Tool owner, String name, String argument) {
		super(name, argument);
		this.owner = owner;
		if (!owner.supportsOption(name)) {
			throw new UnsupportedOptionException(this, this);
		}
	}

	public ToolArgument(Tool owner, CommandArgument option) {
		this(owner, option.getName(), option.getArgument());
	}
}
