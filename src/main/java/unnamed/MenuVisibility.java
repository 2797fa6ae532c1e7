/*
 * One public flag, false when created, that callers write and read directly.
 */
package unnamed;

/** Whether an editor's menu commands apply: set while the editor is the active one. */
public class MenuVisibility {

	public boolean active;
}
