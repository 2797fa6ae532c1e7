/*
 * Delivers the outcome of a role-drop batch: run gives the items to onEmpty when the inherited
 * errors collection is empty. Otherwise it gives the items, the role stored in current[0] and the
 * errors to the three-argument onNonEmpty.
 */
package unnamed;

import java.util.List;
import java.util.function.Consumer;

class DroppedRolesCallbackTask extends CallbackTask {

	final Consumer onEmpty;
	final List items;
	final TriConsumer onNonEmpty;
	final RoleInfo[] current;
	final RoleManager owner;

	DroppedRolesCallbackTask(RoleManager owner,
			Consumer onEmpty,
			List items,
			TriConsumer onNonEmpty,
			RoleInfo[] current) {
		super();
		this.owner = owner;
		this.onEmpty = onEmpty;
		this.items = items;
		this.onNonEmpty = onNonEmpty;
		this.current = current;
	}

	@Override
	public void run() {
		if (errors.isEmpty()) {
			onEmpty.accept(items);
		}
		else {
			// current[0] is the role that was being dropped when the failure occurred
			onNonEmpty.accept(items, current[0], errors);
		}
	}
}
