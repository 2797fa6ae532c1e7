/*
 * Scripts of the shell tab and stored functions. Besides JavaScript statements it takes the
 * shell's word commands (use <db>, show <what>, help <topic>) as statements. Missing semicolons
 * are inserted as JavaScript does: at a line break, before '}' and at the end.
 */
parser grammar JsParser;

options {
    tokenVocab = JsLexer;
    superClass = JsParserBase;
    contextSuperClass = ParseContext2;
}

program
    : statementList? EOF
    ;

statement
    : block
    | variableStatement
    | emptyStatement
    | shellCommand
    | functionDeclaration
    | ifStatement
    | iterationStatement
    | continueStatement
    | breakStatement
    | returnStatement
    | withStatement
    | labelledStatement
    | switchStatement
    | throwStatement
    | tryStatement
    | debuggerStatement
    | expressionStatement
    ;

block
    : '{' statementList? '}'
    ;

statementList
    : statement+
    ;

shellCommand
    : {isShellCommand()}? Identifier shellWord+ eos
    ;

shellWord
    : {notLineTerminator()}? ~(SemiColon | EOF)
    ;

variableStatement
    : varModifier variableDeclarationList eos
    ;

varModifier
    : Var
    | Const
    | {isNext("let")}? Identifier
    ;

variableDeclarationList
    : variableDeclaration (',' variableDeclaration)*
    ;

variableDeclaration
    : assignable ('=' expression)?
    ;

assignable
    : identifier
    | arrayLiteral
    | objectLiteral
    ;

emptyStatement
    : SemiColon
    ;

expressionStatement
    : {notOpenBrace()}? expressionSequence eos
    ;

ifStatement
    : If '(' expressionSequence ')' statement (Else statement)?
    ;

iterationStatement
    : Do statement While '(' expressionSequence ')' eos                                                      # DoStatement
    | While '(' expressionSequence ')' statement                                                             # WhileStatement
    | For '(' (expressionSequence | varModifier variableDeclarationList)? ';' expressionSequence? ';' expressionSequence? ')' statement # ForStatement
    | For '(' (expression | varModifier variableDeclarationList) In expressionSequence ')' statement          # ForInStatement
    | For '(' (expression | varModifier variableDeclarationList) {isNext("of")}? Identifier expression ')' statement # ForOfStatement
    ;

continueStatement
    : Continue ({notLineTerminator()}? identifier)? eos
    ;

breakStatement
    : Break ({notLineTerminator()}? identifier)? eos
    ;

returnStatement
    : Return ({notLineTerminator()}? expressionSequence)? eos
    ;

withStatement
    : With '(' expressionSequence ')' statement
    ;

switchStatement
    : Switch '(' expressionSequence ')' '{' caseClause* (defaultClause caseClause*)? '}'
    ;

caseClause
    : Case expressionSequence ':' statementList?
    ;

defaultClause
    : Default ':' statementList?
    ;

labelledStatement
    : identifier ':' statement
    ;

throwStatement
    : Throw {notLineTerminator()}? expressionSequence eos
    ;

tryStatement
    : Try block (catchProduction finallyProduction? | finallyProduction)
    ;

catchProduction
    : Catch ('(' assignable? ')')? block
    ;

finallyProduction
    : Finally block
    ;

debuggerStatement
    : Debugger eos
    ;

functionDeclaration
    : Function_ identifier '(' formalParameterList? ')' functionBody
    ;

formalParameterList
    : formalParameterArg (',' formalParameterArg)* (',' lastFormalParameterArg)?
    | lastFormalParameterArg
    ;

formalParameterArg
    : assignable ('=' expression)?
    ;

lastFormalParameterArg
    : '...' assignable
    ;

functionBody
    : '{' statementList? '}'
    ;

arrayLiteral
    : '[' ','* arrayElement? (','+ arrayElement)* ','* ']'
    ;

arrayElement
    : '...'? expression
    ;

objectLiteral
    : '{' (propertyAssignment (',' propertyAssignment)* ','?)? '}'
    ;

propertyAssignment
    : propertyName ':' expression                             # PropertyExpressionAssignment
    | propertyName '(' formalParameterList? ')' functionBody  # FunctionProperty
    | '...' expression                                        # PropertySpread
    | identifier                                              # PropertyShorthand
    ;

propertyName
    : identifierName
    | StringLiteral
    | numericLiteral
    | '[' expression ']'
    ;

arguments
    : '(' (argument (',' argument)* ','?)? ')'
    ;

argument
    : '...'? expression
    ;

expressionSequence
    : expression (',' expression)*
    ;

expression
    : anonymousFunction                                                  # FunctionExpression
    | expression '?.'? '[' expressionSequence ']'                        # MemberIndexExpression
    | expression ('.' | '?.') identifierName                             # MemberDotExpression
    | New expression arguments?                                          # NewExpression
    | expression '?.'? arguments                                         # ArgumentsExpression
    | expression TemplateStringLiteral                                   # TaggedTemplateExpression
    | expression {notLineTerminator()}? '++'                             # PostIncrementExpression
    | expression {notLineTerminator()}? '--'                             # PostDecreaseExpression
    | Delete expression                                                  # DeleteExpression
    | Void expression                                                    # VoidExpression
    | Typeof expression                                                  # TypeofExpression
    | '++' expression                                                    # PreIncrementExpression
    | '--' expression                                                    # PreDecreaseExpression
    | '+' expression                                                     # UnaryPlusExpression
    | '-' expression                                                     # UnaryMinusExpression
    | '~' expression                                                     # BitNotExpression
    | '!' expression                                                     # NotExpression
    | <assoc = right> expression '**' expression                         # PowerExpression
    | expression ('*' | '/' | '%') expression                            # MultiplicativeExpression
    | expression ('+' | '-') expression                                  # AdditiveExpression
    | expression ('<<' | '>>' | '>>>') expression                        # BitShiftExpression
    | expression ('<' | '>' | '<=' | '>=') expression                    # RelationalExpression
    | expression Instanceof expression                                   # InstanceofExpression
    | expression In expression                                           # InExpression
    | expression ('==' | '!=' | '===' | '!==') expression                # EqualityExpression
    | expression '&' expression                                          # BitAndExpression
    | expression '^' expression                                          # BitXOrExpression
    | expression '|' expression                                          # BitOrExpression
    | expression '&&' expression                                         # LogicalAndExpression
    | expression '||' expression                                         # LogicalOrExpression
    | expression '??' expression                                         # CoalesceExpression
    | <assoc = right> expression '?' expression ':' expression           # TernaryExpression
    | <assoc = right> expression '=' expression                          # AssignmentExpression
    | <assoc = right> expression assignmentOperator expression           # AssignmentOperatorExpression
    | This                                                               # ThisExpression
    | identifier                                                         # IdentifierExpression
    | literal                                                            # LiteralExpression
    | arrayLiteral                                                       # ArrayLiteralExpression
    | objectLiteral                                                      # ObjectLiteralExpression
    | '(' expressionSequence ')'                                         # ParenthesizedExpression
    ;

anonymousFunction
    : Function_ identifier? '(' formalParameterList? ')' functionBody
    | arrowFunctionParameters '=>' arrowFunctionBody
    ;

arrowFunctionParameters
    : identifier
    | '(' formalParameterList? ')'
    ;

arrowFunctionBody
    : functionBody
    | expression
    ;

assignmentOperator
    : '*=' | '/=' | '%=' | '+=' | '-=' | '<<=' | '>>=' | '>>>=' | '&=' | '^=' | '|=' | '**=' | '??=' | '&&=' | '||='
    ;

literal
    : NullLiteral
    | BooleanLiteral
    | StringLiteral
    | TemplateStringLiteral
    | RegularExpressionLiteral
    | numericLiteral
    ;

numericLiteral
    : DecimalLiteral
    | HexIntegerLiteral
    | OctalIntegerLiteral
    | BinaryIntegerLiteral
    | BigDecimalIntegerLiteral
    ;

identifierName
    : identifier
    | keyword
    | NullLiteral
    | BooleanLiteral
    ;

identifier
    : Identifier
    ;

keyword
    : Break | Do | Instanceof | Typeof | Case | Else | New | Var | Catch | Finally | Return | Void | Continue
    | For | Switch | While | Debugger | Function_ | This | With | Default | If | Throw | Delete | In | Try | Const
    ;

eos
    : SemiColon
    | EOF
    | {lineTerminatorAhead()}?
    | {closeBrace()}?
    ;
