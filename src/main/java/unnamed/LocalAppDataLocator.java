/*
 * Maps a path to a file under the user's AppData/Local directory. The path runs through a folder
 * named from the Base64 MD5 digest of a fixed string, then a folder from the sanitized path, then
 * a fixed file name. Returns null when MD5 is unavailable.
 */
package unnamed;

import com.google.common.io.BaseEncoding;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class LocalAppDataLocator implements FileLocator {

	@Override
	public File locate(String path) {
		String localAppData = AppContext.getInstance().getHomeDirectory() + "/AppData/Local/";
		if (null == localAppData)
			return null;
		MessageDigest hasher = null;
		try {
			hasher = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		byte[] digest = hasher.digest("t3/dataman/mongodb/app/AppRunner".replace('/', '.').getBytes());
		// The Base64 characters '+', '/' and '=' become '-', so the name works as a directory.
		String appDirName = BaseEncoding.base64().encode(digest).replaceAll("[^a-zA-Z0-9.-]", "-");
		String cleanedFilename = path.replaceAll("[^a-zA-Z0-9.-]", "_");
		return new File(new File(new File(localAppData, appDirName), cleanedFilename), "{1C957182-3C66-4883-11CD-E6C41BA710CA}");
	}
}
