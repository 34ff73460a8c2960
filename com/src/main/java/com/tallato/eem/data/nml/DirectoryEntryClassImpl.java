/*
 * Represents a directory entry class by its name alone; that name also serves as its string form
 * and as the basis of equality.
 */
package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.DirectoryEntryClass;

public class DirectoryEntryClassImpl implements DirectoryEntryClass
{
   private String _className;
   
   public DirectoryEntryClassImpl(String className)
   {
      _className = className;
   }
   
   
   public Class getDirectoryEntryClass()
   {
      return null;
   }


   public String getName()
   {
      return _className;
   }

   public String toString()
   {
      return getName();
   }

   public boolean equals(Object x)
   {
      // Equal to any DirectoryEntryClass whose toString matches this name, whatever that object's
      // implementation is.
      if (x instanceof DirectoryEntryClass)
         return ((DirectoryEntryClass)x).toString().equals(_className);
      return false;
   }
   

}
