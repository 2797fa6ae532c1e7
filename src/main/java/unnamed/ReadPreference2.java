/*
 * Read preference choices, each with a display name, used by toString and NAMES, and a lookup key
 * that is either given or the lowercased display name.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public enum ReadPreference2 {
    PRIMARY("Primary"),
    PRIMARY_PREFERRED("Primary Preferred", "primaryPreferred"),
    SECONDARY("Secondary"),
    SECONDARY_PREFERRED("Secondary Preferred", "secondaryPreferred"),
    NEAREST("Nearest"),

    ;

    public final static ReadPreference2 DEFAULT = PRIMARY;
    public static final List<ReadPreference2> ALL = Arrays.asList(ReadPreference2.values());
    public static final List<String> NAMES = Collections.unmodifiableList(ALL.stream().map(ReadPreference2::toString).collect(Collectors.toList()));

    private final String name;
    private final String lookupKey;

    ReadPreference2(String name, String lookupKey) {
        this.name = name;
        this.lookupKey = lookupKey;
    }

    ReadPreference2(String name) {
        // For example, PRIMARY gets "primary", while SECONDARY_PREFERRED passes
        // "secondaryPreferred" explicitly.
        this(name, name.toLowerCase());
    }

    public static ReadPreference2 parse(String value) {
        for (ReadPreference2 e : values()) {
            // Case-sensitive match on either form: "Secondary Preferred" or "secondaryPreferred"
            // give SECONDARY_PREFERRED, but "SECONDARY" or null fall back to PRIMARY.
            if (e.name.equals(value) || e.lookupKey.equals(value)) {
                return e;
            }
        }
        return DEFAULT;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    @Override
    public String toString() {
        return name;
    }
}
