/*
 * Each constant carries the lower-case key that getCommand returns; OptionsPanel indexes its radio
 * labels by ordinal, so the declaration order matters.
 */
package unnamed;

/** Where a map-reduce job's output goes: returned inline, or into a collection (replace, merge, reduce). */
public enum OutAction {
	INLINE("inline"), REPLACE("replace"), MERGE("merge"), REDUCE("reduce");

	private final String command;

	OutAction(String command) {
		this.command = command;
	}

	/** The key of the action in the command's "out" document. */
	public String getCommand() {
		return command;
	}
}
