/*
 * Keeps the combined character span and zero-based line span of the statements added, so overlaps
 * and touches can test a caret or selection against them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Point;

/**
 * Top-level statements that follow each other on shared lines, such as "a(); b()" on one line,
 * with the span of text and of lines they cover.
 */
public class StatementRange {

    private final List<ParseContext2> statements = new ArrayList<>();
    /**
     * These are sentinels until the first add: start lies above and stop below every offset, so
     * overlaps is false for an empty range.
     */
    private int start = Integer.MAX_VALUE;
    private int stop = -1;
    private int firstLine;
    private int lastLine;
    private final String text;

    StatementRange(String text) {
        this.text = text;
    }

    void add(ParseContext2 statement) {
        if (statements.isEmpty()) {
            firstLine = lineOf(statement.getStart().getStartIndex());
        }
        statements.add(statement);
        start = Math.min(start, statement.getStart().getStartIndex());
        stop = Math.max(stop, statement.getStop().getStopIndex());
        lastLine = lineOf(stop);
    }

    int getLastLine() {
        return lastLine;
    }

    public List<ParseContext2> getStatements() {
        return Collections.unmodifiableList(statements);
    }

    /** True when the caret is inside the text, or the selection (x to y) shares a character with it. */
    public boolean overlaps(Point range) {
        if (range.x == range.y) {
            // stop is the offset of the last character. With start 5 and stop 9, carets 5 to 9
            // match and caret 10 does not.
            return range.x >= start && range.x <= stop;
        }
        // x is the selection's start and y is one past its end. So (9, 10) covers character 9 and
        // matches, while (3, 5) covers 3 and 4 and does not.
        return range.x <= stop && range.y > start;
    }

    /** True when the caret or selection is on one of the lines the statements cover. */
    public boolean touches(Point range) {
        int from = lineOf(Math.min(range.x, range.y));
        int to = lineOf(Math.max(range.x, range.y));
        return from <= lastLine && to >= firstLine;
    }

    int lineOf(int offset) {
        int line = 0;
        for (int i = 0; i < Math.min(offset, text.length()); i++) {
            if (text.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
    }
}
