/*
 * Configures JsonFragmentWriter with a builder whose output mode is STRICT or RELAXED, chosen by
 * the strict flag.
 */
package unnamed;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * mongoexport style extended JSON ({"$oid": ...}, {"$date": ...}): relaxed, or strict with dates
 * as milliseconds.
 */
public class ExportJsonWriter extends JsonFragmentWriter {

    public ExportJsonWriter(boolean strict) {
        super(JsonWriterSettings.builder().outputMode(strict ? JsonMode.STRICT : JsonMode.RELAXED), true);
    }
}
