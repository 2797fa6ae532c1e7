/*
 * Tallies counts while a parse tree is walked: each statement node entered, unless it is an empty
 * ';', and each error node visited.
 */
package unnamed;

import org.antlr.v4.runtime.tree.ErrorNode;

/** Counts the statements that run something, and the errors, of a parsed script. */
class SyntaxListener extends JsParserBaseListener {
    final ShellPanel panel;
    /**
     * One-element arrays shared with the caller, which reads the totals from them after the walk.
     */
    final int[] statementCount;
    final int[] errorCount;

    SyntaxListener(ShellPanel panel, int[] statementCount, int[] errorCount) {
        this.panel = panel;
        this.statementCount = statementCount;
        this.errorCount = errorCount;
    }

    @Override
    public void enterStatement(JsParser.StatementContext ctx) {
        if (ctx.emptyStatement() == null) {
            statementCount[0]++;
        }
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        errorCount[0]++;
    }
}
