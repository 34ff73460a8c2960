package garrovo.collab;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.junit.Test;

/**
 * The telnet-mode scanner turns the terminal's in-band style codes into style tokens and drops
 * the codes a telnet client cannot show.
 */
public class CollabScannerTest {

    private static String scan(CollabScanner s, String line) throws Exception {
        StringBuilder sb = new StringBuilder();
        s.yyreset(new StringReader(line));
        int tok;
        while ((tok = s.nextToken()) != -1)
            sb.append(tok == 99 ? s.yytext() : "<" + tok + ">");
        return sb.toString();
    }

    @Test
    public void stylesBecomeTokens() throws Exception {
        CollabScanner s = new CollabScanner(new ByteArrayInputStream(new byte[0]));
        assertEquals("a<108>rev<112>b<110>bold<112>", scan(s, "a\u0004\u0002rev\u0004\u0001b\u0004\u0004bold\u0004\u0001"));
        // a fresh reset starts the next line from scratch
        assertEquals("plain text\r\n", scan(s, "plain text\r\n"));
    }

    @Test
    public void hyperlinksAndColoursAreDropped() throws Exception {
        CollabScanner s = new CollabScanner(new ByteArrayInputStream(new byte[0]));
        assertEquals("x link<112>y", scan(s, "x \u0004\u0003<autorun prefix=\"d\">link\u0004\u0001y"));
        assertEquals("12<112>", scan(s, "\u0004\u0005\u0001\u00ff\u0000\u000012\u0004\u0001"));
        assertEquals("end", scan(s, "end\u0004"));
    }
}
