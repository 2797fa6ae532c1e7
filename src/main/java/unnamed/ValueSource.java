/*
 * Declares nine getters, one for each value kind, each returning a plain Object.
 */
package unnamed;

public interface ValueSource {
    Object getString();

    Object getBoolean();

    Object getBinary();

    Object getBlob();

    Object getDate();

    Object getDouble();

    Object getInteger();

    Object getText();

    Object getLong();
}
