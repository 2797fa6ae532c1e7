/*
 * Names the UUID binary encodings and gives each one a long display label and a short label.
 */
package unnamed;

import org.pmw.tinylog.Logger;

/**
 * The different encodings for UUID data.
 */
public enum UuidEncoding
{
    CSUUID,
    JUUID,
    PYUUID,
    RAW;
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Every constant has its own case; the default branch only logs a warning and returns an
        // empty label.
        switch( this )
        {
            case CSUUID:
                return "Legacy .NET/C# Encoding";
            case JUUID:
                return "Legacy Java Encoding";
            case PYUUID:
                return "Legacy Python Encoding";
            case RAW:
                return "No Encoding / Raw Data";
            default:
                Logger.warn( "Reached unexpected code path. toString not defined for {0}", this );
                return "";
        }
    }
    
    public String toShortString()
    {
        switch( this )
        {
            case CSUUID:
                return ".NET UUID";
            case JUUID:
                return "Java UUID";
            case PYUUID:
                return "Python UUID";
            case RAW:
                // RAW is shown as LUUID, the same label that the default branch falls back to.
                return "LUUID";
            default:
                Logger.warn( "Reached unexpected code path. toString not defined for {0}", this );
                return "LUUID";
        }
    }
}
