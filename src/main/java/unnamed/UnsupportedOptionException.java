/*
 * Unchecked exception for an option that a tool rejects; its message names the option and the
 * owning tool.
 */
package unnamed;

public class UnsupportedOptionException extends CommandException {
    final ToolArgument tool;
    public final CommandArgument option;

    protected UnsupportedOptionException(ToolArgument tool, CommandArgument option) {
        super("Option " + option + " is not supported by " + tool.owner.name);
        this.tool = tool;
        this.option = option;
    }
}
