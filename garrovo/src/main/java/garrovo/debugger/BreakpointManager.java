/*
 * Keeps the debugger's breakpoints in a sorted list and exposes them as a Swing list model, so
 * views listening to it repaint when breakpoints are added, toggled or cleared.
 */
package garrovo.debugger;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractListModel;

public class BreakpointManager extends AbstractListModel {
  //holds Breakpoint objects, kept sorted
  private Vector breakpoints = new Vector();

  /**
   * A breakpoint matches when both files resolve to the same absolute path and the lines are
   * equal; a null file never matches.
   */
  public boolean isBreakpoint(File f, int linenumber) {
    if(f != null) {
      int len = getSize();
      try {
        for(int i=0; i<len; i++) {
          Breakpoint breakpoint = (Breakpoint)breakpoints.get(i);
          if(breakpoint.file.getAbsoluteFile().equals(f.getAbsoluteFile()) && breakpoint.linenumber == linenumber)
            return true;
        }
      } catch(ArrayIndexOutOfBoundsException e) {
        return false;
      }
    }
    return false;
  }
  public void toggleBreakpoint(File f, int linenumber) {
    if(isBreakpoint(f,linenumber)) {
      // The stored instance is found by absolute path and removed itself, since removal by
      // equality compares the files as given rather than as absolute paths.
      for(int i=0; i<breakpoints.size(); i++) {
        Breakpoint bp = (Breakpoint)breakpoints.get(i);
        if(bp.file.getAbsoluteFile().equals(f.getAbsoluteFile()) && bp.linenumber == linenumber) {
          removeBreakpoint(bp);
          return;
        }
      }
    }
    else
      addBreakpoint(f,linenumber);
  }
  public void addBreakpoint(File f, int linenumber) {
    breakpoints.add(new Breakpoint(f,linenumber));
    // Sorting after each add keeps the order by file and line; the whole range is reported changed
    // because the new entry may land anywhere.
    Collections.sort(breakpoints);
    fireContentsChanged(this, 0, breakpoints.size()-1);
  }
  public void removeBreakpoint(File f, int linenumber) {
    removeBreakpoint(new Breakpoint(f,linenumber));
  }
  public void removeBreakpoint(Breakpoint bp) {
    // The index is taken before removal so listeners learn where the entry was.
    int index = breakpoints.indexOf(bp);
    if(index!=-1 && breakpoints.remove(bp)) {
      fireContentsChanged(this, index, index);
    }
  }
  public void removeAllBreakpoints() {
    int oldsize = breakpoints.size();
    breakpoints.clear();
    fireIntervalRemoved(this,0,oldsize);
  }
  public Object getElementAt(int index) {
    return breakpoints.get(index);
  }
  public int getSize() {
    return breakpoints.size();
  }


}
