/*
 * Lists the possible sources of root CA certificates for SSL. Each source is tied to a lookup-key
 * string, which toString returns.
 */
package unnamed;

public enum RootCaSource {
	ACCEPT_ANY("RootCACert:accept_any"),
	FROM_FILE("RootCACert:from_file"),
	FROM_RESOURCE("RootCACert:from_resource"),
	FROM_OS("RootCACert:from_os")
	;

	/**
	 * Also the fallback that fromLookupKey returns for any unrecognised key.
	 */
	public static final RootCaSource DEFAULT = ACCEPT_ANY;

	private final String lookupKey;

	RootCaSource(String t) {
		this.lookupKey = t;
	}

	@Override
	public String toString() {
		return lookupKey;
	}

	/**
	 * A null or unknown key never matches, because equals(null) is false, so it yields DEFAULT
	 * instead of an error.
	 */
	public static RootCaSource fromLookupKey(String lookup) {
		for (RootCaSource v : RootCaSource.values())
			if (v.lookupKey.equals(lookup))
				return v;

		return DEFAULT;
	}
}
