/*
 * Maps a file name to where that file is kept, or null when it has no place.
 */
package unnamed;

import java.io.File;

/**
 * Finds where the file for a given name is kept; null where it cannot be placed.
 */
public interface FileLocator {

	File locate(String path);
}
