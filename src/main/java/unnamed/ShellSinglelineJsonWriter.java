/*
 * Configures JsonFragmentWriter with the driver's shell output mode, passing false as the second
 * argument where SimpleJsonWriter passes true.
 */
package unnamed;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Mongo shell style on one line.
 */
public class ShellSinglelineJsonWriter extends JsonFragmentWriter {

    public ShellSinglelineJsonWriter() {
        super(JsonWriterSettings.builder().outputMode(JsonMode.SHELL), false);
    }
}
