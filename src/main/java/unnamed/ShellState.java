/*
 * Holds the shell tab's mode, which has only these two states.
 */
package unnamed;

/** The shell tab's state: running normally, or waiting for a restart after the shell ended. */
public enum ShellState {
    NONE, RESTART
}
