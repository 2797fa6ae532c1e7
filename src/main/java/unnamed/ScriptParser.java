/*
 * Subclasses implement parse and add their messages to syntaxErrors; getSyntaxErrors returns that
 * list itself, not a copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Reads a script; syntax errors are collected as "line N: message" texts. */
public abstract class ScriptParser {

	protected final List<String> syntaxErrors = new ArrayList<>();

	public abstract void parse();

	public List<String> getSyntaxErrors() {
		return syntaxErrors;
	}
}
