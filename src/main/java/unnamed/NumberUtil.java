/*
 * Converts, classifies and formats numbers for the four BSON number kinds. toNumber and normalize
 * map any Java Number onto one of those kinds. convertTo and the ValueType mappings move between
 * kinds, detect picks one kind for a set of texts, and format renders a value for display. The
 * only shared state is the cached DecimalFormat, guarded by the class lock that clearCache,
 * doubleFormat() and format all take. After the default locale changes, clearCache must be called,
 * or doubles keep the old separators.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Optional;

import org.bson.types.Decimal128;

/**
 * The four BSON number kinds (Double, Integer, Long, Decimal128) and conversions between them.
 */
public final class NumberUtil {

    /**
     * Format for doubles in the default locale; made on first use after each clearCache.
     */
    private static DecimalFormat doubleFormat = null;

    private NumberUtil() {
    }

    /**
     * Forgets the formats made for the previous default locale.
     */
    public static synchronized void clearCache() {
        doubleFormat = null;
    }

    /**
     * Builds the format lazily under the class lock. The "0.0" pattern forces at least one
     * fraction digit, so 3 gives "3.0". 340 fraction digits let even the smallest doubles, about
     * 4.9E-324, print in full instead of rounding to 0.0. Grouping is off, so 12345.5 prints as
     * "12345.5".
     */
    private static synchronized DecimalFormat doubleFormat() {
        if( doubleFormat == null ) {
            doubleFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
            doubleFormat.setMaximumFractionDigits(340);
            doubleFormat.setGroupingUsed(false);
        }
        return doubleFormat;
    }

    /**
     * The value as a normalized number, or empty when it is no number.
     */
    public static Optional<Number> toNumber(Object value) {
        // Every Number goes through normalized; null and non-numbers such as strings give empty.
        if( value instanceof Number ) {
            return Optional.of(normalized((Number) value));
        }
        return Optional.empty();
    }

    /**
     * Integer, Long, Double, Decimal128 and Decimal128Number stay as they are; smaller integers
     * become Integer, Float becomes Double, BigInteger Long and BigDecimal Decimal128. The result
     * is typed as the caller takes it (a Number, or an Object among other values).
     */
    @SuppressWarnings("unchecked")
    public static <T> T normalize(Number number) {
        return (T) normalized(number);
    }

    private static Number normalized(Number number) {
        // These five are already BSON kinds and come back as the same object.
        if( number instanceof Integer || number instanceof Long || number instanceof Double
                || number instanceof Decimal128 || number instanceof Decimal128Number ) {
            return number;
        }
        if( number instanceof Byte || number instanceof Short ) {
            return number.intValue();
        }
        // Converting through Float.toString keeps the float's short decimal form: 0.1f becomes
        // 0.1, where doubleValue would give 0.10000000149011612.
        if( number instanceof Float ) {
            return Double.valueOf(number.toString());
        }
        // longValue keeps only the low 64 bits of a BigInteger outside the long range.
        if( number instanceof BigInteger ) {
            return number.longValue();
        }
        if( number instanceof BigDecimal ) {
            return new Decimal128((BigDecimal) number);
        }
        // Any other Number, for example an AtomicLong, ends as a Double.
        return number.doubleValue();
    }

    /**
     * The number as the given kind. Integer and Long narrow as casts do; a Decimal128 from a
     * Double keeps its short decimal form (0.1, not the binary expansion).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Number> T convertTo(Class<T> target, Number number) {
        // Example: a Long 4294967297 converted to Integer gives 1, since intValue keeps the low 32
        // bits; a Double 2.9 converted to Long gives 2.
        if( target == Integer.class ) {
            return (T) Integer.valueOf(number.intValue());
        }
        if( target == Long.class ) {
            return (T) Long.valueOf(number.longValue());
        }
        if( target == Double.class ) {
            return (T) Double.valueOf(number.doubleValue());
        }
        if( target == Decimal128.class ) {
            if( number instanceof Decimal128 ) {
                return (T) number;
            }
            if( number instanceof Decimal128Number ) {
                return (T) ((Decimal128Number) number).toDecimal128();
            }
            // Integers use the exact long constructor, so no text is parsed.
            if( number instanceof Integer || number instanceof Long ) {
                return (T) new Decimal128(number.longValue());
            }
            // Double, Float and other numbers are parsed from their toString text, which is how
            // 0.1 stays 0.1.
            return (T) Decimal128.parse(number.toString());
        }
        // Any class other than the four, Float.class for example, is rejected.
        throw new IllegalArgumentException("Not a BSON number class: " + target);
    }

    /**
     * NUMBER maps to Double and the other number types to their classes; every non-number
     * ValueType gives empty.
     */
    public static Optional<Class<? extends Number>> numberClassFor(ValueType type) {
        switch( type ) {
            case NUMBER: return Optional.of(Double.class);
            case NUMBER_INT: return Optional.of(Integer.class);
            case NUMBER_LONG: return Optional.of(Long.class);
            case NUMBER_DECIMAL: return Optional.of(Decimal128.class);
            default: return Optional.empty();
        }
    }

    /**
     * This is the inverse of numberClassFor, and any other class, Double included, maps to NUMBER.
     */
    public static ValueType toValueType(Class<? extends Number> numberClass) {
        if( numberClass == Integer.class ) {
            return ValueType.NUMBER_INT;
        }
        if( numberClass == Long.class ) {
            return ValueType.NUMBER_LONG;
        }
        if( numberClass == Decimal128.class ) {
            return ValueType.NUMBER_DECIMAL;
        }
        return ValueType.NUMBER;
    }

    /**
     * The narrowest of Integer, Long and Double that every non-empty text parses as; empty when
     * one is no number or all are empty.
     */
    public static Optional<Class<? extends Number>> detect(String[] values) {
        // found stays null until a non-blank value is seen, so an empty array or one holding only
        // blanks and nulls gives empty.
        Class<? extends Number> found = null;
        for( String value : values ) {
            if( value == null || value.trim().isEmpty() ) {
                continue;
            }
            String text = value.trim();
            Class<? extends Number> kind;
            // The narrowest parse is tried first. "42" is Integer, "3000000000" overflows int and
            // is Long, and "2.5" or "1e3" fails both and is Double. "abc" fails all three and ends
            // the search at once.
            try {
                Integer.parseInt(text);
                kind = Integer.class;
            }
            catch( NumberFormatException e1 ) {
                try {
                    Long.parseLong(text);
                    kind = Long.class;
                }
                catch( NumberFormatException e2 ) {
                    try {
                        Double.parseDouble(text);
                        kind = Double.class;
                    }
                    catch( NumberFormatException e3 ) {
                        return Optional.empty();
                    }
                }
            }
            // Example: {"1", "3000000000", ""} goes from Integer to Long, and adding "2.5" would
            // make the result Double.
            found = wider(found, kind);
        }
        return Optional.ofNullable(found);
    }

    private static Class<? extends Number> wider(Class<? extends Number> a, Class<? extends Number> b) {
        // a is null for the first value, and equal kinds keep that kind.
        if( a == null || a == b ) {
            return b;
        }
        if( a == Double.class || b == Double.class ) {
            return Double.class;
        }
        // Only Integer with Long is left here, and that pair widens to Long.
        return Long.class;
    }

    /**
     * Display text: integers as they are, doubles with at least one decimal in the default
     * locale's form (no grouping), decimals as their exact text.
     */
    public static String format(Number number) {
        // Floats are formatted as doubles too.
        if( number instanceof Double || number instanceof Float ) {
            double d = number.doubleValue();
            // NaN and the infinities keep Java's text, "NaN", "Infinity" and "-Infinity", instead
            // of the locale's symbols.
            if( Double.isNaN(d) || Double.isInfinite(d) ) {
                return Double.toString(d);
            }
            // A DecimalFormat changes its own state while formatting, so the call holds the same
            // class lock as doubleFormat() and clearCache; this also stops clearCache from
            // replacing the format in the middle of a call.
            synchronized( NumberUtil.class ) {
                return doubleFormat().format(d);
            }
        }
        // A Decimal128Number shows its Decimal128 text; Integer, Long and Decimal128 use their own
        // toString.
        if( number instanceof Decimal128Number ) {
            return ((Decimal128Number) number).toDecimal128().toString();
        }
        return number.toString();
    }
}
