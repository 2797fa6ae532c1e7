package unnamed;

/**
 * An editor tab whose work is kept as a script file: the File menu opens one into it and saves it.
 * A tab with running results says so, so it isn't closed unasked.
 */
public interface ConnectionProvider {

	void openScript();

	void saveScript();

	void saveScriptAs();

	default boolean isActiveResultBusy() {
		return false;
	}
}
