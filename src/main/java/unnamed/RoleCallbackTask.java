/*
 * Reports a single-role operation's outcome: run gives the role to onEmpty when the inherited
 * errors collection is empty. Otherwise it gives the role and the errors to onNonEmpty.
 */
package unnamed;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

class RoleCallbackTask extends CallbackTask {

	final Consumer onEmpty;
	final RoleInfo role;
	final BiConsumer onNonEmpty;
	final RoleManager owner;

	RoleCallbackTask(RoleManager owner, Consumer onEmpty, RoleInfo role, BiConsumer onNonEmpty) {
		super();
		this.owner = owner;
		this.onEmpty = onEmpty;
		this.role = role;
		this.onNonEmpty = onNonEmpty;
	}

	@Override
	public void run() {
		if (errors.isEmpty()) {
			onEmpty.accept(role);
		}
		else {
			onNonEmpty.accept(role, errors);
		}
	}
}
