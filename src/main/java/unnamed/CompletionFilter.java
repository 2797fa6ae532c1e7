/*
 * Filters and ranks completion names against the typed text. accepts does a case-insensitive
 * substring test, and getPatterns gives the two ranking patterns in rank order.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Which names match the text typed so far: those containing it, ignoring case. The patterns rank
 * them: starting with the text, then containing it.
 */
public class CompletionFilter {

    private final String prefix;
    private final List<Pattern> patterns;

    public CompletionFilter(String prefix) {
        // A null prefix becomes "", which every name contains, so every name is accepted.
        this.prefix = prefix == null ? "" : prefix;
        // Quoting makes regex characters in the typed text match literally, so "a.b" matches only
        // a real dot. DOTALL lets .* match across line breaks.
        String quoted = Pattern.quote(this.prefix);
        this.patterns = Arrays.asList(Pattern.compile(quoted + ".*", Pattern.DOTALL),
                Pattern.compile(".*" + quoted + ".*", Pattern.DOTALL));
    }

    public boolean accepts(String name) {
        return name.toLowerCase().contains(prefix.toLowerCase());
    }

    public List<Pattern> getPatterns() {
        return patterns;
    }
}
