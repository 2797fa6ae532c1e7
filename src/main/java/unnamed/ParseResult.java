/*
 * Wraps an ANTLR program tree with its syntax error count and offers two views of it: its
 * top-level statements, or the single expression when the source is nothing else.
 */
package unnamed;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/** A parsed script: its tree and how many syntax errors the lexer and parser met. */
public class ParseResult {

    private final JsParser.ProgramContext tree;
    private final int numberOfSyntaxErrors;

    ParseResult(JsParser.ProgramContext tree, int numberOfSyntaxErrors) {
        this.tree = tree;
        this.numberOfSyntaxErrors = numberOfSyntaxErrors;
    }

    public ParseTree getTree() {
        return tree;
    }

    /** The top-level statements, in order. */
    public List<JsParser.StatementContext> getStatements() {
        // A source with no statement list gives an empty list rather than null.
        return tree.statementList() == null ? List.of() : tree.statementList().statement();
    }

    /**
     * The expression when the whole source is one expression statement of one expression, such as
     * a function's source; otherwise null.
     */
    public JsParser.ExpressionContext getExpression() {
        List<JsParser.StatementContext> statements = getStatements();
        if (statements.size() != 1 || statements.get(0).expressionStatement() == null) {
            return null;
        }
        List<JsParser.ExpressionContext> expressions = statements.get(0).expressionStatement().expressionSequence().expression();
        // A comma sequence such as "a, b" is one statement with two expressions, so it gives null.
        return expressions.size() == 1 ? expressions.get(0) : null;
    }

    public int getNumberOfSyntaxErrors() {
        return numberOfSyntaxErrors;
    }
}
