/*
 * Compares two directory entry trees and records the differences in hash tables whose keys are
 * strings built from entry keys, attribute IDs and row IDs. The protected hooks receive matched
 * pairs, unmatched objects, unmatched attributes and unmatched table rows. They record each
 * changed attribute with its previous value, mark objects and rows as added or deleted, and carry
 * each change up to the ancestors as different. Several hooks also change the left tree: differing
 * values are copied in from the right entry, left-only objects are copied under the current left
 * entry, and right-only rows are inserted into it. The public query methods look entries up in
 * these tables and return empty, false or zero defaults when nothing was recorded.
 */
package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.AttributeID;
import com.ixrolio.optivity.ncs.BooleanAttributeID;
import com.ixrolio.optivity.ncs.Comparison;
import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.IndexedAttributeID;
import com.ixrolio.optivity.ncs.IndexedBooleanAttributeID;
import com.ixrolio.optivity.ncs.IndexedIntegralAttributeID;
import com.ixrolio.optivity.ncs.IndexedListAttributeID;
import com.ixrolio.optivity.ncs.IndexedRadioAttributeID;
import com.ixrolio.optivity.ncs.IndexedTextAttributeID;
import com.ixrolio.optivity.ncs.IntegralAttributeID;
import com.ixrolio.optivity.ncs.Justification;
import com.ixrolio.optivity.ncs.ListAttributeID;
import com.ixrolio.optivity.ncs.RadioAttributeID;
import com.ixrolio.optivity.ncs.Requester;
import com.ixrolio.optivity.ncs.RowID;
import com.ixrolio.optivity.ncs.TableID;
import com.ixrolio.optivity.ncs.TextAttributeID;

import java.util.Hashtable;
import java.util.Vector;

public class DiffTree extends ObjectDiffer implements Comparison, Requester
{

   /**
    * Left entry passed to the first setCurrentContext call; getRoot returns it.
    */
   private  DirectoryEntry         _root;
   
   /**
    * Left and right roots, fixed by the first setCurrentContext call. propagateUp stops below
    * them, so neither root, nor anything above them, is marked by the upward walk.
    */
   private  DirectoryEntry         _root1;
   
   private  DirectoryEntry         _root2;
   
   /**
    * The pair being compared now; left-only objects and right-only rows are added under _current1.
    */
   private  DirectoryEntry         _current1;
   
   private  DirectoryEntry         _current2;

   
   /**
    * Maps entryKey + "," + attribute ID to the value the left entry held before the change, or to
    * "" when the attribute is missing on the right. For entry key K and attribute name, the key is
    * "K,name".
    */
   private  Hashtable         _differentAttributes =
         new Hashtable();

   /**
    * Entries that differ themselves or have a differing entry below them, keyed by directory entry
    * key.
    */
   private  Hashtable         _differentObjects =
         new Hashtable();

   private  Hashtable         _deletedObjects =
         new Hashtable();

   private  Hashtable         _addedObjects =
         new Hashtable();

   /**
    * Row tables use the key entryKey + "," + table + "." + row. Each stored value is the empty
    * string, so only the presence of a key counts.
    */
   private  Hashtable         _deletedRows =
         new Hashtable();

   private  Hashtable         _addedRows =
         new Hashtable();

   
   protected  void setCurrentContext(DirectoryEntry object1,
         DirectoryEntry object2)
   {
      // Only the first call fixes the roots; later calls for nested pairs change just the current
      // entries.
      if (_root==null)
      {
         _root = _root1 = object1;
         _root2 = object2;
      }
      _current1 = object1;
      _current2 = object2;
   }

   /**
    * Adds the entry to table, and also to _differentObjects when table is a different table, then
    * repeats for each parent. An entry already present in table ends the climb at once.
    */
   private  void propagateUp(Hashtable table, DirectoryEntry object) 
   {
      if (table.put(object.getDirectoryEntryKey(), object) != null) return;
      
      if (table!=_differentObjects) 
      {
         _differentObjects.put(object.getDirectoryEntryKey(), object);
      }
      DirectoryEntry parent = object.getParent();
      if (parent != null && !(parent.isSameObject(_root1) || parent.isSameObject(_root2)))
      {
         propagateUp(table,parent);
      }
   }

   /**
    * Marks the entry and all its descendants in table, and also in _differentObjects when table is
    * another table. recursionProtect holds the keys on the current descent path, so an entry
    * reached again through its own children is skipped. The finally block removes the key when the
    * branch returns, so an entry shared by separate branches is visited again, where the existing
    * table key then ends it early.
    */
   private  void propagateDown(Hashtable table, DirectoryEntry object, Hashtable recursionProtect)
   {
      if (recursionProtect.get(object.getDirectoryEntryKey()) != null) return;
      recursionProtect.put(object.getDirectoryEntryKey(),object);
      try
      {
         if (table.put(object.getDirectoryEntryKey(), object) != null) return;
         if (table!=_differentObjects) 
         {
            _differentObjects.put(object.getDirectoryEntryKey(), object);
         }
         DirectoryEntryEnumeration children = object.getChildren();
         while (children.hasMoreElements())
         {
            propagateDown(table,children.nextElement(),recursionProtect);
         }
      }
      finally
      {
         recursionProtect.remove(object.getDirectoryEntryKey());
      }
   }

   
   /**
    * Adds three checks to the inherited comparison. The pair differs when exactly one side is
    * enabled, valid or visible, because XOR is true only for unequal flags; for example, enabled
    * on one side and disabled on the other gives false. Each later check runs only while the
    * earlier flags agree.
    */
   protected  boolean samePropertyState(DirectoryEntry object1,DirectoryEntry object2, 
                                 AttributeID id)
   {
      boolean result = true;
      result = super.samePropertyState(object1,object2, id);
      if (result)
      {
         if (object1.isAttributeEnabled(id) ^ object2.isAttributeEnabled(id))
         {
            result = false;   
         }
         else
         if (object1.isAttributeValid(id) ^ object2.isAttributeValid(id))
         {
            result = false;   
         }
         else
         if (object1.isAttributeVisible(id) ^ object2.isAttributeVisible(id))
         {
            result = false;               
         }
      }
      return result;
   }
   
   /**
    * Applies the same flag checks as the unindexed form, reading row1 on the left entry and row2
    * on the right.
    */
   protected  boolean samePropertyState(DirectoryEntry object1,DirectoryEntry object2, 
         RowID row1, RowID row2, IndexedAttributeID id)
   {
      boolean result = super.samePropertyState(object1,object2,row1,row2,id);
      if (result)
      {
         if (object1.isAttributeEnabled(id, row1) ^ object2.isAttributeEnabled(id, row2))
         {
            result = false;   
         }
         else
         if (object1.isAttributeValid(id, row1) ^ object2.isAttributeValid(id, row2))
         {
            result = false;   
         }
         else
         if (object1.isAttributeVisible(id, row1) ^ object2.isAttributeVisible(id, row2))
         {
            result = false;               
         }
      }
      return result;
   }
   
   
   /**
    * For each left attribute, searches the right list for an equal ID. If a match is found and the
    * states differ, the left value is recorded, the right state is copied onto the left entry, and
    * the entry and its ancestors are marked different.
    */
   protected  void addRowDifference(DirectoryEntry object1,DirectoryEntry object2, 
         Vector rowAttributes1,Vector rowAttributes2)
   {
      for (int i = 0; i < rowAttributes1.size(); i++)
      {
         AttributeID id1 = (AttributeID)rowAttributes1.elementAt(i);
         int j = 0;
         for (j = 0; j < rowAttributes2.size(); j++)
         { 
            AttributeID id2 = (AttributeID)rowAttributes2.elementAt(j);
            if (id1.equals(id2))
            {
               if (!samePropertyState(object1,object2,id1))
               {
                  // Recording happens before transferValues, so the table keeps the value the left
                  // entry had before it was overwritten.
                  _differentAttributes.put(object1.
                        getDirectoryEntryKey() + "," + id1.toString(),
                        object1.getAttributeValueAsString(id2));
                  transferValues(object1, id1, object2);
                  propagateUp(_differentObjects,object1);
               }
               // Stops at the first match, which leaves j below the list size so the
               // missing-attribute branch is skipped.
               break;
            }
         }
         // j equals the size only when no ID matched; with an empty right list, every left
         // attribute lands here with an empty previous value.
         if (j == rowAttributes2.size())
         {
            _differentAttributes.put(
                  object1.getDirectoryEntryKey() + "," +
                  id1.toString(),
                  "");
            propagateUp(_differentObjects,object1);
         }
      }
   }


   /**
    * Copies the value through the setter that matches the attribute's runtime type, then copies
    * the valid, enabled and visible flags, with this tree as the requester of each Justification.
    * Attribute types outside the five checked have only their flags copied.
    */
   private  void transferValues(DirectoryEntry object, 
         AttributeID id,
         DirectoryEntry source) 
   {
      if (id instanceof TextAttributeID)
      {
         object.setAttributeValue((TextAttributeID)id,source.getAttributeValue((TextAttributeID)id));
      }
      else
         if (id instanceof BooleanAttributeID)
         {
            object.setAttributeValue((BooleanAttributeID)id,source.getAttributeValue((BooleanAttributeID)id));
         }
         else
            if (id instanceof IntegralAttributeID)
            {
               object.setAttributeValue((IntegralAttributeID)id,source.getAttributeValue((IntegralAttributeID)id));
            }
            else
               if (id instanceof ListAttributeID)
               {
                  object.setAttributeValue((ListAttributeID)id,source.getAttributeValue((ListAttributeID)id));
               }
               else
                  if (id instanceof RadioAttributeID)
                  {
                     object.setAttributeValue((RadioAttributeID)id,source.getAttributeValue((RadioAttributeID)id));
                  }
      object.setAttributeValid(id, source.isAttributeValid(id), new Justification(this,""));
      object.setAttributeEnabled(id, source.isAttributeEnabled(id), new Justification(this,""));
      object.setAttributeVisible(id, source.isAttributeVisible(id), new Justification(this,""));
   }

   /**
    * Records each left-only attribute under its current string value, then marks the entry and its
    * ancestors different.
    */
   protected  void addUnmatchedPropertyLeft(DirectoryEntry object, Vector rowAttributes)
   {
      for (int i = 0; i < rowAttributes.size(); i++)
      {
         AttributeID id = (AttributeID) rowAttributes.elementAt(i);
         _differentAttributes.put(
               object.getDirectoryEntryKey() + "," + id.toString(),
               object.getAttributeValueAsString(id));
         propagateUp(_differentObjects,object);
      }
   }
   
   protected  void addUnmatchedPropertyRight(DirectoryEntry object, Vector rowAttributes) 
   {
   }


   /**
    * Copies the left-only object under the current left entry and marks the copy and its subtree
    * as deleted and different, then marks its ancestors. An exception is swallowed, so whatever
    * was recorded before it remains.
    */
   protected  void addUnmatchedObjectLeft(DirectoryEntry object) 
   {
      try
      {
         DirectoryEntry newObject = object.copyTo(_current1);
         propagateDown(_deletedObjects,newObject,new Hashtable());
         propagateUp(_differentObjects,newObject);
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Marks a right-only object as added, then marks it and its ancestors different; the object is
    * not copied into the left tree.
    */
   protected  void addUnmatchedObjectRight(DirectoryEntry object) 
   {
      _addedObjects.put(object.getDirectoryEntryKey(), object);
      propagateDown(_addedObjects,object,new Hashtable());
      propagateUp(_differentObjects,object);
   }
   
   
   /**
    * Records a left-only row as deleted, keyed by the left entry, the table of the first attribute
    * ID and row1. attributeIds must be non-empty and hold IndexedAttributeIDs; row2 is not read.
    */
   protected  void addTableRowLeft(DirectoryEntry object, Vector attributeIds, RowID row1, RowID row2) 
   {
      IndexedAttributeID id = (IndexedAttributeID) attributeIds.elementAt(0);
      _deletedRows.put(object.getDirectoryEntryKey() + "," + (id.getTable() + "." + row1.toString()),"");
      propagateUp(_differentObjects,object);
   }


   /**
    * Inserts a row into the current left entry, passing row2 as the position argument when it is
    * given. It records the new row as added, then copies each attribute from object's row1 into
    * that row according to the attribute's runtime type; the insert uses the table of the first
    * ID.
    */
   protected  void addTableRowRight(DirectoryEntry object, Vector attributeIds, RowID row1, RowID row2) 
   {
      IndexedAttributeID id = (IndexedAttributeID) attributeIds.elementAt(0);
      RowID newRow = null;
      if (row2 != null)
      {
         newRow = 
            _current1.insertAttributeRow(new TableID(id.getTable()),row2);
      }
      else
      {
         newRow = 
            _current1.insertAttributeRow(new TableID(id.getTable()));
      }
      // The key uses _current1 and the new row, so isAdded must be asked about the left entry's
      // row, not about object's row1.
      _addedRows.put(_current1.getDirectoryEntryKey() + "," + 
            (id.getTable() + "." + newRow.toString()),"");
      for (int i = 0; i < attributeIds.size(); i++)
      {
         id = (IndexedAttributeID)attributeIds.elementAt(i);
         if (id instanceof IndexedTextAttributeID)
         {
            _current1.setAttributeValue((IndexedTextAttributeID)id,newRow,object.getAttributeValue((IndexedTextAttributeID)id,row1));
         }
         else
            if (id instanceof IndexedBooleanAttributeID)
            {
               _current1.setAttributeValue((IndexedBooleanAttributeID)id,newRow,object.getAttributeValue((IndexedBooleanAttributeID)id,row1));
            }
            else
               if (id instanceof IndexedIntegralAttributeID)
               {
                  _current1.setAttributeValue((IndexedIntegralAttributeID)id,newRow,object.getAttributeValue((IndexedIntegralAttributeID)id,row1));
               }
               else
                  if (id instanceof IndexedListAttributeID)
                  {
                     _current1.setAttributeValue((IndexedListAttributeID)id,newRow,object.getAttributeValue((IndexedListAttributeID)id,row1));
                  }
                  else
                     if (id instanceof IndexedRadioAttributeID)
                     {
                        _current1.setAttributeValue((IndexedRadioAttributeID)id,newRow,object.getAttributeValue((IndexedRadioAttributeID)id,row1));
                     }
      }
      // Marks _current1 rather than object, because the change was made to the left tree.
      propagateUp(_differentObjects,_current1);
   }

   
   public String toString()
   {
      return "";
   }
   
   public DirectoryEntry getRoot() 
   {
      return _root;
   }

   /**
    * isDifferent, isAdded and isDeleted test only whether a key is present in the matching table.
    */
   public boolean isDifferent(DirectoryEntry object) 
   {
      if (_differentObjects.get(object.getDirectoryEntryKey()) != null)
         return true;
      else
         return false;

   }

   public boolean isAdded(DirectoryEntry object) 
   {
      if (_addedObjects.get(object.getDirectoryEntryKey()) != null)
         return true;
      else
         return false;

   }

   public boolean isDeleted(DirectoryEntry object) 
   {
      if (_deletedObjects.get(object.getDirectoryEntryKey()) != null)
         return true;
      else
         return false;

   }
   
   /**
    * Builds the same entry,table.row key used when rows are recorded; a match needs
    * tableID.toString to equal the table text that was used then.
    */
   public boolean isAdded(DirectoryEntry object, TableID tableID, RowID row) 
   {
      if (_addedRows.get(
            object.getDirectoryEntryKey() + "," + tableID.toString() + "." +
            row.toString()) != null)
         return true;
      else
         return false;
   }

   public boolean isAttributeDifferent(DirectoryEntry object, AttributeID attrId) 
   {
      if (_differentAttributes.get(
            object.getDirectoryEntryKey() + "," + attrId.toString()) != null)
         return true;
      else
         return false;
   }
   public boolean isDeleted(DirectoryEntry object, TableID tableID, RowID row) 
   {
      if (_deletedRows.get(
            object.getDirectoryEntryKey() + "," + tableID.toString() + "." +
            row.toString()) != null)
         return true;
      else
         return false;
   }

   
   /**
    * Returns the stored string, or "" when the attribute was not recorded; an attribute recorded
    * as missing on the right also gives "".
    */
   public String getPreviousAttributeValue(DirectoryEntry entry, TextAttributeID id) 
   {
      String value = (String)_differentAttributes.get(entry.getDirectoryEntryKey() + "," + id.toString());
      if (value == null) value = "";
      return value;
   }
   
   /**
    * True only when the stored string is "true" in any letter case; for example, "TRUE" gives true
    * and "yes" or a missing value gives false.
    */
   public boolean getPreviousAttributeValue(DirectoryEntry entry, BooleanAttributeID id) 
   {
      boolean result = false;
      String value = (String)_differentAttributes.get(entry.getDirectoryEntryKey() + "," + id.toString());
      if (value != null && value.toLowerCase().equals("true")) result = true;
      return result;
   }
   
   /**
    * Parses the stored string after trimming it, so " 42 " gives 42; a missing value or text such
    * as "abc" gives 0.
    */
   public long getPreviousAttributeValue(DirectoryEntry entry, IntegralAttributeID id)  
   {
      long result = 0L;
      String value = (String)_differentAttributes.get(entry.getDirectoryEntryKey() + "," + id.toString());
      if (value != null)
      {
         try
         {
            result = Long.parseLong(value.trim());
         }
         catch (NumberFormatException nfe)
         {
            //ignore, return 0L
         }
      }
      return result;
   }
   
   public String getPreviousAttributeValue(DirectoryEntry entry, ListAttributeID id) 
   {
      String value = (String)_differentAttributes.get(entry.getDirectoryEntryKey() + "," + id.toString());
      if (value == null) value = "";
      return value;
   }
   
   public  String getPreviousAttributeValue(DirectoryEntry entry, RadioAttributeID id)
   {
      String value = (String)_differentAttributes.get(entry.getDirectoryEntryKey() + "," + id.toString());
      if (value == null) value = "";
      return value;
   }

   /**
    * Indexed lookups append "." and the row to the attribute key; for entry key K, attribute a and
    * row r, the key is "K,a.r".
    */
   public String getPreviousAttributeValue(DirectoryEntry entry, IndexedTextAttributeID id, RowID row)
   {
      String value = (String)_differentAttributes.get(entry.getDirectoryEntryKey() + "," + 
            id.toString() + "." + row);
      if (value == null) value = "";
      return value;
   }
   
   /**
    * Applies the same case-insensitive "true" test as the unindexed boolean form, using the
    * row-specific key.
    */
   public boolean getPreviousAttributeValue(DirectoryEntry entry, IndexedBooleanAttributeID id, RowID row)
   {
      boolean result = false;
      String value = (String)_differentAttributes.get(entry.getDirectoryEntryKey() + "," + 
            id.toString() + "." + row.toString());
      if (value != null && value.toLowerCase().equals("true")) result = true;
      return result;
   }
   
   /**
    * Parses the trimmed value and falls back to zero, as in the unindexed integral form.
    */
   public long getPreviousAttributeValue(DirectoryEntry entry, IndexedIntegralAttributeID id, RowID row)
   {
      long result = 0;
      String value = (String)_differentAttributes.get(entry.getDirectoryEntryKey() + "," + 
            id.toString() + "." + row.toString());
      if (value != null)
      {
         try
         {
            result = Long.parseLong(value.trim());
         }
         catch (NumberFormatException nfe)
         {
            //ignore, return 0L
         }
      }
      return result;
   }
   
   public String getPreviousAttributeValue(DirectoryEntry entry, IndexedListAttributeID id, RowID row)
   {
      String value = (String)_differentAttributes.get(entry.getDirectoryEntryKey() + "," + 
            id.toString() + "." + row);
      if (value == null) value = "";
      return value;
   }

}
