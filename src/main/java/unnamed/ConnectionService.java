package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;

/**
 * Most members are package-private, so from outside this package only openConnection can be
 * called.
 */
public abstract class ConnectionService {

	abstract ConnectionInfo getByIndex(int i);

	/**
	 * These methods return a Future, so the action may still be running when they return.
	 */
	abstract Future runAction(ConnectionInfo conn, ConnectMode action);

	abstract Future runActionWithReporter(ConnectionInfo conn, ConnectMode action, ProgressReporter reporter);

	abstract void disconnect(DatabaseConnection e);

	abstract Future runWithReporter(ConnectionInfo conn, ProgressReporter reporter);

	abstract String describe(ConnectionInfo conn, boolean appendIfNoAuth, boolean includeAddr);

	abstract String describeAll(Collection multiple, boolean appendIfNoAuth, boolean appendOptions);

	abstract ConnectionInfo findByName(String name);

	abstract List findAllByName(String name);

	abstract void refresh();

	public abstract DatabaseConnection openConnection(UUID connectionUUID, Shell shell);

	abstract void startById(UUID id);

	abstract void stopById(UUID id);

	abstract void removeById(UUID id);

	abstract void setActive(ConnectionInfo activeConnection, UUID id, boolean connected);

	abstract void saveAll();

	abstract boolean hasChanges();

	abstract int countChanges();

	abstract void addConnections(List connections);

}
