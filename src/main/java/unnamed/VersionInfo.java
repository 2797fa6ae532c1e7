/*
 * Holds the application's major and minor version, build time and start time. fromUrl chooses the
 * source: for a JAR URL it reads BuildInfo through JarUtils for this class, otherwise it logs
 * warnings and builds a BuildInfo whose build time is now. Both paths end in fromManifest, which
 * stamps the start time at the moment of that call.
 */
package unnamed;

import java.io.IOException;
import java.net.URL;
import java.time.Instant;
import java.util.Date;

import org.pmw.tinylog.Logger;

public class VersionInfo {

	private final int majorVersion;
	private final int minorVersion;
	private final Date buildDate;
	private final Date startTime;

	public VersionInfo(int majorVersion, int minorVersion, Date buildDate, Date startTime) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.buildDate = buildDate;
		this.startTime = startTime;
	}

	public static VersionInfo fromUrl(URL url) {
		// Only this check uses url; the build info itself is read for VersionInfo.class.
		if (JarUtils.isJarUrl(url)) {
			try {
				BuildInfo buildInfo = JarUtils.readBuildInfo(VersionInfo.class);
				return fromManifest(buildInfo);
			} catch (IOException e) {
				// A read failure becomes an unchecked SecurityException, so callers need no throws
				// clause.
				throw new SecurityException("Could not access JAR.");
			}
		}
		Logger.warn("Skipped reading jar manifest.mf, generating debug values for testing only.");
		// The version numbers stay at whatever a new BuildInfo holds; only the build time is set.
		BuildInfo buildInfo = new BuildInfo();
		buildInfo.setBuildTime(new Date());
		Logger.warn(buildInfo.toString());
		return fromManifest(buildInfo);
	}

	public static VersionInfo fromManifest(BuildInfo buildInfo) {
		return new VersionInfo(buildInfo.getMajorVersion(), buildInfo.getMinorVersion(), buildInfo.getBuildTime(),
				Date.from(Instant.now()));
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public Date getBuildDate() {
		return buildDate;
	}

	public Date getStartTime() {
		return startTime;
	}
}
