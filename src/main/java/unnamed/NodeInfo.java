/*
 * Mutable holder for a named node, its kind and optional details.
 */
package unnamed;

public class NodeInfo {

	public String name;
	public NodeKind kind;
	public Document2 details = null;

}
