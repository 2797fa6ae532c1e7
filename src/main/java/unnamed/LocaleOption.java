/*
 * Two locale choices whose display text doubles as their stored name, so fromName reverses
 * toString.
 */
package unnamed;

public enum LocaleOption
{
    CURRENT_LOCALE,
    ISO;

    @Override
    public String toString()
    {
        if( this.equals(CURRENT_LOCALE) ) { return "current locale"; }
        else if( this.equals(ISO) ) { return "ISO"; }
        else { return ""; }
    }
    
    public static LocaleOption fromName( final String name )
    {
        // Unknown names fall back to ISO; a null name throws NullPointerException.
        if( name.equals( CURRENT_LOCALE.toString() ) ) { return CURRENT_LOCALE; }
        else if( name.equals( ISO.toString() ) ) { return ISO; }
        else { return ISO; }
    }
}
