/*
 * Where an executable comes from, each source with the lowercase string used to store it.
 * fromValue maps a stored string back to its source.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.Objects;

public enum ShellSource {
    BUNDLED("bundled"),
    ON_PATH("on_path"),
    USER_SPECIFIED("user_specified");

    private final String value;

    ShellSource(final String value) {
        this.value = Objects.requireNonNull(value);
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Matching is exact and case-sensitive. Null, empty or unrecognised text returns null, so
     * callers must handle a missing source.
     */
    static ShellSource fromValue(final String value) {
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }

        for (ShellSource source : ShellSource.values()) {
            if (source.value.equals(value)) {
                return source;
            }
        }

        return null;
    }
}
