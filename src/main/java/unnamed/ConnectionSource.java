package unnamed;

import java.util.List;

/**
 * Loads a list of connections; EMPTY is a shared empty source.
 */
public interface ConnectionSource {

	List load();

	default String getSourceName() {
		// The default name is the implementing class's fully qualified name.
		return this.getClass().getName();
	}

	ConnectionSource EMPTY = new EmptySource();

}
