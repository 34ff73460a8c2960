/*
 * Colour scanner for CLI*Script (JavaScript) files, used by Colorer for script types 2 and 4:
 * comments, strings (unterminated ones up to the line end), "return", JavaScript reserved
 * words, and the script API (the global functions of the script contexts and the host classes).
 * Everything else is returned as NORMAL, so earlier colouring is cleared.
 */
package garrovo.texteditor.colorer;

%%

%public
%class CLIScriptScanner
%implements Scanner
%function nextToken
%type Token
%char
%unicode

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
Ident = [A-Za-z_$][A-Za-z0-9_$]*
DString = \" ([^\"\\\r\n] | \\ [^\r\n])* \"
SString = \' ([^\'\\\r\n] | \\ [^\r\n])* \'
UDString = \" ([^\"\\\r\n] | \\ [^\r\n])* \\?
USString = \' ([^\'\\\r\n] | \\ [^\r\n])* \\?
LineComment = "//" [^\r\n]*
BlockComment = "/*" [^*] ~"*/" | "/*" "*"+ "/"
OpenComment = "/*" ([^*] | "*"+ [^*/])* "*"*

Reserved = "break" | "case" | "catch" | "continue" | "default" | "delete" | "do" | "else" |
  "false" | "finally" | "for" | "function" | "if" | "in" | "instanceof" | "new" |
  "null" | "this" | "throw" | "true" | "try" | "typeof" | "var" | "void" |
  "while" | "with"

Builtin = "addaddressbookprompt" | "addbottomdescription" | "addcheckboxprompt" | "addfileprompt" | "addlogger" | "addnode" | "addnumberprompt" | "addpasswordprompt" |
  "addproxy" | "addselectprompt" | "addtextprompt" | "addtopdescription" | "allowmanualfallback" | "call" | "calllocal" | "callmodem" |
  "callssh" | "cimresult" | "cleanup" | "clearpromptwindow" | "cmd" | "confirm" | "connect" | "countstatus" |
  "devicearg" | "devicepassword" | "encryptFile" | "end" | "existingconnectionproxy" | "expectedprompts" | "fail" | "failwherefound" |
  "failwherenotfound" | "fetchnodedata" | "filedecrypt" | "fileencrypt" | "findline" | "found" | "ftpget" | "ftpmget" |
  "ftpput" | "getbooknodes" | "getcallednodes" | "getclishelllevel" | "getcurrentnodetype" | "getdatestamp" | "getdefaultaddressbookname" | "getftperror" |
  "gethostaddress" | "getlastresponse" | "getlastresponse_raw" | "getlocalipaddresses" | "getnodeinfo" | "getoption" | "getoptionkeys" | "getproperties" |
  "getproperty" | "getpropertynames" | "getscriptpath" | "getselectednodecount" | "getselectednodes" | "gettablestatistic" | "gettablestatistics" | "gettablevalue" |
  "gettablevalues" | "gettftpdirectory" | "gettimestamp" | "getword" | "hide" | "include" | "isbreakneededtologin" | "issilentfor" |
  "logout" | "makelogfilename" | "mapadd" | "mapaddlink" | "mapaddnode" | "mapsave" | "mapsaveall" | "mapsaveweb" |
  "mapselect" | "mapselectbook" | "newlogfile" | "next_counter_value" | "okwindow" | "openbrowser" | "openpassthrough" | "parallelprocess" |
  "pause" | "pdtlogin" | "print" | "println" | "proxyarg" | "proxyloggedin" | "proxypassword" | "removelogger" |
  "removenode" | "removenodedata" | "removeproxy" | "returnvalue" | "run" | "runcommandfile" | "runmultiple" | "runmultiplewithargs" |
  "runperlscript" | "runvbscript" | "savelogfile" | "send" | "sendemail" | "sendpassword" | "setaddressbook" | "setalarmsenabled" |
  "setautoconfirmenabled" | "setclitablesenabled" | "setcrlf" | "setecho" | "settablabel" | "settargettitle" | "settracetologfile" | "setuserinputallowed" |
  "setwaitforprint" | "setwaitforsilence" | "setwaitfortimeout" | "showpromptwindow" | "startdumbterminalmode" | "startswdld" | "starttftpserver" | "stopmultiple" |
  "stoptftpserver" | "storenodedata" | "switchnodetype" | "terminalcmd" | "trace" | "waitfor" | "waitforsilence" | "write" |
  "zip" | "ziptargetlogfiles" | "File" | "FTP" | "SFTP" | "ScriptWindow" | "Database" | "Queryresult" |
  "WindowsComponent" | "args"

%%

{LineComment} | {BlockComment} | {OpenComment}  { return token(Token.COMMENT); }
{DString} | {SString}                           { return token(Token.QUOTED_STRING); }
{UDString} | {USString}                         { return token(Token.UNTERMINATED_STRING); }
"return"                                        { return token(Token.RETURN); }
{Reserved}                                      { return token(Token.RESERVED_WORD); }
{Builtin}                                       { return token(Token.BUILTIN_FUNCTION); }
{Ident}                                         { return token(Token.NORMAL); }
{LineEnd}                                       { return token(Token.NORMAL); }
[ \t\f]+                                      { return token(Token.NORMAL); }
[^]                                             { return token(Token.NORMAL); }
