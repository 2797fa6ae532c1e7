/*
 * Shell result that carries the cursor a statement returned, next to the request, status and
 * duration that ShellResult keeps, for a list tab to read.
 */
package unnamed;

import java.time.Duration;

import com.mongodb.Cursor;

/** A cursor a statement gave, read by its tab. */
public class ListResult extends ShellResult {

	private final Cursor cursor;

	public ListResult(ShellRequest request, Cursor cursor, ExecutionStatus status, Duration duration) {
		super(request, status, duration);
		this.cursor = cursor;
	}

	public Cursor getCursor() {
		return cursor;
	}
}
