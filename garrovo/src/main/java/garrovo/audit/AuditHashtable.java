/*
 * Holds audit entries in a Hashtable and tags them with a title and a node name, which together
 * pick the file that save writes the whole table to with Java serialization. getAuditFile builds
 * that file name, and equals treats two tables as equal when their title and node name match,
 * whatever their entries.
 */
package garrovo.audit;

import garrovo.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * This class stores audit information.  This data is serialized out to
 * an audit file named after the node name and title.
 */
public class AuditHashtable extends Hashtable implements Serializable
{
static final long serialVersionUID = 5618122209375342080L;
  public String title = null;
  public String nodename = null;
  /**
   * Transient, so save does not write it and it comes back false after deserialization.
   */
  public transient boolean loaded = false;

  public AuditHashtable()
  {
    title = null;
    nodename = null;
  }

  public AuditHashtable(String title_)
  {
    title = title_;
    nodename = null;
  }

  public AuditHashtable(String title_, String nodename_)
  {
    title = title_;
    nodename = nodename_;
  }

  synchronized public void save(String datadir) throws IOException
  {
    File f = AuditHashtable.getAuditFile(datadir,title, nodename);

    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
    // Serializes the entries together with title and nodename. The method is synchronized, so
    // other synchronized Hashtable calls cannot change the table while it is written.
    out.writeObject(this);
    out.close();
  }

  /**
   * The audit file name is:  nodename_title_audit.dat
   */
  static public File getAuditFile(String datadir, String title, String nodename)
  {
    // Both name parts are optional. Node n1 and title t give n1_t_audit.dat after cleanupFilename,
    // a title alone gives t_audit.dat, and neither gives global_audit.dat.
    String filename = null;
    if (nodename != null)
      filename = Utils.cleanupFilename(nodename);
    if (title != null)
    {
      if (filename == null)
        filename = Utils.cleanupFilename(title);
      else
        filename = filename + "_" + Utils.cleanupFilename(title);
    }
    if (filename == null)
      filename = "global";
    filename = filename + "_audit.dat";
    return new File(datadir,filename);
  }
  public boolean equals(Object o)
  {
    try
    {
      // A null argument or one of another type throws here or at other.title, and the catch turns
      // that into false.
      AuditHashtable other = (AuditHashtable)o;
      return (title == null && other.title == null ||
      		title != null && other.title != null &&
      		title.equals(other.title)) &&
        (nodename == null && other.nodename == null ||
            nodename != null && other.nodename != null &&
            nodename.equals(other.nodename));
    }
    catch (Exception e)
    {
      return false;
    }
  }

}
