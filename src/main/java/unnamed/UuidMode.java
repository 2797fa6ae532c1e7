package unnamed;

/**
 * The different modes of UUID conversions.
 */
public enum UuidMode
{
    NONE,

    OBJECT_ID,

    UUID,

    STRING_OBJECT_ID,

    STRING_UUID;
    
    /**
     * Get the text representation of this mode.
     * @return A text representation.
     */
    @Override
    public String toString()
    {
        // These texts must match fromValue exactly, case included, so that toString followed by
        // fromValue returns the same constant.
        if( this == NONE ) { return "none"; }
        else if( this == OBJECT_ID ) { return "objectId"; }
        else if( this == UUID ) { return "uuid"; }
        else if( this == STRING_OBJECT_ID ) { return "stringObjectId"; }
        else if( this == STRING_UUID ) { return "stringUUID"; }
        else { return super.toString(); }
    }
        
    /**
     * Get the UUID mode matching the provided text value.
     * @param text A text representation of a UUID mode.
     * @return A matching value, or `NONE` if none could be obtained.
     */
    public static UuidMode fromValue( final Object text )
    {
        // Null and unrecognised text both give NONE, so a misspelt value silently becomes NONE.
        // Any object is accepted and compared via its toString.
        if( text == null ) { return NONE; }
        else
        {
            final String mode = text.toString();
            
            if( mode.equals("none") ) { return NONE; }
            else if( mode.equals("objectId") ) { return OBJECT_ID; }
            else if( mode.equals("uuid") ) { return UUID; }
            else if( mode.equals("stringObjectId") ) { return STRING_OBJECT_ID; }
            else if( mode.equals("stringUUID") ) { return STRING_UUID; }
            else { return NONE; }
        }
    }
}
