/*
 * The tokens of the JavaScript the shell tab and the stored functions are written in: ES5 with
 * let/const, arrow functions, template strings, spread and optional chaining.
 */
lexer grammar JsLexer;

options { superClass = JsLexerBase; }

MultiLineComment:  '/*' .*? '*/'              -> channel(HIDDEN);
SingleLineComment: '//' ~[\r\n\u2028\u2029]* -> channel(HIDDEN);

// A slash starts a regular expression only where a value may begin.
RegularExpressionLiteral
    : '/' RegularExpressionFirstChar RegularExpressionChar* {isRegexPossible()}? '/' IdentifierPart*
    ;

OpenBracket:  '[';
CloseBracket: ']';
OpenParen:    '(';
CloseParen:   ')';
OpenBrace:    '{';
CloseBrace:   '}';
SemiColon:    ';';
Comma:        ',';
Assign:       '=';
QuestionMark: '?';
QuestionMarkDot: '?.';
Colon:        ':';
Ellipsis:     '...';
Dot:          '.';
PlusPlus:     '++';
MinusMinus:   '--';
Plus:         '+';
Minus:        '-';
BitNot:       '~';
Not:          '!';
Multiply:     '*';
Divide:       '/';
Modulus:      '%';
Power:        '**';
NullishCoalescing: '??';
RightShiftArithmetic: '>>';
LeftShiftArithmetic:  '<<';
RightShiftLogical:    '>>>';
LessThan:     '<';
MoreThan:     '>';
LessThanEquals:    '<=';
GreaterThanEquals: '>=';
Equals_:      '==';
NotEquals:    '!=';
IdentityEquals:    '===';
IdentityNotEquals: '!==';
BitAnd:       '&';
BitXOr:       '^';
BitOr:        '|';
And:          '&&';
Or:           '||';
MultiplyAssign: '*=';
DivideAssign:   '/=';
ModulusAssign:  '%=';
PlusAssign:     '+=';
MinusAssign:    '-=';
LeftShiftArithmeticAssign:  '<<=';
RightShiftArithmeticAssign: '>>=';
RightShiftLogicalAssign:    '>>>=';
BitAndAssign:   '&=';
BitXorAssign:   '^=';
BitOrAssign:    '|=';
PowerAssign:    '**=';
NullishCoalescingAssign: '??=';
AndAssign:      '&&=';
OrAssign:       '||=';
ARROW:          '=>';

NullLiteral:    'null';
BooleanLiteral: 'true' | 'false';

DecimalLiteral
    : DecimalIntegerLiteral '.' [0-9]* ExponentPart?
    | '.' [0-9]+ ExponentPart?
    | DecimalIntegerLiteral ExponentPart?
    ;
HexIntegerLiteral:    '0' [xX] [0-9a-fA-F]+ 'n'?;
OctalIntegerLiteral:  '0' [oO] [0-7]+ 'n'?;
BinaryIntegerLiteral: '0' [bB] [01]+ 'n'?;
BigDecimalIntegerLiteral: DecimalIntegerLiteral 'n';

Break:      'break';
Do:         'do';
Instanceof: 'instanceof';
Typeof:     'typeof';
Case:       'case';
Else:       'else';
New:        'new';
Var:        'var';
Catch:      'catch';
Finally:    'finally';
Return:     'return';
Void:       'void';
Continue:   'continue';
For:        'for';
Switch:     'switch';
While:      'while';
Debugger:   'debugger';
Function_:  'function';
This:       'this';
With:       'with';
Default:    'default';
If:         'if';
Throw:      'throw';
Delete:     'delete';
In:         'in';
Try:        'try';
Const:      'const';

Identifier: IdentifierStart IdentifierPart*;

StringLiteral
    : '"' DoubleStringCharacter* '"'
    | '\'' SingleStringCharacter* '\''
    ;

TemplateStringLiteral: '`' ('\\' . | ~[`\\])* '`';

WhiteSpaces:    [\t\u000B\u000C\u0020\u00A0\uFEFF]+ -> channel(HIDDEN);
LineTerminator: [\r\n\u2028\u2029]                   -> channel(HIDDEN);

fragment DoubleStringCharacter: ~["\\\r\n] | '\\' EscapeSequence | LineContinuation;
fragment SingleStringCharacter: ~['\\\r\n] | '\\' EscapeSequence | LineContinuation;
fragment EscapeSequence: ~[\r\n\u2028\u2029] | 'u' [0-9a-fA-F]+;
fragment LineContinuation: '\\' [\r\n\u2028\u2029]+;
fragment DecimalIntegerLiteral: '0' | [1-9] [0-9_]*;
fragment ExponentPart: [eE] [+-]? [0-9_]+;
fragment IdentifierStart: [\p{L}] | [$_] | '\\' 'u' [0-9a-fA-F]+;
fragment IdentifierPart: IdentifierStart | [\p{Mn}] | [\p{Nd}] | [\p{Pc}] | '\u200C' | '\u200D';
fragment RegularExpressionFirstChar: ~[*\r\n\u2028\u2029\\/[] | RegularExpressionBackslashSequence | '[' RegularExpressionClassChar* ']';
fragment RegularExpressionChar: ~[\r\n\u2028\u2029\\/[] | RegularExpressionBackslashSequence | '[' RegularExpressionClassChar* ']';
fragment RegularExpressionClassChar: ~[\r\n\u2028\u2029\]\\] | RegularExpressionBackslashSequence;
fragment RegularExpressionBackslashSequence: '\\' ~[\r\n\u2028\u2029];
