/*
 * Selects how much of the shell script a run executes.
 */
package unnamed;

/** What a shell run executes: the statement at the caret, the selection or the whole script. */
public enum ExecuteMode {
    EXECUTE_AT_CURSOR, EXECUTE_SELECTION, EXECUTE_SCRIPT
}
