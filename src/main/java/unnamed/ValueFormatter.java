/*
 * A visitor over the Java value a SqlValue carries: one method per value kind, each taking the
 * value as its Java type and returning an Object of the implementation's choosing.
 */
package unnamed;

import java.util.Date;

/**
 * Receives a SqlValue's value as the Java type of its kind: string (TEXT columns), text (JSON
 * columns), binary, fixed binary (ObjectIds), date, boolean, double, integer and long.
 */
public interface ValueFormatter {

    Object visitString(String value);

    Object visitText(String value);

    Object visitBinary(byte[] value);

    Object visitFixedBinary(byte[] value);

    Object visitDate(Date value);

    Object visitBoolean(Boolean value);

    Object visitDouble(Double value);

    Object visitInteger(Integer value);

    Object visitLong(Long value);
}
