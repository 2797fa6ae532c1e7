package unnamed;

/**
 * Mutable status holder; flag and error start null, message unset.
 */
public class StatusInfo {

	public String message;
	public Boolean flag = null;
	public Throwable error = null;

	public StatusInfo() {

	}

}
