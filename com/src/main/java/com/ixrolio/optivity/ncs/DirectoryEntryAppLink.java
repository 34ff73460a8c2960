/*
 * Holds a command string and its description as a DataElement. visit hands the entry to the
 * visitor's visitAppLink method together with the caller's userData and returns whatever boolean
 * that method returns.
 */
package com.ixrolio.optivity.ncs;

import com.tallato.eem.data.nml.DataElement;
import com.tallato.eem.data.nml.DataElementVisitor;

/**
 DirectoryEntryAppLink represents a directory entry for an application link.
 */

public class DirectoryEntryAppLink implements DataElement   {

  private String _command;
  private String _description;

  /**
   * Private so that every instance goes through the factory, which throws NullPointerException if
   * either argument is null, so both getters never return null.
   */
  private DirectoryEntryAppLink(String command, String description) {
    _description = description;
    _command = command;
  }

  public final static DirectoryEntryAppLink createDirectoryEntryAppLink(String command, String description) {
    if(description == null)
      throw new NullPointerException("Null description in DirectoryEntryAppLink#createDirectoryEntryAppLink()");
    if(command == null)
      throw new NullPointerException("Null command in DirectoryEntryAppLink#createDirectoryEntryAppLink()");
    return new DirectoryEntryAppLink(command, description);
  }

  public String getCommand() {
    return _command;
  }

  public String getDescription() {
    return _description;
  }

  public boolean visit(DataElementVisitor visitor, Object userData) throws Exception {
    return visitor.visitAppLink(this, userData);
  }
}
