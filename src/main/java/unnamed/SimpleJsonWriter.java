/*
 * Configures JsonFragmentWriter with relaxed-mode settings whose converters replace each
 * extended-JSON type wrapper with a bare string, number or null.
 */
package unnamed;

import com.google.common.io.BaseEncoding;

import java.time.Instant;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Plain JSON: ids, dates, binaries, regular expressions and the other BSON types as strings,
 * every number as a number.
 */
public class SimpleJsonWriter extends JsonFragmentWriter {

    public SimpleJsonWriter() {
        // Examples: an ObjectId becomes its hex string, and a date of epoch millis 0 becomes
        // 1970-01-01T00:00:00Z. A regex with pattern a+ and options i becomes /a+/i. Binary keeps
        // only its base64 data and drops the subtype. Int64, decimal128 and timestamp values are
        // written as numbers from their decimal text, with a timestamp giving its full 64-bit
        // value. Undefined becomes null.
        super(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED)
                .objectIdConverter((value, writer) -> writer.writeString(value.toHexString()))
                .dateTimeConverter((value, writer) -> writer.writeString(Instant.ofEpochMilli(value).toString()))
                .int64Converter((value, writer) -> writer.writeNumber(value.toString()))
                .decimal128Converter((value, writer) -> writer.writeNumber(value.toString()))
                .binaryConverter((value, writer) -> writer.writeString(BaseEncoding.base64().encode(value.getData())))
                .regularExpressionConverter((value, writer) -> writer.writeString("/" + value.getPattern() + "/" + value.getOptions()))
                .timestampConverter((value, writer) -> writer.writeNumber(Long.toString(value.getValue())))
                .javaScriptConverter((value, writer) -> writer.writeString(value))
                .symbolConverter((value, writer) -> writer.writeString(value))
                .undefinedConverter((value, writer) -> writer.writeNull())
                .minKeyConverter((value, writer) -> writer.writeString("MinKey"))
                .maxKeyConverter((value, writer) -> writer.writeString("MaxKey")), true);
    }
}
