/*
 * Base for the service that runs connect actions, opens connections and edits the stored
 * connection list by UUID.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;

public abstract class ConnectionService {

	/**
	 * Every member except openConnection is package-private and abstract. Language rules therefore
	 * mean only a subclass inside package unnamed can override them and become concrete.
	 */
	abstract ConnectionInfo getByIndex(int i);

	/**
	 * Returns a Future, so callers can wait on or cancel an action; cancelConnectTasks and
	 * hasRunningConnectTasks act on those running tasks.
	 */
	abstract Future runAction(ConnectionInfo conn, ConnectMode action);

	abstract Future runActionWithReporter(ConnectionInfo conn, ConnectMode action, ProgressReporter reporter);

	abstract void disconnect(DatabaseConnection e);

	abstract Future runWithReporter(ConnectionInfo conn, ProgressReporter reporter);

	abstract String describe(ConnectionInfo conn, boolean includePassword, boolean includeExtensions);

	abstract String describeAll(Collection multiple, boolean includePassword, boolean includeExtensions);

	abstract ConnectionInfo parseUri(String uri);

	abstract List parseUris(String content);

	abstract void refresh();

	public abstract DatabaseConnection openConnection(UUID connectionUUID, Shell shell);

	abstract void editById(UUID id);

	abstract void deleteById(UUID id);

	abstract void duplicateById(UUID id);

	abstract void moveConnection(ConnectionInfo target, UUID id, boolean after);

	abstract void cancelConnectTasks();

	abstract boolean hasRunningConnectTasks();

	abstract int countConnections();

	abstract void addConnections(List connections);

}
