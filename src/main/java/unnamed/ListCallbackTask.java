/*
 * Reports a list operation's outcome: run gives the items to onEmpty when the inherited errors
 * collection is empty. Otherwise it gives both the items and the errors to onNonEmpty.
 */
package unnamed;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

class ListCallbackTask extends CallbackTask {

	final Consumer onEmpty;
	final List items;
	final BiConsumer onNonEmpty;
	final RoleManager owner;

	ListCallbackTask(RoleManager owner, Consumer onEmpty, List items, BiConsumer onNonEmpty) {
		super();
		this.owner = owner;
		this.onEmpty = onEmpty;
		this.items = items;
		this.onNonEmpty = onNonEmpty;
	}

	@Override
	public void run() {
		if (errors.isEmpty()) {
			onEmpty.accept(items);
		}
		else {
			onNonEmpty.accept(items, errors);
		}
	}
}
