/*
 * Each ValueKindVisitor callback maps to one typed converter, so visiting a value kind with this
 * object yields the wrapped value coerced to that kind. The numeric converters share one scheme:
 * NumberUtil.toNumber then NumberUtil.convertTo, with Booleans as fallback mapped to 1 or 0 and
 * anything else to null. Byte results go through ValueConversions.encodeBytes or encodeLong,
 * except the fixed-binary path, which returns raw bytes.
 */
package unnamed;

import java.util.Date;
import java.util.Optional;

import org.bson.BasicBSONObject;
import org.bson.BsonBinary;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

/**
 * Wraps one raw BSON or Java value and converts it on demand to whichever type a ValueKindVisitor
 * callback asks for. A conversion that does not apply returns null rather than throwing.
 */
final class ObjectConverter implements ValueKindVisitor<Object> {
    final Object value;

    ObjectConverter(Object value) {
        this.value = value;
    }

    public String asString() {
        return ValueConversions.toDisplayString(value);
    }

    /**
     * Truthiness rules: Booleans as they are, undefined false, strings true when non-empty,
     * numbers true unless zero or NaN (0.0 gives false, -3 gives true), BSON objects and embedded
     * documents true, anything else true unless null. Strings are tested before numbers, so a
     * String never reaches NumberUtil.
     */
    public Boolean asBoolean() {
        if (value instanceof Boolean) {
            return ((Boolean) value);
        }
        if (value instanceof BsonUndefined) {
            return false;
        }
        if (value instanceof String) {
            return !((String) value).isEmpty();
        }
        if (NumberUtil.toNumber(value).isPresent()) {
            Double number = ((Number) NumberUtil.toNumber(value).get()).doubleValue();
            if (number != null) {
                if (Double.isNaN(number)) {
                    return false;
                }
                return number != 0;
            }
            return null;
        }
        if (value instanceof BasicBSONObject) {
            return true;
        }
        if (value instanceof EmbeddedDocument) {
            return true;
        }
        return value != null;
    }

    /**
     * Raw bytes of a Binary or BsonBinary, or the 12 bytes of an ObjectId, with no encoding; any
     * other value gives null.
     */
    public byte[] asBinaryData() {
        if (value instanceof Binary) {
            return ((Binary) value).getData();
        } else if (value instanceof BsonBinary) {
            return ((BsonBinary) value).getData();
        } else if (value instanceof ObjectId) {
            return ((ObjectId) value).toByteArray();
        }
        return null;
    }

    /**
     * Same byte sources as asBinaryData plus plain byte arrays, each passed through encodeBytes; a
     * BSONTimestamp encodes its seconds value and a Date its epoch milliseconds through
     * encodeLong.
     */
    public byte[] asByteArray() {
        if (value instanceof byte[]) {
            return ValueConversions.encodeBytes((byte[]) value);
        } else if (value instanceof Binary) {
            return ValueConversions.encodeBytes(((Binary) value).getData());
        } else if (value instanceof ObjectId) {
            return ValueConversions.encodeBytes(((ObjectId) value).toByteArray());
        } else if (value instanceof BsonBinary) {
            return ValueConversions.encodeBytes(((BsonBinary) value).getData());
        } else if (value instanceof BSONTimestamp) {
            return ValueConversions.encodeLong(((BSONTimestamp) value).getTime());
        } else if (value instanceof Date) {
            return ValueConversions.encodeLong(((Date) value).toInstant().toEpochMilli());
        }
        return null;
    }

    public Date asDate() {
        return (Date) ValueConversions.toDate(value).orElse(null);
    }

    /**
     * If convertTo returns null, Optional.map yields empty, so the Boolean fallback runs and gives
     * 1.0, 0.0 or null.
     */
    public Double asDouble() {
        Optional c = NumberUtil.toNumber(value).map(n -> NumberUtil.convertTo(Double.class, n));
        return (Double) c.orElseGet(() -> {
            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1.0 : 0.0;
            }
            return null;
        });
    }

    /**
     * Follows the asDouble scheme with an Integer target and 1 or 0 for Booleans.
     */
    public Integer asInteger() {

        Optional c = NumberUtil.toNumber(value).map(n -> NumberUtil.convertTo(Integer.class, n));
        return (Integer) c.orElseGet(() -> {
            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1 : 0;
            }
            return null;
        });

    }

    /**
     * Non-finite numbers, NaN or infinite, whether a Number or a Decimal128, yield null; every
     * other value is rendered by BsonConverter.toStrictJson.
     */
    public String asText() {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (Double.isInfinite(n.doubleValue())) {
                return null;
            }
            if (Double.isNaN(n.doubleValue())) {
                return null;
            }
        } else if (value instanceof Decimal128) {
            Decimal128 d = (Decimal128) value;
            if (d.isNaN()) {
                return null;
            }
            if (d.isInfinite()) {
                return null;
            }
        }
        return BsonConverter.toStrictJson(value);
    }

    public Long asLong() {
        Optional c = NumberUtil.toNumber(value).map(n -> NumberUtil.convertTo(Long.class, n));
        return (Long) c.orElseGet(() -> {
            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1l : 0l;
            }
            return null;
        });
    }

    /**
     * The ValueKindVisitor callbacks below only delegate to the typed converters above.
     */
    @Override
    public Object onLong() {
        return asLong();
    }

    @Override
    public Object onText() {
        return asText();
    }

    @Override
    public Object onInteger() {
        return asInteger();
    }

    @Override
    public Object onDouble() {
        return asDouble();
    }

    @Override
    public Object onDate() {
        return asDate();
    }

    @Override
    public Object onBinary() {
        // onBinary encodes through asByteArray, while onFixedBinary returns the raw bytes of
        // asBinaryData.
        return asByteArray();
    }

    @Override
    public Object onFixedBinary() {
        return asBinaryData();
    }

    @Override
    public Object onBoolean() {
        return asBoolean();
    }

    @Override
    public Object onString() {
        return asString();
    }

}
