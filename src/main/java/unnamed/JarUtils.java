package unnamed;

import com.google.common.io.Files;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JarUtils {
	/**
	 * Accepts a jar: URL as is; any other URL is wrapped as "jar:<url>!/" so the connection points
	 * at the archive root.
	 */
	public static JarFile openJarFile(URL url) throws IOException {
		URL jarUrl;
    	if (url.getProtocol().equalsIgnoreCase("jar")) {
    		jarUrl = url;
    	}
    	else {
    		jarUrl = new URL("jar:" + url.toString() + "!/");
    	}
    	JarURLConnection conn = (JarURLConnection) jarUrl.openConnection();
    	// With caching off, the JarFile returned is not the one shared by other cached jar
    	// connections.
    	conn.setUseCaches(false);
    	return conn.getJarFile();
	}
	
    /**
     * Reads the build information from the manifest of the jar that contains the given class.
     * @return the build information read from the manifest's main attributes
	 * @throws IOException if the manifest cannot be read
    */
    public static BuildInfo readBuildInfo(Class clazz) throws IOException
    {
        BuildInfo info = new BuildInfo();
        // For a class loaded from a directory this location is not a jar, so opening it fails and
        // ends up in the IOException below.
        URL clazzUrl = clazz.getProtectionDomain().getCodeSource().getLocation();
        try
        {
        	JarFile jar = openJarFile(clazzUrl);
        	Manifest man = jar.getManifest();
        	info.loadAttributes(man.getMainAttributes());
            return info;
        }
        catch (SecurityException|IOException e)
        {
        	// SecurityException is wrapped too, so callers handle one checked type; the original
        	// is kept as the cause.
        	IOException ex = new IOException("Failed to read the metadata.");
        	ex.initCause(e);
            throw ex;
        }
    }
    
    /**
     * True only for file: URLs whose path ends in ".jar" in any case; a jar: URL gives false.
     */
    public static boolean isJarUrl(URL url) {
		return url.getProtocol().equalsIgnoreCase("file")
				&& Files.getFileExtension(url.getFile()).equalsIgnoreCase("jar");
	}
    
    
    public static URL getClassLocation(Class clazz) {
    	return clazz.getProtectionDomain().getCodeSource().getLocation();
    }
}
