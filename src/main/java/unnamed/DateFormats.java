/*
 * Turns a zone setting into a Joda zone and supplies the display and ISO formatters; a null or
 * unknown setting falls back to the machine's default zone rather than failing.
 */
package unnamed;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Date formats for showing values. A zone setting is "UTC", an offset such as "+05:30", or
 * anything else (the preferences' "Local Time Zone") for this machine's zone.
 */
public final class DateFormats {

    private DateFormats() {
    }

    public static DateTimeZone zoneOf(String zone) {
        if( zone == null ) {
            return DateTimeZone.getDefault();
        }
        try {
            // forID throws IllegalArgumentException for an id it does not know, and the catch
            // turns that into the default zone.
            return DateTimeZone.forID(zone);
        }
        catch( IllegalArgumentException ex ) {
            return DateTimeZone.getDefault();
        }
    }

    /**
     * The current locale's medium date and time, with milliseconds, in the zone.
     */
    public static DateTimeFormatter forZone(String zone) {
        // Uses medium style for both date and time in the default locale; when that pattern has no
        // ":ss", the replace does nothing and no milliseconds are shown.
        String pattern = DateTimeFormat.patternForStyle("MM", null).replace(":ss", ":ss.SSS");
        return DateTimeFormat.forPattern(pattern).withZone(zoneOf(zone));
    }

    /**
     * e.g. 2020-01-31T10:00:00.000Z
     */
    public static DateTimeFormatter isoUtc() {
        return ISODateTimeFormat.dateTime().withZoneUTC();
    }

    /**
     * e.g. 2020-01-31T15:30:00.000+05:30, in the zone of the printed date.
     */
    public static DateTimeFormatter isoWithZone() {
        return ISODateTimeFormat.dateTime();
    }

    public static DateTime fromDate(Date date, String zone) {
        // A null date throws NullPointerException here.
        return fromMillis(date.getTime(), zone);
    }

    public static DateTime fromMillis(long millis, String zone) {
        return new DateTime(millis, zoneOf(zone));
    }
}
