/*
 * Classifies a system collection by its exact, case-sensitive name against two fixed lists. A name
 * can sit in both lists, as users and roles do.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * A "system.*" collection. Some stand for a feature of their own (stored functions, users,
 * roles) and open its screen; the server's bookkeeping ones cannot be copied.
 */
public class SystemCollectionNode extends CollectionNode {

	private static final List<String> SPECIAL = Arrays.asList("system.js", "system.users", "system.roles");

	private static final List<String> NOT_COPYABLE = Arrays.asList("system.indexes", "system.namespaces",
			"system.profile", "system.users", "system.roles", "system.version", "system.views", "system.sessions");

	public SystemCollectionNode(GridFsFolderNode folder, String name) {
		super(folder, name);
	}

	public boolean isSpecialCollection() {
		return SPECIAL.contains(name);
	}

	public boolean isCopyable() {
		// Any name missing from the list counts as copyable.
		return !NOT_COPYABLE.contains(name);
	}
}
