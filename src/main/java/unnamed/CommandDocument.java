/*
 * A BasicDBObject holding the single entry {command: 1}, which also remembers the command name.
 * CollectionRunner reads the collection with find when one of these heads a pipeline.
 */
package unnamed;

import com.mongodb.BasicDBObject;

/**
 * A server command in place of a pipeline, such as {find: 1}: a result view given one runs that
 * command on its collection instead of an aggregate.
 */
public class CommandDocument extends BasicDBObject {

	private final String command;

	public CommandDocument(String command) {
		super(command, 1);
		this.command = command;
	}

	public String getCommand() {
		return command;
	}
}
