package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Backs ConnectionSource.EMPTY: it loads an immutable empty list and has an empty name.
 */
final class EmptySource implements ConnectionSource {

	@Override
	public List load() {
		return Collections.emptyList();
	}

	@Override
	public String getSourceName() {
		return "";
	}

}
