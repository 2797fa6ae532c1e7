/*
 * Runs database commands against the primary in list order, through the session's driver client,
 * as a background task. Subclasses may replace run and fill the fields themselves.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.CommandResult;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.ReadPreference;

/**
 * Server commands of the users and roles screens, run in the background by {@link RoleManager}.
 * Without overriding run, it runs the given commands on a database in order; the first that fails
 * ends the task with the server's message.
 */
public class DatabaseCommandTask extends BackgroundTask {

	protected DatabaseConnection session;

	protected String commandDatabase;

	protected List<DBObject> commands = new ArrayList<>();

	/**
	 * The fields start null here, except commands, which starts as an empty list.
	 */
	protected DatabaseCommandTask() {
	}

	public DatabaseCommandTask(DatabaseConnection session, String commandDatabase, List<DBObject> commands) {
		this.session = session;
		this.commandDatabase = commandDatabase;
		this.commands = commands;
	}

	@Override
	public void run() {
		for (DBObject command : commands) {
			// Commands always go to the primary, whatever read preference the client has.
			CommandResult result = ((MongoClient) session.getClient()).getDB(commandDatabase).command(command,
					ReadPreference.primary());
			if (!result.ok()) {
				// Commands after the failing one are not run, and those before it have already
				// taken effect.
				throw new IllegalArgumentException(result.getErrorMessage());
			}
		}
	}
}
