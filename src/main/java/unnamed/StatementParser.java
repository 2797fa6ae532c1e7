/*
 * Groups top-level statements into StatementRange runs by line and skips those that run nothing.
 * The list holds the ranges in text order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Splits a script into its top-level statements, grouped by the lines they share. */
public final class StatementParser {

    /**
     * No instances; the one method is static.
     */
    private StatementParser() {
    }

    public static List<StatementRange> splitStatements(String script) {
        List<StatementRange> ranges = new ArrayList<>();
        StatementRange current = null;
        for (JsParser.StatementContext statement : new ShellParser(script).parse().getStatements()) {
            // An empty statement (a lone ';') runs nothing; a statement without tokens was
            // only recovered from an error.
            if (statement.emptyStatement() != null || statement.getStart() == null || statement.getStop() == null
                    || statement.getStop().getStopIndex() < statement.getStart().getStartIndex()) {
                continue;
            }
            if (current == null || current.lineOf(statement.getStart().getStartIndex()) > current.getLastLine()) {
                current = new StatementRange(script);
                ranges.add(current);
            }
            current.add(statement);
        }
        return ranges;
    }
}
