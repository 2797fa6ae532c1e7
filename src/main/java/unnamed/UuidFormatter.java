/*
 * Turns 16-byte binary values into UUIDs or their text. Legacy data is read with both 8-byte
 * halves little-endian, everything else big-endian.
 */
package unnamed;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * UUIDs from binary values: subtype 4 holds the 16 bytes in standard order, subtype 3 in the
 * Java driver's legacy order (each 8-byte half little-endian).
 */
public final class UuidFormatter {

    private UuidFormatter() {
    }

    public static UUID fromLegacyBytes(byte[] data) {
        // Any other length is refused, including an empty array.
        if( data.length != 16 ) {
            throw new IllegalArgumentException("A UUID needs 16 bytes, not " + data.length);
        }
        // Both longs are read little-endian: a first half of 01 followed by seven 00 bytes gives a
        // most significant long of 1.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        long most = buffer.getLong();
        long least = buffer.getLong();
        return new UUID(most, least);
    }

    public static String toString(UUID uuid) {
        return uuid.toString();
    }

    /**
     * Standard byte order; data of another length than 16 shows as hex.
     */
    public static String toString(byte[] data) {
        // Guava's base16 gives upper-case hex, so the bytes 0A 0B 0C show as "0A0B0C".
        if( data.length != 16 ) {
            return BaseEncoding.base16().encode(data);
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return new UUID(buffer.getLong(), buffer.getLong()).toString();
    }
}
