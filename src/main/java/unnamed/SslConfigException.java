package unnamed;

/**
 * KeyStoreException2 variant that also keeps a reference to the SslSocketFactoryBuilder involved,
 * next to the message and cause.
 */
public class SslConfigException extends KeyStoreException2 {

	final SslSocketFactoryBuilder builder;

	public SslConfigException(SslSocketFactoryBuilder builder, String msg, Throwable cause) {
		super(msg, cause);
		this.builder = builder;
	}

}
