/*
 * Subclasses give the search paths and a parser for the text of one file. load skips paths that
 * are not regular files and reads each of the others as UTF-8. It gathers every parsed connection
 * into one list, in path order.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * A source of connections kept by another tool in files: load reads each of its search paths that
 * exists and parses it. A file that fails to parse is logged and skipped.
 */
public abstract class ConnectionParser implements ConnectionSource {

	protected abstract Iterable getSearchPaths();

	public abstract List parseConnections(String input);

	@Override
	public List load() {
		List connections = new ArrayList();
		for (Object path : getSearchPaths()) {
			// Each path is cast to Path, so the search paths must hold Path objects.
			if (!Files.isRegularFile((Path) path)) {
				continue;
			}
			try {
				connections.addAll(parseConnections(new String(Files.readAllBytes((Path) path), StandardCharsets.UTF_8)));
			} catch (Exception e) {
				Logger.warn(e, "Unable to import the " + getSourceName() + " connections in '" + path + "'.");
			}
		}
		return connections;
	}
}
