/*
 * Holds six public booleans that callers set directly; each starts false, and there is no logic or
 * validation.
 */
package unnamed;

/** Which of the Edit menu's item commands an item editor allows now; by default none. */
public class MenuState {

	public boolean undoEnabled;
	public boolean redoEnabled;
	public boolean cutEnabled;
	public boolean saveEnabled;
	public boolean deleteEnabled;
	public boolean openEnabled;
}
