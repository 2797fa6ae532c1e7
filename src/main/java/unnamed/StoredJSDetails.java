/*
 * Parses a stored function's source once, at construction. It keeps whether the source is a single
 * function expression without syntax errors, and the function's parameter names in order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What a stored function's source declares: whether it is a function, and its arguments. */
public class StoredJSDetails {

    private final boolean valid;
    private final List<String> arguments = new ArrayList<>();

    public StoredJSDetails(String source) {
        ParseResult result = new ShellParser(source).parse();
        JsParser.ExpressionContext expression = result.getExpression();
        // Any syntax error, or any other kind of expression, leaves valid false and the argument
        // list empty.
        valid = result.getNumberOfSyntaxErrors() == 0 && expression instanceof JsParser.FunctionExpressionContext;
        if (valid) {
            JsParser.AnonymousFunctionContext function = ((JsParser.FunctionExpressionContext) expression).anonymousFunction();
            JsParser.FormalParameterListContext parameters = function.formalParameterList();
            // An arrow function has either one bare identifier, as in "x => x", or a list in
            // parentheses that replaces the plain function's list.
            if (function.arrowFunctionParameters() != null) {
                parameters = function.arrowFunctionParameters().formalParameterList();
                if (function.arrowFunctionParameters().identifier() != null) {
                    arguments.add(function.arrowFunctionParameters().identifier().getText());
                }
            }
            if (parameters != null) {
                parameters.formalParameterArg().forEach(arg -> arguments.add(arg.assignable().getText()));
                if (parameters.lastFormalParameterArg() != null) {
                    // A rest parameter keeps its dots: "(a, ...rest) => a" gives [a, ...rest].
                    arguments.add("..." + parameters.lastFormalParameterArg().assignable().getText());
                }
            }
        }
    }

    public boolean isValid() {
        return valid;
    }

    public List<String> getArguments() {
        return Collections.unmodifiableList(arguments);
    }
}
