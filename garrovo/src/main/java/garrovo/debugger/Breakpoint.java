/*
 * Identifies a breakpoint by file and line, with an enabled flag that plays no part in ordering or
 * equality.
 */
package garrovo.debugger;

import java.io.File;

public class Breakpoint implements Comparable {
  public boolean enabled = true;
  public int linenumber = -1;
  public File file = null;
  public Breakpoint(File file, int linenumber) {
    this.file = file;
    this.linenumber = linenumber;
  }
  public boolean isEnabled() {
    return enabled;
  }
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  public int compareTo(Object o) {
    Breakpoint other = (Breakpoint)o;
    if(!file.equals(other.file))
      return file.compareTo(other.file);
    return linenumber - other.linenumber;
  }
  public boolean equals(Object o) {
    Breakpoint other = (Breakpoint)o;
    return file.equals(other.file) && linenumber == other.linenumber;
  }
public String toString() {
	return file.getPath()+" [line: "+linenumber+"]";
}

}
