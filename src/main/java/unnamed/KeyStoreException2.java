package unnamed;

/**
 * Unchecked failure to set up the SSL key or trust material.
 */
public class KeyStoreException2 extends RuntimeException {

	public KeyStoreException2(String message) {
		super(message);
	}

	public KeyStoreException2(String message, Throwable cause) {
		super(message, cause);
	}
}
