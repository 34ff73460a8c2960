/*
 * Colour scanner for proxy scripts (script type 3): "//" and block comments, quoted strings, the
 * proxy script verbs and $variables (the values that textarg/passwordarg and the address book
 * put into a proxy script).
 */
package garrovo.texteditor.colorer;

%%

%public
%class ProxyScanner
%implements Scanner
%function nextToken
%type Token
%char
%unicode
%caseless
%{
  public void reset(java.io.Reader reader) {
    yyreset(reader);
  }

  private Token token(int id) {
    return new Token(id, (int) yychar, yylength(), yytext());
  }
%}

%eofval{
  return null;
%eofval}

LineEnd = \r | \n | \r\n
Word = [A-Za-z0-9_]+
DString = \" [^\"\r\n]* \"
SString = \' [^\'\r\n]* \'
UString = \" [^\"\r\n]* | \' [^\'\r\n]*
LineComment = "//" [^\r\n]*
BlockComment = "/*" [^*] ~"*/" | "/*" "*"+ "/"
OpenComment = "/*" ([^*] | "*"+ [^*/])* "*"*

Verb = "call" | "calllocal" | "callmodem" | "callssh" | "crlf" | "domenu" | "echo" | "endif" |
  "endprompts" | "exit" | "fail" | "ftpproxypoint" | "ifnotfound" | "loggedin" | "passwordarg" | "passwordprompt" |
  "send" | "sleep" | "startprompts" | "textarg" | "textprompt" | "waitfor"

%%

{LineComment} | {BlockComment} | {OpenComment}  { return token(Token.COMMENT); }
{DString} | {SString}                           { return token(Token.QUOTED_STRING); }
{UString}                                       { return token(Token.UNTERMINATED_STRING); }
"$" [A-Za-z0-9_]+                               { return token(Token.VARIABLE); }
{Verb}                                          { return token(Token.RESERVED_WORD); }
{Word}                                          { return token(Token.NORMAL); }
{LineEnd}                                       { return token(Token.NORMAL); }
[ \t\f]+                                      { return token(Token.NORMAL); }
[^]                                             { return token(Token.NORMAL); }
