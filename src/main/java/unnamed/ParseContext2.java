/*
 * Adds no members; both constructors pass straight to ANTLR's ParserRuleContext, the second
 * linking the node to its parent and invoking state.
 */
package unnamed;

import org.antlr.v4.runtime.ParserRuleContext;

/** The base of every node JsParser builds; a statement's node gives its first and last token. */
public class ParseContext2 extends ParserRuleContext {

    public ParseContext2() {
    }

    public ParseContext2(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }
}
