package unnamed;

/**
 * JSON text that does not parse, with where it stopped: the character offset and its 1-based
 * line and column.
 */
public class JsonSyntaxException extends RuntimeException {

    private final int offset;
    private final int line;
    private final int column;
    private int field;

    public JsonSyntaxException(String message, String text, int offset) {
        super(message);
        this.offset = Math.max(0, Math.min(offset, text.length()));
        int ln = 1;
        int lineStart = 0;
        for( int i = 0; i < this.offset; i++ ) {
            if( text.charAt(i) == '\n' ) {
                ln++;
                lineStart = i + 1;
            }
        }
        this.line = ln;
        this.column = this.offset - lineStart + 1;
    }

    public int getOffset() {
        return offset;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    /**
     * Which text of a query did not parse: 0 the query, 1 the projection, 2 the sort.
     */
    public int getField() {
        return field;
    }

    public JsonSyntaxException setField(int field) {
        this.field = field;
        return this;
    }
}
