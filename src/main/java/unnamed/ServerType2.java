/*
 * Server connection types parsed from a name or alias, where each constant's unmodifiable alias
 * set also contains its own name.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum ServerType2 {
    DIRECT("direct"),
    MULTI("multi", "replicaset", "shard");

    public static ServerType2 DEFAULT = DIRECT;

    private final String name;
    private final Set aliases;
    ServerType2(String name, String... aliases) {
        this.name = name;
        Set aliasSet = new HashSet(Arrays.asList(aliases));
        aliasSet.add(name);
        this.aliases = Collections.unmodifiableSet(aliasSet);
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static ServerType2 parse(String value) {
        // Lowercasing makes the match case-insensitive, so "ReplicaSet" gives MULTI; unknown text
        // gives whatever DEFAULT holds at call time, and null throws NullPointerException.
        String lvalue = value.toLowerCase();
        for (ServerType2 i : values()) {
            if (i.aliases.contains(lvalue)) {
                return i;
            }
        }
        return DEFAULT;
    }
}
