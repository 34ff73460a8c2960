/*
 * Holds a URL and its description as a DataElement. visit hands the entry to the visitor's
 * visitURL method along with the caller's userData and returns that method's boolean result.
 */
package com.ixrolio.optivity.ncs;

import com.tallato.eem.data.nml.DataElement;
import com.tallato.eem.data.nml.DataElementVisitor;

import java.net.URL;

/**
 DirectoryEntryURL represents a directory entry for a URL.
 */

public class DirectoryEntryURL implements DataElement   {

  private URL _url;
  private String _description;

  /**
   * Private so that every instance passes the factory's null checks on both arguments, so neither
   * getter returns null.
   */
  private DirectoryEntryURL(URL url, String description) {
    _description = description;
    _url = url;
  }

  public final static DirectoryEntryURL createDirectoryEntryURL(URL url, String description) {

    if(description == null)
      throw new NullPointerException("Null description in DirectoryEntryURL#createDirectoryEntryURL()");
    if(url == null)
      throw new NullPointerException("Null url in DirectoryEntryURL#createDirectoryEntryURL()");
    return new DirectoryEntryURL(url, description);
  }

  public URL getURL() {
    return _url;
  }

  public String getDescription() {
    return _description;
  }

  public boolean visit(DataElementVisitor visitor, Object userData) throws Exception {
    return visitor.visitURL(this, userData);
  }
}
