package unnamed;

import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;

/**
 * Base of the generated JsParser: the checks its predicates make on the tokens around the
 * current one, for automatic semicolons and the shell's word commands.
 */
public abstract class JsParserBase extends Parser {

    /** Words that start a shell command when a word follows them on the same line. */
    private static final List<String> SHELL_COMMANDS = Arrays.asList("use", "show", "help");

    protected JsParserBase(TokenStream input) {
        super(input);
    }

    /** True when the code parses as a script without a syntax error (JsParser.isValid). */
    public static boolean isValid(String code) {
        return new ShellParser(code).parse().getNumberOfSyntaxErrors() == 0;
    }

    protected boolean isNext(String text) {
        return text.equals(_input.LT(1).getText());
    }

    protected boolean notOpenBrace() {
        return !"{".equals(_input.LT(1).getText());
    }

    protected boolean closeBrace() {
        return _input.LT(1).getType() != Token.EOF && "}".equals(_input.LT(1).getText());
    }

    /** True when the next token starts on a later line than the previous one ends. */
    protected boolean lineTerminatorAhead() {
        Token previous = _input.LT(-1);
        Token next = _input.LT(1);
        return previous != null && next.getType() != Token.EOF && endLine(previous) < next.getLine();
    }

    protected boolean notLineTerminator() {
        return !lineTerminatorAhead();
    }

    /**
     * "use db", "show collections", "help admin": the command word and, on the same line, a
     * word that is not an operator.
     */
    protected boolean isShellCommand() {
        Token command = _input.LT(1);
        Token argument = _input.LT(2);
        if (!SHELL_COMMANDS.contains(command.getText()) || argument.getType() == Token.EOF
                || argument.getLine() != endLine(command)) {
            return false;
        }
        String text = argument.getText();
        return !text.isEmpty() && (Character.isJavaIdentifierStart(text.charAt(0))
                || text.charAt(0) == '"' || text.charAt(0) == '\'' || Character.isDigit(text.charAt(0)));
    }

    private static int endLine(Token token) {
        String text = token.getText();
        int line = token.getLine();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    line++;
                }
            }
        }
        return line;
    }
}
