/*
 * Represents an external command-line tool at a path. Construction probes it by running it with
 * --version (unless a version string is given) and with --help, and scans the help output for
 * --options. Construction throws CommandException for an empty path, a failed probe or a version
 * the subclass rejects. Only a tool that passes every check goes into a static registry keyed by
 * path, replacing any earlier entry. execute builds a command line from the subclass's connection
 * options plus the caller's arguments and starts the process with stderr merged into stdout.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

/**
 * An external mongo tool at a path. It is probed once: --version gives the version (unless the
 * caller knows it), --help the options it accepts. Tools are registered by path.
 */
public abstract class Tool implements ServerCapabilities {
	private static final Map<String, Tool> TOOLS = new ConcurrentHashMap<>();
	/**
	 * Matches "--" followed by a letter and then letters or digits, when not preceded by a word
	 * character or a hyphen. In "--db=x, --port" it finds --db and --port; "--ssl-x" yields --ssl.
	 */
	private static final Pattern OPTION = Pattern.compile("(?<![\\w-])(--[A-Za-z][A-Za-z0-9]*)");

	public final String path;
	public final String name;
	public final ToolVersion version;
	protected final Map<String, Object> properties = new HashMap<>();
	private final Collection<String> options;

	protected Tool(String path, String strVersion) {
		if (path == null || path.isEmpty()) {
			throw new CommandException("no executable configured");
		}
		this.path = path;
		this.name = Paths.get(path).getFileName().toString();
		// The version is parsed before isVersionSupported is called, so the check can read it.
		this.version = ToolVersion.parse(strVersion != null ? strVersion : probe(path, "--version"));
		this.options = parseOptions(probe(path, "--help"));
		if (!isVersionSupported()) {
			throw new CommandException(name + " version " + version + " is not supported");
		}
		// Registered only after all checks pass; a later tool at the same path replaces this one.
		TOOLS.put(path, this);
	}

	public static Tool findTool(String path) {
		return path == null ? null : TOOLS.get(path);
	}

	/**
	 * Runs the tool with one argument and returns what it printed on stdout and stderr.
	 */
	static String probe(String path, String arg) {
		try {
			// Merging stderr into stdout means output printed on either stream is read, through a
			// single stream.
			Process p = new ProcessBuilder(path, arg).redirectErrorStream(true).start();
			// Closing stdin means a tool waiting for input sees end of input instead of waiting.
			p.getOutputStream().close();
			String out;
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
				// All output is read to its end first; the 60-second wait starts only after the
				// stream has closed.
				out = r.lines().collect(Collectors.joining("\n"));
			}
			// A process that closed its output but has not exited within 60 seconds is killed and
			// reported as unfinished.
			if (!p.waitFor(60, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				throw new CommandException(path + " " + arg + " did not finish");
			}
			return out;
		} catch (IOException e) {
			throw new CommandException("cannot run " + path + ": " + e.getMessage(), e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping the interruption in a CommandException.
			Thread.currentThread().interrupt();
			throw new CommandException(e);
		}
	}

	static Collection<String> parseOptions(String help) {
		TreeSet<String> found = new TreeSet<>();
		Matcher m = OPTION.matcher(help);
		while (m.find()) {
			found.add(m.group(1));
		}
		// TreeSet sorts the options and removes repeats, so --port appearing twice in the help
		// counts once.
		return Collections.unmodifiableSet(found);
	}

	protected abstract boolean isVersionSupported();

	/**
	 * The connection's own options (ssl, authentication) for this tool.
	 */
	protected abstract List buildOptions(ConnectionInfo connection);

	/**
	 * Turns CommandArguments into command-line tokens.
	 */
	protected abstract List toArgs(List options);

	public boolean hasNamedOption(String option) {
		return options.contains(option);
	}

	@Override
	public boolean supportsOption(String option) {
		return hasNamedOption(option);
	}

	@Override
	public Collection<String> getSupportedOptions() {
		return options;
	}

	@Override
	public <T> T getOption(String key, Class<T> type) {
		Object value = properties.get(key);
		// Null when the key is missing or holds a value of another type.
		return type.isInstance(value) ? type.cast(value) : null;
	}

	/**
	 * Starts the tool with the connection's options followed by args (CommandArguments).
	 */
	public ExecutionResult execute(ConnectionInfo connection, List args) {
		// Connection options come first, then the caller's args; toArgs turns the combined list
		// into tokens, and each token is converted with String.valueOf.
		List all = new ArrayList(buildOptions(connection));
		all.addAll(args);
		List<String> command = new ArrayList<>();
		command.add(path);
		for (Object token : toArgs(all)) {
			command.add(String.valueOf(token));
		}
		// Logs only the argument count, not the arguments, which can include connection options.
		Logger.debug("running {0} with {1} arguments", name, command.size() - 1);
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			process.getOutputStream().close();
			// The process is returned still running, with its stdin already closed.
			return new ExecutionResult(process);
		} catch (IOException e) {
			throw new CommandException("cannot run " + path + ": " + e.getMessage(), e);
		}
	}

	@Override
	public String toString() {
		return name + " " + version;
	}
}
