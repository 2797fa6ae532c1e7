/*
 * Only a preset of JsonFragmentWriter: shell output mode plus a true second argument. All the
 * writing is done by the superclass.
 */
package unnamed;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Mongo shell style, indented: ObjectId("..."), ISODate("..."), NumberLong(1).
 */
public class ShellJsonWriter extends JsonFragmentWriter {

    public ShellJsonWriter() {
        super(JsonWriterSettings.builder().outputMode(JsonMode.SHELL), true);
    }
}
