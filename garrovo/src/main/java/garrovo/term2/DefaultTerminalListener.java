/*
 * Supplies a TerminalListener whose callbacks do nothing, so a subclass can override just the
 * events it needs. Every void method has an empty body, and the two boolean queries always answer
 * false.
 */
package garrovo.term2;

import garrovo.AutotextPanel;
import garrovo.hyperlink.Hyperlink;

import java.awt.event.KeyEvent;

public class DefaultTerminalListener implements TerminalListener
{
	public void               rowCountChanged(int rowCount) {}
	public void                        scrolled(int firstRow) {}
	public void                     sizeChanged(int rows, int cols) {}
	public void                  setColumnCount(int cols) {}
    public void          sendTerminalSequence(String sequence) {}
    public void                   executeCommand(String command) {}
	public void                hyperlinkClicked(Hyperlink hyperlink) {}
    public void                    tabStatusChanged() {}
    public void            stopCommandInProgress() {}
    public void       getAutotextChoices(AutotextPanel atp, String cur) {}
    public void        issueCommandCompletionRequest() {}
    /**
     * Returns false on every call, whatever the terminal's state.
     */
    public boolean              isRecordingHistory() {return false;}
    public void                 lookupCommandHistory(String command) {}
    public void                                pageDown() {}
    public void                                pageUp() {}
    /**
     * Returns false for every character; c is never examined.
     */
    public boolean       processSpecialControlCharacters(char c) {return false;}
    public void                          setLocalEcho(boolean localecho) {}
    public void           sendKeyTypedToLinkedTabs(KeyEvent event) {}
    public void                     updateLinkedTabs() {}
    public void                    terminalKeyPressed() {}
    public void                  scrollBackLinesExceeded() {}
}
