/*
 * ANTLR parse-tree listener that records the source line of each error node it visits. The lines
 * are stored as strings in a set shared with JsFunctionStore.validateFunction, up to
 * MAX_ERROR_LINES distinct lines.
 */
package unnamed;

import java.util.Set;

import org.antlr.v4.runtime.tree.ErrorNode;

class SyntaxErrorCollector extends JsParserBaseListener {
    final Set errorLines;
    final JsFunctionStore owner;

    SyntaxErrorCollector(final JsFunctionStore owner, final Set errorLines) {
        this.owner = owner;
        this.errorLines = errorLines;
    }

    @Override
    public void visitErrorNode(final ErrorNode node) {
        // Once three distinct lines are recorded, later error nodes are ignored, even ones on new
        // lines.
        if (this.errorLines.size() < JsFunctionStore.MAX_ERROR_LINES) {
            // Concatenation turns the int line into a string, which is the form validateFunction
            // sorts and joins.
            this.errorLines.add("" + node.getSymbol().getLine());
        }
    }
}
