package unnamed;

import com.google.common.base.Preconditions;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

/**
 * A Number backed by a Decimal128. equals compares the stored representation, while compareTo
 * compares numeric value, so 1.0 and 1.00 compare as 0 but are not equal.
 */
public final class Decimal128Number extends Number implements Comparable {

    private final Decimal128 decimal;

    /**
     * Create a Decimal128Number that can be accessed as a {@link Number} on the Java side and as an {@link Decimal128} on the MongoDB side.
     *
     * @param decimal the decimal value
     */
    public Decimal128Number(final Decimal128 decimal) {
        Preconditions.checkNotNull(decimal);
        this.decimal = decimal;
    }

    /**
     * Create a Decimal128Number from a {@link Number}. The number is normalized first; a value of an unsupported kind gives zero.
     *
     * @param number the number value
     */
    public Decimal128Number(final Number number) {
        Preconditions.checkNotNull(number);

        // Only Integer, Long, Double and Decimal128Number results are converted. Any other kind
        // becomes zero.
        Number normNumber = NumberUtil.normalize(number);

        if (normNumber instanceof Integer) {
            this.decimal = new Decimal128(((Integer)normNumber).intValue());
        } else if (normNumber instanceof Long) {
            this.decimal = new Decimal128(((Long)normNumber).longValue());
        } else if (normNumber instanceof Double) {

            // Going through toString keeps the short decimal form, so 0.1 becomes 0.1 rather than
            // the double's full binary expansion. The NaN and Infinity strings also parse.
            this.decimal = Decimal128.parse(normNumber.toString());
        } else if (normNumber instanceof Decimal128Number) {
            this.decimal = ((Decimal128Number)normNumber).decimal;
        } else {
            this.decimal = new Decimal128(0L);
        }
    }

    /**
     * Create a Decimal128Number from an {@link Integer}.
     *
     * @param i the number value
     */
    public Decimal128Number(final Integer i) {
        Preconditions.checkNotNull(i);

        this.decimal = new Decimal128(i.intValue());
    }

    /**
     * Create a Decimal128Number from a {@link Long}.
     *
     * @param l the number value
     */
    public Decimal128Number(final Long l) {
        Preconditions.checkNotNull(l);
        this.decimal = new Decimal128(l.longValue());
    }

    /**
     * Create a Decimal128Number from a {@link Double}.
     *
     * @param d the number value
     */
    public Decimal128Number(final Double d) {
        Preconditions.checkNotNull(d);
        this.decimal = Decimal128.parse(d.toString());
    }

    /**
     * Create a Decimal128Number from a {@link BigDecimal}.
     *
     * @param bd the number value
     */
    public Decimal128Number(final BigDecimal bd) {
        Preconditions.checkNotNull(bd);
        // Decimal128 throws if the BigDecimal cannot be held exactly, for example with more than
        // 34 significant digits.
        this.decimal = new Decimal128(bd);
    }

    /**
     * Get the underlying value as a java.lang.Number object.
     *
     * @return one of Double, BigDecimal
     */
    public Number toNumber() {
        // Returns a Double for NaN and the infinities, which BigDecimal cannot hold, and a
        // BigDecimal for finite values.
        try {
            if (this.decimal.isNaN()) {
                return Double.NaN;
            } else if (this.decimal.isInfinite()) {
                return this.decimal.isNegative() ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            } else {
                return this.decimal.bigDecimalValue();
            }
        } catch (Exception e) {
            // bigDecimalValue throws for negative zero because BigDecimal has no signed zero, so
            // that case comes back as the Double -0.0.
            return -0.0D;
        }
    }

    /**
     * Get the underlying value as an {@code int}.
     *
     * @return the int value
     */
    @Override
    public int intValue() {
        // Narrows as Number does. For example, NaN gives 0.
        return this.toNumber().intValue();
    }

    /**
     * Get the underlying value as a {@code long}.
     *
     * @return the long value
     */
    @Override
    public long longValue() {
        return this.toNumber().longValue();
    }

    /**
     * Get the underlying value as a float
     *
     * @return the float value
     */
    @Override
    public float floatValue() {
        return this.toNumber().floatValue();
    }

    /**
     * Get the underlying value as a double
     *
     * @return the double value
     */
    @Override
    public double doubleValue() {
        return this.toNumber().doubleValue();
    }

    public Decimal128 toDecimal128() {
        return this.decimal;
    }

    /**
     * Parse a {@code Decimal128Number} from its String representation.
     *
     * @param value string representation of a {@code Decimal128Number}
     * @return {@link Decimal128Number}
     */
    public static Decimal128Number parse(final String value) {
        return new Decimal128Number(Decimal128.parse(value));
    }

    public boolean equalsNumber(Number number) {
        try {
            // Converts through the Number constructor. Any exception, such as one on null, counts
            // as not equal.
            return compareDecimal(new Decimal128Number(number)) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "Decimal128Number(" + this.decimal.toString() + ")";
    }

    public int compareDecimal(Decimal128Number other) {
        return compareNumbers(this.toNumber(), other.toNumber());
    }

    /**
     * Each side is either a Double (NaN, ±Infinity, or -0.0 from the fallback) or a BigDecimal. A
     * Double on the left is swapped and negated so the mixed case is handled in one place.
     */
    private static int compareNumbers(Number left, Number right) {
        if (left instanceof Double) {
            if (right instanceof Double) {
                return Double.compare(((Double) left).doubleValue(), ((Double) right).doubleValue());
            } else {
                return -(compareNumbers(right, left));
            }
        } else {
            BigDecimal leftBD = (BigDecimal) left;
            if (right instanceof Double) {
                double dRight = ((Double) right).doubleValue();
                if (Double.isNaN(dRight)) {
                    // NaN ranks above every BigDecimal, because Double.compare(0, NaN) is -1.
                    return Double.compare(0, dRight);
                } else if (Double.isInfinite(dRight)) {
                    return dRight < 0 ? 1 : -1;
                } else {
                    // The only finite Double reaching here is -0.0, so compare against zero. For
                    // example, 5 gives 1.
                    return leftBD.compareTo(BigDecimal.ZERO);
                }
            } else {
                BigDecimal rightBD = (BigDecimal) right;
                return leftBD.stripTrailingZeros().compareTo(rightBD.stripTrailingZeros());
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly this class, so a plain BigDecimal of the same value is not equal.
        if (o == null || getClass() != o.getClass()) return false;
        Decimal128Number that = (Decimal128Number)o;
        return decimal.equals(that.decimal);
    }

    @Override
    public int hashCode() {
        return decimal.hashCode();
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not a Decimal128Number.
        return compareDecimal((Decimal128Number)o);
    }
}
