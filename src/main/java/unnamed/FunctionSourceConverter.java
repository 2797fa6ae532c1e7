package unnamed;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

/**
 * Brings a stored function's source between the database and the editor: Unix line ends, and it
 * must consist of JavaScript tokens (no unterminated string or comment, no stray character).
 */
public class FunctionSourceConverter {

    public String convert(String source) throws SourceSyntaxException {
        String text = source.replace("\r\n", "\n").replace('\r', '\n');
        JsLexer lexer = new JsLexer(CharStreams.fromString(text));
        StringBuilder errors = new StringBuilder();
        lexer.removeErrorListeners();
        lexer.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
                    String msg, RecognitionException e) {
                if (errors.length() == 0) {
                    errors.append("Line ").append(line).append(", column ").append(charPositionInLine + 1).append(": ").append(msg);
                }
            }
        });
        while (lexer.nextToken().getType() != Token.EOF) {
            // reads every token, reporting the first that can't be read
        }
        if (errors.length() > 0) {
            throw new SourceSyntaxException("The function's source is not valid JavaScript.\n\n" + errors);
        }
        return text;
    }
}
