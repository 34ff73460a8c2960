/*
 * Token source that Colorer pulls from until null, re-pointed by reset.
 */
package garrovo.texteditor.colorer;

import java.io.IOException;
import java.io.Reader;

public interface Scanner {
    
    public Token nextToken() throws IOException;
    public void reset(Reader reader);
}
