/*
 * Holds build metadata read from a jar manifest: a numeric software id, build time, JDK, tag,
 * commit hashes and a dotted version string. loadAttributes copies each recognised key through its
 * setter and leaves a field untouched when its key is absent. setLongVersionNumber also splits the
 * version into major, minor and patch numbers. The raw Attributes object is kept so toString can
 * report how many entries it held.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.Attributes;

import org.pmw.tinylog.Logger;

public class BuildInfo
{
    /**
     * Stays -1 until a manifest with a SoftwareId entry is loaded.
     */
    private int softwareId = -1;
    private Date buildTime = null;
    private String buildJdk = null;
    private Attributes attributes = null;
    
    private String buildCommit = null;
    private String buildCommitAbbrev = null;
    private String buildTag = null;
    private String longVersionNumber;
	private int majorVersion;
	private int minorVersion;
	private int patchVersion;
    
    public void setSoftwareId(int value)
    {
        softwareId = value;
    }
    
    public int getSoftwareId()
    {
        return softwareId;
    }
    
    public void setBuildTime(Date date)
    {
        buildTime = date;
    }
    
    public Date getBuildTime()
    {
        return buildTime;
    }
    
    public void setBuildJdk(String value)
    {
        buildJdk = value;
    }
    
    public String getBuildJdk()
    {
        return buildJdk;
    }
    
    public String getBuildCommit() {
		return buildCommit;
	}

	public void setBuildCommit(String buildCommit) {
		this.buildCommit = buildCommit;
	}

	public String getBuildCommitAbbrev() {
		return buildCommitAbbrev;
	}

	public void setBuildCommitAbbrev(String buildCommitAbbrev) {
		this.buildCommitAbbrev = buildCommitAbbrev;
	}

	public String getBuildTag() {
		return buildTag;
	}

	public void setBuildTag(String buildTag) {
		this.buildTag = buildTag;
	}
	
	public void setLongVersionNumber(String version) {
		longVersionNumber = version;
		
		// split takes a regex, so the dot is escaped. Only a three-part string is parsed: "2.10.3"
		// gives 2, 10 and 3, while "2.10" changes nothing. Parts are assigned in order, so "2.x.3"
		// sets major to 2 and then stops, leaving minor and patch as they were. A null version
		// throws here.
		String[] parts = version.split("\\.");
		if (parts.length == 3) {
			try {
				majorVersion = Integer.valueOf(parts[0]);
				minorVersion = Integer.valueOf(parts[1]);
				patchVersion = Integer.valueOf(parts[2]);
			}
			catch (NumberFormatException e) {
			}
		}
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public int getPatchVersion() {
		return patchVersion;
	}

	public String getLongVersionNumber() {
		return longVersionNumber;
	}

	@Override
    public String toString()
    {
        // A null build time prints as "null" through %tc, and the count is 0 when no attributes
        // were loaded.
        return String.format(" SoftwareID: %d%n BuildTime %tc%n BuildJdk %s%n (%d attributes)", getSoftwareId(), getBuildTime(), getBuildJdk(), (null == attributes) ? 0 : attributes.size());
    }

    public void loadAttributes(Attributes atts)
    {
        // The attributes are stored before any parsing, so they stay available even if a later
        // step throws. A non-numeric SoftwareId makes Integer.valueOf throw NumberFormatException
        // out of this method.
        attributes = atts;
        String sidStr = atts.getValue("SoftwareId");
        if (null != sidStr)
        {
            setSoftwareId(Integer.valueOf(sidStr));
        }
        String dateStr = atts.getValue("Build-Time");
        if (null != dateStr)
        {
	        try
	        {
	            // Minute-precision pattern; a value that does not parse is logged and the previous
	            // build time is kept.
	            setBuildTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateStr));
	        }
	        catch (ParseException ex)
	        {
	            Logger.error(ex, "Date Formatting Issue");
	        }
        }
        
        String jdkStr = atts.getValue("Build-Jdk");
        if (null != jdkStr)
        {
        	setBuildJdk(jdkStr);
        }
        
        String buildTagStr = atts.getValue("BuildTag");
        if (null != buildTagStr)
        {
        	setBuildTag(buildTagStr);
        }
        
        String buildCommitStr = atts.getValue("BuildCommit");
        if (null != buildCommitStr)
        {
        	setBuildCommit(buildCommitStr);
        }
        
        String buildAbbrevStr = atts.getValue("BuildCommitAbbrev");
        if (null != buildAbbrevStr)
        {
        	setBuildCommitAbbrev(buildAbbrevStr);
        }
        
        String longVerNumStr = atts.getValue("LongVersionNumber");
        if (null != longVerNumStr)
        {
        	setLongVersionNumber(longVerNumStr);
        }
    }
    
    public Attributes getAttributes()
    {
        return attributes;
    }

}
