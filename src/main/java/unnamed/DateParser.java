/*
 * Reads shell-style JSON text through the BSON library's JsonReader into a BasicDBObject. The
 * input is wrapped in a counting reader so that any failure becomes a JsonSyntaxException carrying
 * the character position where parsing stopped. After the document, only white space may remain.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObjectCodec;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.bson.BsonInvalidOperationException;
import org.bson.codecs.DecoderContext;
import org.bson.json.JsonParseException;
import org.bson.json.JsonReader;

/**
 * Parses a JSON document as the mongo shell writes it: unquoted keys, ObjectId("..."),
 * ISODate("..."), NumberLong(..), /regex/, and the extended JSON forms.
 */
public class DateParser {

    /**
     * Shared by all calls; decode yields a DBObject, which is cast to BasicDBObject.
     */
    private static final DBObjectCodec CODEC = new DBObjectCodec();

    /**
     * @throws JsonSyntaxException where the text stops being valid JSON
     */
    public BasicDBObject parse(String text) {
        CountingReader reader = new CountingReader(new StringReader(text));
        try {
            JsonReader json = new JsonReader(reader);
            BasicDBObject result = (BasicDBObject) CODEC.decode(json, DecoderContext.builder().build());
            // Anything but white space after the document is an error too.
            int next;
            while( (next = reader.read()) != -1 ) {
                if( !Character.isWhitespace(next) ) {
                    // count is the number of characters taken so far, so count - 1 is the
                    // zero-based index of the one just read: after the eighth character, 8 - 1 =
                    // 7.
                    throw new JsonSyntaxException("Unexpected text after the document", text, reader.count - 1);
                }
            }
            return result;
        }
        catch( JsonParseException | BsonInvalidOperationException | IllegalArgumentException ex ) {
            // The reader has consumed the offending character when it fails.
            throw new JsonSyntaxException(ex.getMessage(), text, reader.count - 1);
        }
        catch( IOException ex ) {
            throw new JsonSyntaxException(ex.getMessage(), text, reader.count);
        }
    }

    /**
     * Wraps the input to count the characters it hands out; the end of input (-1) is not counted.
     */
    private static final class CountingReader extends Reader {
        private final Reader in;
        private int count;

        CountingReader(Reader in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            int c = in.read();
            if( c != -1 ) {
                count++;
            }
            return c;
        }

        @Override
        public int read(char[] buf, int off, int len) throws IOException {
            // A zero-length request returns 0 without reading, as the Reader contract requires.
            if( len == 0 ) {
                return 0;
            }
            // Hands out at most one character per call, even when more are asked for, so count
            // rises one character at a time as the caller takes them.
            int c = read();
            if( c == -1 ) {
                return -1;
            }
            buf[off] = (char) c;
            return 1;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
