/*
 * Exercises BsonConverter in several roles. It classifies Java values into ValueType, turns a
 * driver document into a Document2 tree of ComparisonNodes and back, and renders nodes as JSON in
 * several export styles and writer modes. It also checks type conversion of single values and
 * DateParser's parsing of shell-style JSON, including where a syntax error is reported.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.Date;
import java.util.UUID;

import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

class BsonConverterTest {

    private final BsonConverter converter = new BsonConverter();

    /**
     * Built anew on each call so that the round trip compares against an independent equal
     * instance. It mixes an ObjectId, a long, an array holding a string and a nested document, and
     * the epoch date, each of which has its own JSON form.
     */
    private static BasicDBObject sample() {
        BasicDBList tags = new BasicDBList();
        tags.add("a");
        tags.add(new BasicDBObject("k", 1));
        return new BasicDBObject("_id", new ObjectId("5f0000000000000000000001"))
                .append("n", 5L).append("tags", tags).append("when", new Date(0));
    }

    @Test
    void scopedCodeAndUuidAreDetectedBeforeTheirGeneralTypes() {
        // In the BSON library CodeWScope extends Code, so it is told apart only if it is tested
        // first. A UUID is classed as BINARY, and a class with no mapping as UNKNOWN.
        assertEquals(ValueType.CODE_WITH_SCOPE, converter.bsonTypeOf(new CodeWScope("f()", new BasicDBObject())));
        assertEquals(ValueType.CODE, converter.bsonTypeOf(new Code("f()")));
        assertEquals(ValueType.BINARY, converter.bsonTypeOf(UUID.randomUUID()));
        assertEquals(ValueType.UNKNOWN, converter.bsonTypeOf(new StringBuilder()));
    }

    @Test
    void treeKeepsOrderTypesAndElementIndexesAndConvertsBack() {
        Document2 doc = BsonConverter.toTree(sample(), "t");
        assertEquals("[_id, n, tags, when]", doc.getFields().stream().map(ComparisonNode::getName).toList().toString());
        // Array elements become children named by their index, so tags.1.k reaches k in the second
        // element; the int 1 is NUMBER_INT.
        ComparisonNode k = doc.getField("tags.1.k");
        assertEquals(ValueType.NUMBER_INT, k.getType());
        assertEquals("tags.1.k", k.getPath().toString());
        assertTrue(doc.getId().isDocumentId());
        assertEquals(sample(), BsonConverter.toDBObject(doc));
    }

    @Test
    void jsonStylesAndWriterModes() {
        Document2 doc = BsonConverter.toTree(sample(), "t");
        FragmentFactory shell = converter.fragmentFactoryFor(ExportField.JSON_MONGO_SHELL_SINGLELINE);
        // The single-line shell style wraps the long in NumberLong and the date in ISODate, and
        // keeps the fields in their original order.
        assertEquals("{\"_id\": ObjectId(\"5f0000000000000000000001\"), \"n\": NumberLong(5), \"tags\": [\"a\", {\"k\": 1}], "
                + "\"when\": ISODate(\"1970-01-01T00:00:00.000Z\")}", shell.createFragmentWith(doc, JsonWriterMode.NONE).text);
        assertEquals("\"tags.1.k\": 1", shell.createFragmentWith(doc.getField("tags.1.k"), JsonWriterMode.FIELD_WITH_FULL_PATHNAME).text);
        assertEquals("[\"a\", {\"k\": 1}]", shell.createFragmentWith(doc.getField("tags"), JsonWriterMode.FIELD_VALUE_ONLY).text);
        // The strict export style writes the date as $date with epoch milliseconds, over several
        // lines with a two-space indent. The simple style gives a plain ISO string without
        // milliseconds.
        assertEquals("{\n  \"$date\": 0\n}", converter.fragmentFactoryFor(ExportField.JSON_MONGOEXPORT_STRICT)
                .createFragmentWith(doc.getField("when"), JsonWriterMode.FIELD_VALUE_ONLY).text);
        assertEquals("\"1970-01-01T00:00:00Z\"", converter.fragmentFactoryFor(ExportField.JSON_SIMPLE_MULTILINE)
                .createFragmentWith(doc.getField("when"), JsonWriterMode.FIELD_VALUE_ONLY).text);
    }

    @Test
    void conversionsThatCannotParseGiveNull() {
        assertEquals(42, converter.convertValue(ValueType.STRING, "42", ValueType.NUMBER_INT));
        // Input that does not parse, or a type pair with no conversion, yields null instead of an
        // exception.
        assertNull(converter.convertValue(ValueType.STRING, "not an id", ValueType.OBJECT_ID));
        assertNull(converter.convertValue(ValueType.ARRAY, new BasicDBList(), ValueType.STRING));
    }

    @Test
    void shellJsonParsesAndASyntaxErrorSaysWhere() {
        BasicDBObject parsed = new DateParser().parse("{a: NumberLong(3), b: /x/i}");
        assertEquals(3L, parsed.get("a"));
        JsonSyntaxException error = assertThrows(JsonSyntaxException.class, () -> new DateParser().parse("{a: 1,\n  b: }"));
        assertEquals(2, error.getLine());
        // Line and column are both 1-based: the stray brace in "  b: }" is the sixth character of
        // the second line.
        assertEquals(6, error.getColumn());
    }
}
