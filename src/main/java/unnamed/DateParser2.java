/*
 * Tries a fixed list of formatters in turn on the trimmed text and returns the result of the first
 * that parses; if every one fails, the result is null instead of an exception.
 */
package unnamed;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Reads a date typed as text: ISO 8601 ("2020-01-31", "2020-01-31T10:00:00.000Z") or
 * "yyyy-MM-dd HH:mm[:ss[.SSS]]". Text without a zone is taken as UTC.
 */
public final class DateParser2 {

    private static final DateTimeFormatter[] FORMATS = {
        ISODateTimeFormat.dateTimeParser().withOffsetParsed().withZone(DateTimeZone.UTC),
        DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(DateTimeZone.UTC),
        DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(DateTimeZone.UTC),
        DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withZone(DateTimeZone.UTC),
    };

    private DateParser2() {
    }

    /**
     * @return the date, or null when the text is no date in these forms
     */
    public static DateTime parse(String text) {
        if( text == null ) {
            return null;
        }
        String trimmed = text.trim();
        // For example "2020-01-31 10:00" fails the ISO parser and the two longer patterns, then
        // matches the last one; an empty string fails all four and gives null.
        for( DateTimeFormatter format : FORMATS ) {
            try {
                return format.parseDateTime(trimmed);
            }
            catch( IllegalArgumentException ex ) {
                // try the next form
            }
        }
        return null;
    }
}
