/*
 * Names the thread NAME_PREFIX plus the given name; the daemon flag is never set here.
 */
package unnamed;

/** A thread whose name carries the same prefix as {@link NamedDaemonThread}, without the daemon flag. */
public class NamedThread extends Thread {

	public NamedThread(Runnable target, String name) {
		super(target, NamedDaemonThread.NAME_PREFIX + name);
	}
}
