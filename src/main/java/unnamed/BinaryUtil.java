/*
 * Maps BSON binary subtype bytes to display names, and finds the subtype of a comparison node's
 * value.
 */
package unnamed;

import java.util.UUID;

import org.bson.types.Binary;

/**
 * BSON binary subtypes.
 */
public final class BinaryUtil {

    private BinaryUtil() {
    }

    public static String subtypeName(byte subtype) {
        switch( subtype ) {
            case 0: return "Generic";
            case 1: return "Function";
            case 2: return "Binary (old)";
            case 3: return "UUID (legacy)";
            case 4: return "UUID";
            case 5: return "MD5";
            case 6: return "Encrypted";
            default:
                // byte is signed, so the mask turns e.g. (byte) 0x80, which is -128, into 128
                // before the comparison; 128 to 255 count as user defined and 7 to 127 as unknown.
                return (subtype & 0xFF) >= 0x80 ? "User defined" : "Unknown";
        }
    }

    /**
     * The subtype of a binary node's value: a raw byte[] is 0 and a java.util.UUID the legacy
     * UUID subtype 3; -1 for anything else.
     */
    public static int subtypeOf(ComparisonNode node) {
        Object value = node.getValue();
        if( value instanceof Binary ) {
            // A Binary carries its own subtype; getType returns a signed byte, which is widened to
            // int here.
            return ((Binary) value).getType();
        }
        if( value instanceof byte[] ) {
            return 0;
        }
        if( value instanceof UUID ) {
            return 3;
        }
        return -1;
    }
}
