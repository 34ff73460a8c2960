/*
 * A text editor panel for the debugger whose line gutters draw breakpoints and the current line,
 * and which scrolls to and highlights the line the debugger reports.
 */
package garrovo.debugger;

import garrovo.LineNumber;
import garrovo.texteditor.TextEditorPanel;

import java.awt.Rectangle;
import java.io.File;
import java.util.prefs.Preferences;

public class DebugEditorPanel extends TextEditorPanel {
  private static final long serialVersionUID = 1L;
  private int fontHeight = -1;
  private BreakpointManager breakpointManager;
  public DebugEditorPanel(Preferences prefs,File f, BreakpointManager bm) {
    super(prefs, f);
    breakpointManager = bm;
    ((DebugLineNumberer)tab.getLineNumber()).setBreakpointManager(bm);
    tab.colorSyntax();
  }

  protected LineNumber makeLineNumberer(EditorTab tab) {
    if(breakpointManager != null)
      return new DebugLineNumberer(tab,breakpointManager);
    return new DebugLineNumberer(tab,null);
  }

  public void setLineNumber(File f, int linenumber) {
    DebugLineNumberer debugLineNumberer = null;
    EditorTab tab = getTabForFile(f);
    if(tab != null) {
        debugLineNumberer = (DebugLineNumberer)tab.getLineNumber();
    }
    if(debugLineNumberer != null) {
      debugLineNumberer.setLineNumber(linenumber);
    }
    // The font height is measured only when a tab shows the file.
    if(tab != null && fontHeight == -1) fontHeight = (tab.editorPane.getFontMetrics(tab.editorPane.getFont())).getHeight();
    try {
      // A line of -1 means there is no current line, so highlights are cleared instead.
      if(linenumber != -1) {
        tab.editorPane.scrollRectToVisible(new Rectangle(0,
    		                         fontHeight * linenumber,
    		                         1,
    		                         fontHeight*10));
        tab.highlightLine(linenumber+1);
      } else {
    	tab.removeAllHighlights();
      }
    } catch(NullPointerException e) {
    }
  }

protected boolean syntaxCheckAllowed() {
	return false;
}
public void cleanup() {
	closeAllTabs(false);
	exitForm(null);
}
}
