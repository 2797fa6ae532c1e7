/*
 * Builds a new lexer and parser on every parse call and wires both to one ErrorCounter. The
 * returned ParseResult therefore carries the program tree with the combined count of lexical and
 * syntax errors. A null source is parsed as an empty string.
 */
package unnamed;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Parses a shell script or a function's source with JsParser. Lexer and parser errors are counted,
 * not printed; the parser recovers and leaves error nodes in the tree.
 */
public class ShellParser {

    private final String source;

    public ShellParser(String source) {
        this.source = source == null ? "" : source;
    }

    public ParseResult parse() {
        ErrorCounter errors = new ErrorCounter();
        JsLexer lexer = new JsLexer(CharStreams.fromString(source));
        // Removing the default listeners stops ANTLR printing errors to the console. Since both
        // recognizers feed the same counter, the count is their total.
        lexer.removeErrorListeners();
        lexer.addErrorListener(errors);
        JsParser parser = new JsParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(errors);
        parser.setErrorHandler(new DefaultErrorStrategy() {
            @Override
            public void reportError(Parser recognizer, RecognitionException e) {
                // Every error leaves a node at its token, so the tree tells where it is.
                if (!inErrorRecoveryMode(recognizer) && e.getOffendingToken() != null) {
                    recognizer.getContext().addErrorNode(recognizer.createErrorNode(recognizer.getContext(), e.getOffendingToken()));
                }
                super.reportError(recognizer, e);
            }
        });
        JsParser.ProgramContext program = parser.program();
        return new ParseResult(program, errors.count);
    }

    /**
     * Counts each syntax error callback and keeps no messages or positions.
     */
    private static final class ErrorCounter extends BaseErrorListener {
        int count;

        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
                String msg, RecognitionException e) {
            count++;
        }
    }
}
