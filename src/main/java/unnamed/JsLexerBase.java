package unnamed;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

/**
 * Base of the generated JsLexer: remembers the last token on the default channel, so a slash can
 * be told apart as division or as the start of a regular expression.
 */
public abstract class JsLexerBase extends Lexer {

    private Token lastToken;

    protected JsLexerBase(CharStream input) {
        super(input);
    }

    @Override
    public Token nextToken() {
        Token next = super.nextToken();
        if (next.getChannel() == Token.DEFAULT_CHANNEL) {
            lastToken = next;
        }
        return next;
    }

    /**
     * A regular expression may start where a value is expected: at the start, or after anything
     * but an identifier, a literal, a closing bracket or a postfix operator.
     */
    protected boolean isRegexPossible() {
        if (lastToken == null) {
            return true;
        }
        String name = getVocabulary().getSymbolicName(lastToken.getType());
        if (name == null) {
            return true;
        }
        switch (name) {
            case "Identifier":
            case "NullLiteral":
            case "BooleanLiteral":
            case "This":
            case "CloseBracket":
            case "CloseParen":
            case "CloseBrace":
            case "StringLiteral":
            case "TemplateStringLiteral":
            case "DecimalLiteral":
            case "HexIntegerLiteral":
            case "OctalIntegerLiteral":
            case "BinaryIntegerLiteral":
            case "BigDecimalIntegerLiteral":
            case "RegularExpressionLiteral":
            case "PlusPlus":
            case "MinusMinus":
                return false;
            default:
                return true;
        }
    }
}
