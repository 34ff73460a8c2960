package garrovo.texteditor.colorer;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

/** The colour scanners of the editor: token kinds and positions per script type. */
public class ScannerTest {
    /** Describes the non-blank tokens as "id:text" in order. */
    private static String scan(Scanner scanner, String text) throws Exception {
        StringBuffer sb = new StringBuffer();
        Token t;
        int pos = 0;
        while ((t = scanner.nextToken()) != null) {
            assertEquals("tokens are contiguous", pos, t.start);
            pos = t.start + t.len;
            if (t.text.toString().trim().length() > 0)
                sb.append(t.id).append(':').append(t.text.toString().trim()).append(' ');
        }
        assertEquals(text.length(), pos);
        return sb.toString().trim();
    }

    @Test
    public void cliScript() throws Exception {
        String text = "// c\nvar x = cmd(\"show\"); /* b */ return 'a\\'b' + \"open";
        assertEquals("4:// c 1:var 0:x 0:= 3:cmd 0:( 2:\"show\" 0:) 0:; 4:/* b */ 5:return 2:'a\\'b' 0:+ 6:\"open",
                scan(new CLIScriptScanner(new StringReader(text)), text));
        // Longer names are plain identifiers; an unclosed block comment runs to the end.
        text = "returned cmdline /* open";
        assertEquals("0:returned 0:cmdline 4:/* open", scan(new CLIScriptScanner(new StringReader(text)), text));
    }

    @Test
    public void batchKeywordsOnlyAtLineStart() throws Exception {
        String text = ";commands\n# note\nfor i from 1 to 3\nshow for \"x\"\n  endfor";
        assertEquals("1:;commands 4:# note 1:for 0:i 1:from 0:1 1:to 0:3 0:show 0:for 2:\"x\" 1:endfor",
                scan(new BatchJobScanner(new StringReader(text)), text));
    }

    @Test
    public void proxyVariablesAndReset() throws Exception {
        String text = "send $address // x\ntextarg \"Label\" name";
        ProxyScanner scanner = new ProxyScanner(new StringReader("waitfor"));
        scanner.nextToken();
        scanner.reset(new StringReader(text));
        assertEquals("1:send 7:$address 4:// x 1:textarg 2:\"Label\" 0:name", scan(scanner, text));
    }
}
