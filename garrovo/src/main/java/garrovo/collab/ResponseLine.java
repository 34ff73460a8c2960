package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

/**
 * One line of response output. It is printed locally, or scanned and turned into ANSI sequences
 * for telnet clients.
 */
public class ResponseLine implements CollabAction, Serializable {

	//Serialization version identifier
	static final long serialVersionUID=-2658439987727200417L;
	
	public String line;
	
	public ResponseLine (String line) {
		this.line = line;
	}
	
	public void run (Collaboration c) {
		//Only print the response line to the local panel when the local
		//command line isn't prompting for input
		if ( !c.controller.cli.isPrompting() )
			c.controller.term.print(line);
	}
	
	public void runTelnet (RemoteClient rc) throws IOException {
		int tok;
		// The scanner is reset onto this line, so each line is tokenized on its own. Token -1 ends
		// the loop.
		rc.scan.yyreset(new StringReader(line));
		while ( (tok = rc.scan.nextToken())!=-1 ) {
			switch (tok) {
			case 99:
				//Plain text: pass it through and remember it as the last line
				rc.outStream.write ( (rc.lastLine = rc.scan.yytext()).getBytes() ); break;
            case 108:
                rc.outStream.write ("\033[7m".getBytes());
                break;
            case 110:
                rc.outStream.write ("\033[1m".getBytes());
                break;
            case 112:
                rc.outStream.write ("\033[m".getBytes());
                break;
			}
		}
		
		//Make sure the last line made it out - flush the output stream
		rc.outStream.flush();
	}
	
	//Replaces \n with \r\n:
	//If a \n isn't preceeded or followed by a \r then assume we're missing one
	//and make sure we get one
	private String crlfReplace (String s) {
		if (s.indexOf ('\n') == -1)
			return s;
		char before, after;
		StringBuffer sb = new StringBuffer(s);
		int s_index = s.indexOf ('\n');
		//using the copied StringBuffer because if we do an insertion, we need to
		//shift our s_index by one
		for (s_index = sb.indexOf ("\n", s_index); s_index != -1; s_index = sb.indexOf("\n", s_index + 1)) {
			//Get both before and after char's, assuming 'x' as the default
			if (s_index > 0) before = sb.charAt(s_index - 1);
			else before = 'x';
			// A newline that is the last or second-to-last char is given 'x' as its "after" char,
			// so a \r that follows it there is not seen.
			if (s_index < sb.length() - 2) after = sb.charAt(s_index + 1);
			else after = 'x';
			if ( before != '\r' && after != '\r' ) {
				// After the insert the newline sits one place further on, so the index is bumped
				// to keep the next search past it.
				sb.insert (s_index, '\r'); ++s_index;
			}
		}
		return sb.toString();
	}
	
	public String toString() {
		return "ResponseLine: {line=\""+line+"\"}";
	}
	
}
