/*
 * Describes one remote-copy job: the server profile, remote and local folders, file type and copy
 * options to use, plus its last result as shown in the table. Static helpers map the numeric type
 * codes to display names, file extensions and default local folders, and getType maps a name back
 * to its code. FileSyncher serializes these items as a list, sorts them with compareTo and matches
 * duplicates with equals.
 */
package garrovo.filesynch;

import garrovo.MainOptions;

import java.io.Serializable;
import java.util.Date;

public class SynchItem implements Serializable, Comparable {

  /**
   * Fixed, so that items written to the data file by FileSyncher.save can still be read after
   * compatible changes to this class.
   */
  static final long serialVersionUID = -3098320020546180117L;
  public  String  serverName;
  public  String  remoteDirectory;
  public  String  localDirectory;
  public  int     type;
  public  boolean overwrite;
  public boolean subdirectories = true;
  public int subdirectorydepth = 5;
  public boolean periodic = false;
  public int periodicMinutes = 60;

  /**
   * Written by FileSyncher.setState during a synch and saved with the item; it takes one of the
   * STATE_ values below.
   */
  public  int     state = 0;
  public  Date    lastSynch;
  public  int     fileCount;
  /**
   * Type codes also index FileSyncher's per-type lock arrays, so each must stay below that class's
   * MAXTYPE of 10.
   */
  public static final int SYNCH_SCRIPT = 1;
  public static final int SYNCH_PROXY  = 2;
  public static final int SYNCH_FLOWCHART = 3;
  public static final int SYNCH_ALL    = 6;

  public static final int STATE_UNKNOWN = 0;
  public static final int STATE_WORKING = 1;
  public static final int STATE_SUCCESS = 2;
  public static final int STATE_FAILED  = 3;


  public SynchItem() {
  }

  public SynchItem(String serverName, String remoteDirectory, String localDirectory, int type, boolean overwrite, boolean subdirectories, int subdirectorydepth) {
    this(serverName, remoteDirectory, localDirectory, type, overwrite, subdirectories, subdirectorydepth, false, 60);
  }

  public SynchItem(String serverName, String remoteDirectory, String localDirectory, int type, boolean overwrite, boolean subdirectories, int subdirectorydepth, boolean periodic, int periodicMinutes) {
    this.serverName       = serverName;
    this.remoteDirectory  = remoteDirectory;
    this.localDirectory   = localDirectory;
    this.type             = type;
    this.overwrite        = overwrite;
    this.subdirectories   = subdirectories;
    this.subdirectorydepth = subdirectorydepth;
    this.periodic         = periodic;
    this.periodicMinutes  = periodicMinutes;
  }

  public static String getTypeName(int type) {
    switch (type) {
      case SYNCH_SCRIPT: return "Script Files";
      case SYNCH_PROXY:  return "Proxy Files";
      case SYNCH_FLOWCHART: return "Flowcharts";
      case SYNCH_ALL:    return "All Files";
      default:           return null;
    }
  }

  /**
   * For SYNCH_PROXY this builds "Proxy Files (*.txt, *.js, *.prx)". An unknown type has no
   * extensions, so its null name is returned.
   */
  public static String getTypeNameWithExtensions(int type) {
    String name = getTypeName(type);
    String[] ext = getExtensions(type);
    if (ext == null || ext.length <= 0)
      return name;
    name += " (*" + ext[0];
    for (int i = 1; i < ext.length; i++)
      name += ", *" + ext[i];
    return name + ")";
  }

  public String getTypeName() {return getTypeName(type);}
  /**
   * The reverse of getTypeName; any other name gives -1.
   */
  public static int    getType(String typename) {
    if (typename.equals("Script Files"))
      return SYNCH_SCRIPT;
    else if (typename.equals("Proxy Files"))
      return SYNCH_PROXY;
    else if (typename.equals("Flowcharts"))
      return SYNCH_FLOWCHART;
    else if (typename.equals("All Files"))
      return SYNCH_ALL;
    return -1;
  }

  public String getStateName() {
    switch (state) {
      case STATE_UNKNOWN: return "Unknown";
      case STATE_WORKING: return "Working";
      case STATE_SUCCESS: return "Success";
      case STATE_FAILED:  return "Failed";
      default:            return null;
    }
  }

  public static String[] getExtensions(int type) {
    switch (type) {
      case SYNCH_SCRIPT: return new String[] {".txt", ".js", ".cbj", ".batch", ".pas"};
      case SYNCH_PROXY:  return new String[] {".txt", ".js", ".prx"};
      case SYNCH_FLOWCHART:  return new String[] {".flw"};
      case SYNCH_ALL:     return new String[]{""};
      default:           return null;
    }
  }

  public String[] getExtensions() {return getExtensions(type);}

  // Get the local directory for this item.
  public String getLocalDirectory() {
    // An explicit folder always wins. Otherwise the per-type default is used, which is null for
    // SYNCH_ALL and for unknown types.
    if (localDirectory != null)
      return localDirectory;
    return getLocalDirectory(type);
  }

  public static String getLocalDirectory(int type) {
    switch (type) {
      case SYNCH_SCRIPT: return MainOptions.getScriptFolder().getAbsolutePath();
      case SYNCH_PROXY:  return MainOptions.getProxyScriptFolder().getAbsolutePath();
      case SYNCH_FLOWCHART:  return MainOptions.getChartFolder().getAbsolutePath();
      case SYNCH_ALL:     return null;
      default:           return null;
    }
  }

  /**
   * Items of different types are ordered by display name rather than by code, so Flowcharts sorts
   * before Proxy Files and Script Files. Within a type they are ordered by server name, ignoring
   * case.
   */
  public int compareTo(Object o) {
    SynchItem item = (SynchItem)o;
    if (item.type != type)
      return getTypeName().compareTo(item.getTypeName());
    return serverName.compareToIgnoreCase(item.serverName);
  }

  /**
   * Ignores the local directory and copy options, so two items that differ only there count as
   * duplicates in FileSyncher.add.
   */
  public boolean equals(Object o) {
    SynchItem item = (SynchItem)o;
    return (serverName.equals(item.serverName) &&
            remoteDirectory.equals(item.remoteDirectory) &&
            type == item.type);
  }
}
