package unnamed;

import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * The JAAS callback handler the Kerberos login module asks for the user name and password. It is
 * registered by class name as "auth.login.defaultCallbackHandler", so the credentials are handed
 * over in static fields before connecting and cleared right after.
 */
public class KerberosCallbackHandler implements CallbackHandler {

	private static volatile String username;

	private static volatile char[] password;

	public KerberosCallbackHandler() {
	}

	public static void setUsername(String name) {
		username = name;
	}

	/** Keeps a copy, so the caller's array may be wiped. */
	public static void setPassword(char[] secret) {
		password = secret == null ? null : secret.clone();
	}

	/** Wipes and forgets the credentials. */
	public static void clearCredentials() {
		char[] old = password;
		password = null;
		username = null;
		if (old != null) {
			Arrays.fill(old, ' ');
		}
	}

	@Override
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			if (callback instanceof NameCallback) {
				((NameCallback) callback).setName(username);
			} else if (callback instanceof PasswordCallback) {
				char[] secret = password;
				((PasswordCallback) callback).setPassword(secret == null ? null : secret.clone());
			} else {
				throw new UnsupportedCallbackException(callback);
			}
		}
	}
}
