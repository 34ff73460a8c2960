/*
 * Colour scanner for line-based batch jobs (script type 1). At the start of a line: "#" comments,
 * ";" section and label lines (";prompts", ";commands", ";label") and the batch keywords;
 * after a keyword also "from", "to", "step" and "then". Quoted strings anywhere. Commands sent to
 * the device are NORMAL.
 */
package garrovo.texteditor.colorer;

%%

%public
%class BatchJobScanner
%implements Scanner
%function nextToken
%type Token
%char
%unicode
%caseless
%state REST, KEYWORDLINE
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
String = \" [^\"\r\n]* \"
OpenString = \" [^\"\r\n]*

Keyword = "startprompts" | "endprompts" | "for" | "endfor" | "iffound" | "ifnotfound" | "ifnot" | "ifvar" |
  "else" | "endif" | "goto" | "waitfor" | "fail" | "failfornodes" | "returnvalue" | "relatedjob" |
  "pause" | "echo" | "repeat" | "range" | "ignorecase" | "batchset" | "batchsethidden" | "batchconfirm" |
  "countstatus" | "expectedprompts" | "endbatch" | "sendandreturn" |
  "sendnodepassword"

%%

<YYINITIAL> {
  "#" [^\r\n]*          { yybegin(REST); return token(Token.COMMENT); }
  ";" [^\r\n]*          { yybegin(REST); return token(Token.RESERVED_WORD); }
  {Keyword}               { yybegin(KEYWORDLINE); return token(Token.RESERVED_WORD); }
  [ \t\f]+              { return token(Token.NORMAL); }
}

<KEYWORDLINE> {
  "from" | "to" | "step" | "then" { return token(Token.RESERVED_WORD); }
}

<YYINITIAL, REST, KEYWORDLINE> {
  {LineEnd}               { yybegin(YYINITIAL); return token(Token.NORMAL); }
  {String}                { if (yystate() == YYINITIAL) yybegin(REST); return token(Token.QUOTED_STRING); }
  {OpenString}            { if (yystate() == YYINITIAL) yybegin(REST); return token(Token.UNTERMINATED_STRING); }
  {Word}                  { if (yystate() == YYINITIAL) yybegin(REST); return token(Token.NORMAL); }
  [ \t\f]+              { return token(Token.NORMAL); }
  [^]                     { if (yystate() == YYINITIAL) yybegin(REST); return token(Token.NORMAL); }
}
