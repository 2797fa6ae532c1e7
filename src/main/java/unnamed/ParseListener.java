/*
 * Appends one message per error node met during a tree walk to the caller's list. When the new
 * error continues the last one, it replaces the previous message. Only the most recent token is
 * remembered, so merging looks back just one message.
 */
package unnamed;

import java.util.List;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ErrorNode;

/**
 * Collects a message for each error the parser recovered from, with its line and column. The
 * tokens skipped in one recovery give one message, at the last of them, where the parser gave up;
 * a line gives one message, at its last error, as one slip leaves the parser recovering more than
 * once on its line.
 */
class ParseListener extends JsParserBaseListener {
    final ShellPanel panel;
    final List<String> errors;
    private Token last;

    ParseListener(ShellPanel panel, List<String> errors) {
        this.panel = panel;
        this.errors = errors;
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        Token token = node.getSymbol();
        if (last != null && (continues(token) || token.getLine() == last.getLine())) {
            errors.remove(errors.size() - 1);
        }
        String text = token.getType() == Token.EOF ? "end of script" : "'" + token.getText() + "'";
        errors.add("Line " + token.getLine() + ", column " + (token.getCharPositionInLine() + 1) + ": unexpected " + text);
        last = token;
    }

    /** True when only blanks lie between the last error's token and this one. */
    private boolean continues(Token token) {
        int from = last.getStopIndex() + 1;
        int to = token.getStartIndex() - 1;
        if (token.getStartIndex() < last.getStartIndex() || token.getStartIndex() < 0) {
            return false;
        }
        // If the last token ended at index 9 and this one starts at 10, to is 9 and from is 10, so
        // the gap is empty and counts as blank.
        return to < from || token.getInputStream().getText(Interval.of(from, to)).trim().isEmpty();
    }
}
