/*
 * Implements ValueSource with all nine getters returning null, for string, boolean, binary, blob,
 * date, double, integer, text and long alike, so a caller gets a source that yields no value of
 * any kind.
 */
package unnamed;

public class EmptyValueSource implements ValueSource {
    @Override
    public Object getString() {
        return null;
    }

    @Override
    public Object getBoolean() {
        return null;
    }

    @Override
    public Object getBinary() {
        return null;
    }

    @Override
    public Object getBlob() {
        return null;
    }

    @Override
    public Object getDate() {
        return null;
    }

    @Override
    public Object getDouble() {
        return null;
    }

    @Override
    public Object getInteger() {
        return null;
    }

    @Override
    public Object getText() {
        return null;
    }

    @Override
    public Object getLong() {
        return null;
    }
}
