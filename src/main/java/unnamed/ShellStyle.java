/*
 * Holds one completion function for the shell editor, which takes the full text and the caret
 * offset and returns proposals; it is fixed once built.
 */
package unnamed;

import java.util.function.BiFunction;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * How the shell's script editor behaves, built by the controller from the shell session's
 * settings: where its content assist gets proposals for a text and caret offset (none when null),
 * for example {@code MongoShellCompletion::getCompletions}.
 */
public class ShellStyle {

	private final BiFunction<String, Integer, ICompletionProposal[]> completion;

	public ShellStyle(BiFunction<String, Integer, ICompletionProposal[]> completion) {
		this.completion = completion;
	}

	/**
	 * Returned as stored and possibly null, so callers must check it before applying it.
	 */
	public BiFunction<String, Integer, ICompletionProposal[]> getCompletion() {
		return completion;
	}
}
