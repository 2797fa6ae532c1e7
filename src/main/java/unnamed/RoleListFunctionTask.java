/*
 * Reports a list operation's outcome through Guava Functions whose return values are ignored. The
 * items go to onEmpty when there are no errors; on failure only the errors go to onNonEmpty,
 * without the items.
 */
package unnamed;

import com.google.common.base.Function;

import java.util.ArrayList;

class RoleListFunctionTask extends CallbackTask {

	final Function onEmpty;
	final ArrayList items;
	final Function onNonEmpty;
	final RoleManager owner;

	RoleListFunctionTask(RoleManager owner, Function onEmpty, ArrayList items, Function onNonEmpty) {
		super();
		this.owner = owner;
		this.onEmpty = onEmpty;
		this.items = items;
		this.onNonEmpty = onNonEmpty;
	}

	@Override
	public void run() {
		if (errors.isEmpty()) {
			onEmpty.apply(items);
		}
		else {
			onNonEmpty.apply(errors);
		}
	}
}
