/*
 * Scanner for the collaboration server's telnet mode. It splits one line of terminal output into
 * plain text and the terminal's in-band style codes (\u0004 followed by a code character, see
 * term2.Terminal), so RemoteClient can send ANSI sequences to plain telnet collaborators.
 * Tokens: 99 text, 108 reverse on, 110 bold on, 112 back to normal, -1 end of input.
 * Hyperlink starts (with their <descriptor>), watch colours and other codes carry nothing a
 * telnet client can show, so they are dropped.
 */
package garrovo.collab;

%%

%public
%class CollabScanner
%function nextToken
%int
%unicode

%eofval{
  return -1;
%eofval}

%{
  public CollabScanner(java.io.InputStream in) {
    this(new java.io.InputStreamReader(in));
  }
%}

%%

\u0004\u0002                      { return 108; }
\u0004\u0004                      { return 110; }
\u0004\u0001                      { return 112; }
\u0004\u0003 ("<" [^>]* ">")?     { }
\u0004\u0005 [^]{0,4}             { }
\u0004 [^]?                       { }
[^\u0004]+                        { return 99; }
