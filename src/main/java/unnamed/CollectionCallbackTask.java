/*
 * Reports a collection task's outcome: run passes the collection info to onEmpty when the
 * inherited errors collection is empty, otherwise it passes the errors to onNonEmpty.
 */
package unnamed;

import com.google.common.base.Function;

class CollectionCallbackTask extends CallbackTask {

	final Function onEmpty;
	final CollectionInfo info;
	final Function onNonEmpty;
	final RoleManager owner;

	CollectionCallbackTask(RoleManager owner, Function onEmpty, CollectionInfo info,
			Function onNonEmpty) {
		super();
		this.owner = owner;
		this.onEmpty = onEmpty;
		this.info = info;
		this.onNonEmpty = onNonEmpty;
	}

	@Override
	public void run() {
		// Exactly one of the two functions runs per call, and their return values are ignored.
		if (errors.isEmpty()) {
			onEmpty.apply(info);
		}
		else {
			onNonEmpty.apply(errors);
		}
	}
}
