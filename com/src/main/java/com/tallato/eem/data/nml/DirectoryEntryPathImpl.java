/*
 * Lists an entry and its ancestors, from the topmost ancestor down to the entry itself. The list
 * is read as a one-pass enumeration and prints as comma-separated names.
 */
package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryPath;

import java.util.Vector;

public class DirectoryEntryPathImpl implements DirectoryEntryPath
{
  public DirectoryEntryPathImpl(DirectoryEntry  entry)
  {
    create(entry);
  }

  /**
   * Recurses to the parent before appending, so ancestors come first: for A above B above C, the
   * order is A, B, C and toString gives "A, B, C". A null entry yields an empty path.
   */
  private void create(DirectoryEntry  entry)
  {
    if (entry == null) return;
    create(entry.getParent());
    vector.addElement(entry);
  }

  public boolean hasMoreElements()
  {
    return index < vector.size();
  }

  public DirectoryEntry nextElement()
  {
    return (DirectoryEntry) vector.elementAt(index++) ;
  }

  public String toString()
  {
    String string = "";
    synchronized(vector)
    {
      int size = vector.size();
      for (int i = 0; i < size; i++)
      {
        DirectoryEntry  entry = (DirectoryEntry) vector.elementAt(i);
        string += entry.getName();
        if ( i < size-1 )
          string += ", ";
      }
    }
    return string;
  }

  public int size()
  {
    return vector.size();
  }

  /**
   * Initialized before the constructor body calls create, even though it is declared last.
   */
  final private Vector vector = new Vector();
  /**
   * Never reset, so the path can be enumerated only once.
   */
  private int index = 0;

}
