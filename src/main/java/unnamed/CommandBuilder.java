/*
 * Collects command-line options for one tool and connection, then runs the tool with them. The add
 * methods put options into an insertion-ordered set, most of them wrapped as ToolArgument objects
 * bound to the tool. build then passes them, in that order, to the tool's execute together with
 * the connection settings. The typed adders check an OptionDef's hasArgument flag, so a flag and a
 * valued option cannot be mixed up.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public final class CommandBuilder {

    private final Tool tool;
    /**
     * Insertion order is the order in which the tool receives the arguments; an option equal to
     * one already stored is not added again.
     */
    private final LinkedHashSet<CommandArgument> options;
    private final ConnectionInfo settings;

    CommandBuilder(Tool tool, ConnectionInfo settings) {
        this.options = new LinkedHashSet<>();
        this.tool = tool;
        this.settings = settings;
    }

    public ExecutionResult build() {
        // Copies the set into a list so the tool sees the options in the order they were added.
        return this.tool.execute(this.settings, (List) this.options.stream().collect(Collectors.toList()));
    }

    private boolean containsOption(CommandArgument option) {
        return this.options.contains(option);
    }

    private boolean matchesOption(CommandArgument option, boolean checkNameOnly) {
        // With checkNameOnly set, any stored option with the same name counts, whatever its
        // argument; otherwise the whole option must be equal.
        return checkNameOnly ? this.options.stream().map(CommandArgument::getName).anyMatch(option.getName()::equals) : this.containsOption(option);
    }

    public CommandBuilder addOption(CommandArgument option) {
        this.options.add(new ToolArgument(this.tool, option));
        return this;
    }

    /**
     * A null collection adds nothing; each element is treated as a CommandArgument.
     */
    public CommandBuilder addOptions(Collection opts) {
        if (opts != null) {
            opts.forEach((Consumer<CommandArgument>) this::addOption);
        }
        return this;
    }

    public CommandBuilder addValuedOption(OptionDef type, String arg) {
        if (!type.hasArgument) {
            throw new CommandException("Option " + type + " does not take an argument");
        } else {
            this.addOption(new CommandArgument(type.name, arg));
            return this;
        }
    }

    public CommandBuilder addFlag(OptionDef type) {
        if (type.hasArgument) {
            throw new CommandException("Option " + type + " requires an argument");
        } else {
            this.addOption(new CommandArgument(type.name));
            return this;
        }
    }

    public CommandBuilder addRawOption(String option) {
        // Unlike addOption, this stores the option as given, without the ToolArgument wrapping.
        this.options.add(new CommandArgument(option));
        return this;
    }

    private boolean hasNamedOption(String name) {
        return this.tool.hasNamedOption(name);
    }

    public boolean hasOption(OptionDef option) {
        return this.hasNamedOption(option.name);
    }

    public boolean isOptionSet(OptionDef opt) {
        try {
            return this.matchesOption(new CommandArgument(opt.name), true);
        } catch (UnsupportedOptionException ex) {
            return false;
        }
    }

    public Consumer<String> argumentSetter(OptionDef def) {
        // Each call of the returned consumer adds a valued option for def with the supplied
        // argument, and throws if def takes no argument.
        return (arg) -> this.addValuedOption(def, arg);
    }

    @Override
    public String toString() {
        return "Builder: " + this.options;
    }
}
