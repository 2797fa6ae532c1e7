package unnamed;

public class JvmArchitecture {

    /**
     * Gets the system's JVM architecture ("32" or "64").
     * <p>
     * @return a String with the values "32" for 32 bit-systems, "64" for 64 bit-systems, or NULL in all other cases.
     */
    public static String get() {
        // Only some JVMs set this property. When it is unset, both is32Bit and is64Bit return
        // false.
        return System.getProperty("sun.arch.data.model");
    }

    public static boolean is32Bit() {
        return "32".equals(get());
    }

    public static boolean is64Bit() {
        return "64".equals(get());
    }
}
