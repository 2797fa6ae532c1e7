package unnamed;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * A scope that changes the default locale and restores the original one when closed.
 */
public class TestLocaleScope implements AutoCloseable {

    private static final Locale testLocale = Locale.GERMANY;
    /**
     * Captured at construction, before the default changes, so close restores the locale from
     * before the scope.
     */
    private final Locale originalLocale = Locale.getDefault();

    public TestLocaleScope(Locale locale) {
        Locale.setDefault(locale);
        resetCaches();
    }

    /**
     * Fails fast unless the test locale formats pi differently from US, for example "3.142"
     * against "3,142".
     */
    public TestLocaleScope() {
        Locale.setDefault(Locale.US);
        String usFormat = DecimalFormat.getNumberInstance().format(Math.PI);
        Locale.setDefault(testLocale);
        if (usFormat.equalsIgnoreCase(DecimalFormat.getNumberInstance().format(Math.PI))) {
            throw new IllegalStateException("Selected test locale is not measurably different from US locale.");
        }
        resetCaches();
    }

    /**
     * Run after each locale change here. close restores the locale and clears again.
     */
    private static void resetCaches() {  
        NumberUtil.clearCache();
    }

    @Override
    public void close() {
        Locale.setDefault(originalLocale);
        resetCaches();
    }

}
