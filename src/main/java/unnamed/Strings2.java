/*
 * Static string helpers; the private constructor blocks instances.
 */
package unnamed;

public final class Strings2 {

    private Strings2() {
    }

    /**
     * Appends value until long enough, then truncates: for (5, "ab") the buffer grows 2, 4, 6 and
     * is cut to "ababa".
     */
    public static String repeatToLength(int length, String value) {
        StringBuilder builder = new StringBuilder();
        while (builder.length() < length) {
            builder.append(value);
        }
        builder.setLength(length);
        return builder.toString();
    }
}
