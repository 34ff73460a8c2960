/*
 * Adapts one CIM instance to the program's DataEntry and directory-entry interfaces, so code that
 * works with directory entries can carry a WBEM object. Only the CIM-facing members near the end
 * do real work: alias, class name, properties, qualifiers, key-value pairs and MOF text are read
 * from or written to the wrapped CIMInstance, and property and qualifier arrays are converted to
 * and from their DataEntry wrappers. A DataEntryKey is kept beside the instance. A private refresh
 * step, run by getKey, setKey and setProperties, reloads that key from the instance's object path.
 * The directory, palette, attribute, comparison and relation methods return fixed defaults, most
 * of them after printing a stack trace.
 */
package com.tallato.eem.data.mof;

import com.ixrolio.optivity.ncs.AttributeID;
import com.ixrolio.optivity.ncs.Comparison;
import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryClass;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.ixrolio.optivity.ncs.DirectoryEntryXMLFilter;
import com.ixrolio.optivity.ncs.DriverInterruptedException;
import com.ixrolio.optivity.ncs.Progress;
import com.tallato.eem.data.DataEntry;
import com.tallato.eem.data.pub.DataEntryElement;
import com.tallato.eem.data.pub.DataEntryKey;
import com.tallato.eem.data.pub.DataEntryProperty;
import com.tallato.eem.data.pub.DataEntryQualifier;
import com.tallato.eem.data.pub.DataEntryValue;

import java.util.List;
import java.util.Vector;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMQualifier;

/**
 * The class holds two pieces of state, the wrapped instance and its key. The constructors set
 * both. The CIM-backed methods at the end of the class read or change them, and every other method
 * leaves them alone.
 */
public class MofInstance extends DataEntryElement implements DataEntry {

    /**
     * The wrapped instance. Every CIM-backed method dereferences it without a null test, so if it
     * is null, getAlias, getClassName, getProperties and the rest throw NullPointerException.
     */
    private CIMInstance _instance = null;
    /**
     * Cached key for the instance. Its object path is overwritten by updateKey on each getKey,
     * setKey and setProperties call. When its device key is non-null, that device key is stamped
     * onto the path first.
     */
    private DataEntryKey _key = null;

    /**
     * Builds the key from the instance's own object path, so key and instance start in step. A
     * null argument throws NullPointerException at getObjectPath, and no object is returned.
     */
    public MofInstance(CIMInstance ci) {
        _instance = ci;
        CIMObjectPath op = ci.getObjectPath();
        _key = new DataEntryKey(op);
    }

    /**
     * Takes the key as given and does not read the instance's object path. The two come into line
     * only when a later getKey, setKey or setProperties runs updateKey. The key object is kept by
     * reference, so those refreshes also change the DataEntryKey the caller passed in.
     */
    protected MofInstance(DataEntryKey key, CIMInstance ci) {
        _instance = ci;
        _key = key;
    }

    // Implementations of methods for Directory Entry
    // Unsupported operations print a stack trace to show the caller and return a default value.

    public void delete() throws com.ixrolio.optivity.ncs.DriverInterruptedException {
        try {
            // The exception is created and caught inside the method, so nothing propagates. Only
            // its printed stack trace leaves a mark, on standard error, and execution then falls
            // through to the end of the method. The same pattern repeats in the methods below.
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null with no trace. Unlike most of the default-returning methods below, calls here
     * leave nothing on standard error.
     */
    public java.lang.String getOwner() {
        return null;
    }

    /**
     * Always zero, with no trace, whatever access was set through setAccess or setAccessObject.
     */
    public int getAccess() {
        return 0;
    }

    /**
     * Discards the argument, so getAccessObject still returns null afterwards.
     */
    public void setAccessObject(com.tallato.eem.data.Access access) {
    }

    public com.tallato.eem.data.Access getAccessObject() {
        return null;
    }

    /**
     * Returns null rather than an empty array, so a caller that iterates the links must test for
     * null first. addApplicationLink stores nothing, so no link can ever be returned.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryAppLink[] getApplicationLinks() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No parent is tracked: setParent near the end discards its argument, so this result stays
     * null.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntry getParent() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null rather than an empty enumeration. addChild(DirectoryEntry) and addChildKey
     * below store nothing, so there are never children to enumerate; getChildCount reports 0 to
     * match.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryEnumeration getChildren() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates no child, and null is the only result. The class-typed and string-typed overloads
     * agree, but only this one prints a trace.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntry addChild(com.ixrolio.optivity.ncs.DirectoryEntryClass entryClass) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same null result as the class-typed overload, but silent: nothing is printed.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntry addChild(String typeName) {
        return null;
    }

    /**
     * No copy is made and the new parent is untouched. Null comes back after the trace.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntry copyTo(com.ixrolio.optivity.ncs.DirectoryEntry newParent)
            throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Behaves like the one-argument copyTo; the originator argument is ignored.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntry copyTo(com.ixrolio.optivity.ncs.DirectoryEntry newParent,
            com.ixrolio.optivity.ncs.DirectoryEntry originator) throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No path is built, and null comes back. The identity this class does maintain is the CIM
     * object path held in the key from getKey.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryPath getFullPath() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The entry is not moved, and the new parent is not changed.
     */
    public void moveTo(com.ixrolio.optivity.ncs.DirectoryEntry newParent) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false, so callers treat the entry as a plain object. dereference and getReferences
     * below return null, which fits that answer.
     */
    public boolean isReference() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null after the trace. There is no referenced target, which matches isReference returning
     * false.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntry dereference() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null rather than an empty enumeration, because no references are tracked.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryEnumeration getReferences() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No reference is created under the new parent, and null comes back.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntry addReferenceTo(com.ixrolio.optivity.ncs.DirectoryEntry newParent) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every find overload returns null after the trace, whatever filter, class, constraint or
     * predicate it gets. A caller must test for null before iterating.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryEnumeration find(com.ixrolio.optivity.ncs.DirectoryEntryFilter filter)
            throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The predicate is ignored along with the filter.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryEnumeration find(com.ixrolio.optivity.ncs.DirectoryEntryFilter filter,
            com.ixrolio.optivity.ncs.SearchPredicate predicate) throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No class-based search happens; even entries of the given class are not returned.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryEnumeration find(com.ixrolio.optivity.ncs.DirectoryEntryClass theClass)
            throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both the class and the query constraint are ignored.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryEnumeration find(com.ixrolio.optivity.ncs.DirectoryEntryClass theClass,
            com.ixrolio.optivity.ncs.query.QueryConstraint constraint) throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The constraint-only overload also returns null.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryEnumeration find(
            com.ixrolio.optivity.ncs.query.QueryConstraint constraint) throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The class and predicate overload behaves like the rest of the find family.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryEnumeration find(com.ixrolio.optivity.ncs.DirectoryEntryClass theClass,
            com.ixrolio.optivity.ncs.SearchPredicate predicate) throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null rather than an empty enumeration, whatever the recursion flag.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryEnumeration getInvalidEntries(boolean recursively)
            throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null silently. No filtered copy of the instance is made, so the property list and
     * both flags have no effect.
     */
    public DataEntry filterProperties(String[] propertyList, boolean includeQualifier, boolean includeClassOrigin) {
        return null;
    } // Implementations of methods for DataEntry

    /**
     * Reads the alias from the wrapped instance, so a value written by setAlias comes back here
     * unchanged.
     */
    public String getAlias() {
        return _instance.getAlias();
    }

    /**
     * Reads from the instance; setClassName writes to the same place, so the two round-trip.
     */
    public String getClassName() {
        return _instance.getClassName();
    }

    /**
     * Returns null silently even when the instance has an alias and a class name; getAlias and
     * getClassName are the methods that read those.
     */
    public String getName() {
        return null;
    }

    /**
     * No automatic name is derived from the instance's class or key properties; null after the
     * trace.
     */
    public String getAutoName() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No icon is stored, so the result is null whatever setIcon received.
     */
    public String getIcon() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Discards the name silently, so getName keeps returning null.
     */
    public void setName(String newName) {
    }

    /**
     * No name is stored and no reference is renamed; only the trace is printed.
     */
    public void setNameAndReferenceNames(String newName) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon is dropped, so getIcon still returns null.
     */
    public void setIcon(String icon) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type checks answer false for every class. Callers that branch on isa therefore always take
     * the negative path, even for the instance's own CIM class.
     */
    public boolean isa(com.ixrolio.optivity.ncs.DirectoryEntryClass entryClass) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The string overload also answers false, but without a trace, and it never compares against
     * getClassName.
     */
    public boolean isa(String typeName) {
        return false;
    }

    /**
     * No directory class is derived from the CIM class name; null after the trace.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryClass getDirectoryEntryClass() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Palette calls keep no state, so this entry is not recorded anywhere.
     */
    public void addToPalette(com.ixrolio.optivity.ncs.PaletteEntry paletteEntry) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing to remove; the palette holds no entries.
     */
    public void deleteFromPalette(com.ixrolio.optivity.ncs.PaletteEntry paletteEntry) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing is a no-op apart from the trace.
     */
    public void deleteAllFromPalette() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null for every class, which reads as "not in the palette" to callers that treat null that
     * way.
     */
    public com.ixrolio.optivity.ncs.PaletteEntry isInPalette(com.ixrolio.optivity.ncs.DirectoryEntryClass entryClass) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null rather than an empty array, so callers must test for null before looping.
     */
    public com.ixrolio.optivity.ncs.PaletteEntry[] getPalette() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports true after the trace, while delete above leaves the entry in place. A caller that
     * relies on this flag and then calls delete therefore sees no change.
     */
    public boolean isDeletableByUser() {
         try{
            throw new Exception();
         }catch(Exception e){
         e.printStackTrace();
         }
        return true;
    }

    /**
     * The table and row are ignored, and the answer is true as in the plain overload.
     */
    public boolean isDeletableByUser(com.ixrolio.optivity.ncs.TableID table,
            com.ixrolio.optivity.ncs.RowID row) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Also true. setRenamableByUser does not change it, and setName discards names anyway.
     */
    public boolean isRenamableByUser() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The flag is dropped, so isDeletableByUser keeps returning true.
     */
    public void setDeletableByUser(boolean flag) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The table, row, flag and justification are all ignored.
     */
    public void setDeletableByUser(com.ixrolio.optivity.ncs.TableID table,
            com.ixrolio.optivity.ncs.RowID row, boolean deletable,
            com.ixrolio.optivity.ncs.Justification reason) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is dropped, so isRenamableByUser keeps returning true.
     */
    public void setRenamableByUser(boolean flag) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * URLs are not stored; getURLs returns null afterwards.
     */
    public void addURL(com.ixrolio.optivity.ncs.DirectoryEntryURL theURL) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing to delete, because addURL keeps nothing.
     */
    public void deleteURL(com.ixrolio.optivity.ncs.DirectoryEntryURL theURL) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null rather than an empty array, whatever was added.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryURL[] getURLs() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The link is dropped, so getApplicationLinks still returns null.
     */
    public void addApplicationLink(com.ixrolio.optivity.ncs.DirectoryEntryAppLink theLink) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing to remove; no link was ever stored.
     */
    public void deleteApplicationLink(com.ixrolio.optivity.ncs.DirectoryEntryAppLink theLink) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Now the Attributes
    public void setAttributeValue(com.ixrolio.optivity.ncs.TextAttributeID id, java.lang.String value) {
        // None of the attribute setters from here on store the value. The matching
        // getAttributeValue overloads return fixed defaults, so a write followed by a read never
        // gives back what was written, and the CIM properties are never touched.
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean value is dropped; getAttributeValue for the same id still answers false.
     */
    public void setAttributeValue(com.ixrolio.optivity.ncs.BooleanAttributeID id, boolean value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The long value is dropped; the integral getter keeps returning 0L.
     */
    public void setAttributeValue(com.ixrolio.optivity.ncs.IntegralAttributeID id, long value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list selection is not kept and is not checked against getAttributeChoices.
     */
    public void setAttributeValue(com.ixrolio.optivity.ncs.ListAttributeID id, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The radio selection is dropped like the list one.
     */
    public void setAttributeValue(com.ixrolio.optivity.ncs.RadioAttributeID id, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Indexed setters ignore the row id as well as the value. insertAttributeRow returns null, so
     * no real row id exists to pass here anyway.
     */
    public void setAttributeValue(com.ixrolio.optivity.ncs.IndexedBooleanAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, boolean value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indexed text value is dropped.
     */
    public void setAttributeValue(com.ixrolio.optivity.ncs.IndexedTextAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indexed integral value is dropped, and no range from setAttributeRange is checked.
     */
    public void setAttributeValue(com.ixrolio.optivity.ncs.IndexedIntegralAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, long value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indexed list value is dropped.
     */
    public void setAttributeValue(com.ixrolio.optivity.ncs.IndexedListAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indexed radio value is dropped.
     */
    public void setAttributeValue(com.ixrolio.optivity.ncs.IndexedRadioAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No string form is produced for any attribute; null after the trace.
     */
    public java.lang.String getAttributeValueAsString(com.ixrolio.optivity.ncs.AttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The indexed string form is null too, whatever the row.
     */
    public java.lang.String getAttributeValueAsString(com.ixrolio.optivity.ncs.IndexedAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The typed getters return the Java default for their type: null for strings, false for
     * booleans and 0L for integrals. This one gives null for any text attribute.
     */
    public java.lang.String getAttributeValue(com.ixrolio.optivity.ncs.TextAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * False for every boolean attribute.
     */
    public boolean getAttributeValue(com.ixrolio.optivity.ncs.BooleanAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 0L for every integral attribute. This holds even though getAttributeRange reports no range
     * and getAttributeRadix reports 10.
     */
    public long getAttributeValue(com.ixrolio.optivity.ncs.IntegralAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Null for every list attribute.
     */
    public java.lang.String getAttributeValue(com.ixrolio.optivity.ncs.ListAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null for every radio attribute.
     */
    public java.lang.String getAttributeValue(com.ixrolio.optivity.ncs.RadioAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The string-keyed lookup returns null without a trace and never consults the CIM properties;
     * getProperty(String) is the method that reads them.
     */
    public java.lang.String getAttributeValue(String id) {
        return null;
    }

    /**
     * False for every indexed boolean, whatever the row.
     */
    public boolean getAttributeValue(com.ixrolio.optivity.ncs.IndexedBooleanAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null for every indexed text cell.
     */
    public java.lang.String getAttributeValue(com.ixrolio.optivity.ncs.IndexedTextAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 0L for every indexed integral cell.
     */
    public long getAttributeValue(com.ixrolio.optivity.ncs.IndexedIntegralAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Null for every indexed list cell.
     */
    public java.lang.String getAttributeValue(com.ixrolio.optivity.ncs.IndexedListAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null for every indexed radio cell.
     */
    public java.lang.String getAttributeValue(com.ixrolio.optivity.ncs.IndexedRadioAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Now the revert to defaults stuff
    public java.lang.String getPreviousAttributeValue(com.ixrolio.optivity.ncs.TextAttributeID id) {
        // No value history is kept, so the previous-value getters give the same defaults as the
        // current-value getters: null, false or 0L.
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * False, as the current-value boolean getter gives.
     */
    public boolean getPreviousAttributeValue(com.ixrolio.optivity.ncs.BooleanAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 0L, as the current-value integral getter gives.
     */
    public long getPreviousAttributeValue(com.ixrolio.optivity.ncs.IntegralAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Null for list attributes.
     */
    public java.lang.String getPreviousAttributeValue(com.ixrolio.optivity.ncs.ListAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null for radio attributes.
     */
    public java.lang.String getPreviousAttributeValue(com.ixrolio.optivity.ncs.RadioAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The indexed previous value is false for any row.
     */
    public boolean getPreviousAttributeValue(com.ixrolio.optivity.ncs.IndexedBooleanAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The indexed previous text is null.
     */
    public java.lang.String getPreviousAttributeValue(com.ixrolio.optivity.ncs.IndexedTextAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The indexed previous integral is 0L.
     */
    public long getPreviousAttributeValue(com.ixrolio.optivity.ncs.IndexedIntegralAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * The indexed previous list value is null.
     */
    public java.lang.String getPreviousAttributeValue(com.ixrolio.optivity.ncs.IndexedListAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The indexed previous radio value is null.
     */
    public java.lang.String getPreviousAttributeValue(com.ixrolio.optivity.ncs.IndexedRadioAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults are not recorded: getDefaultAttributeValue returns fixed values whatever is set
     * here, and the current value is not changed either.
     */
    public void setDefaultAttributeValue(com.ixrolio.optivity.ncs.TextAttributeID id, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean default is dropped.
     */
    public void setDefaultAttributeValue(com.ixrolio.optivity.ncs.BooleanAttributeID id, boolean value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The integral default is dropped.
     */
    public void setDefaultAttributeValue(com.ixrolio.optivity.ncs.IntegralAttributeID id, long value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list default is dropped.
     */
    public void setDefaultAttributeValue(com.ixrolio.optivity.ncs.ListAttributeID id, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The radio default is dropped.
     */
    public void setDefaultAttributeValue(com.ixrolio.optivity.ncs.RadioAttributeID id, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indexed boolean default is dropped together with its row.
     */
    public void setDefaultAttributeValue(com.ixrolio.optivity.ncs.IndexedBooleanAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, boolean value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indexed text default is dropped.
     */
    public void setDefaultAttributeValue(com.ixrolio.optivity.ncs.IndexedTextAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indexed integral default is dropped.
     */
    public void setDefaultAttributeValue(com.ixrolio.optivity.ncs.IndexedIntegralAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, long value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indexed list default is dropped.
     */
    public void setDefaultAttributeValue(com.ixrolio.optivity.ncs.IndexedListAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indexed radio default is dropped.
     */
    public void setDefaultAttributeValue(com.ixrolio.optivity.ncs.IndexedRadioAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default is reported as false regardless of setDefaultAttributeValue.
     */
    public boolean getDefaultAttributeValue(com.ixrolio.optivity.ncs.BooleanAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The default text is null.
     */
    public java.lang.String getDefaultAttributeValue(com.ixrolio.optivity.ncs.TextAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The default integral is 0L, which matches what the current and previous getters give.
     */
    public long getDefaultAttributeValue(com.ixrolio.optivity.ncs.IntegralAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * The default list value is null.
     */
    public java.lang.String getDefaultAttributeValue(com.ixrolio.optivity.ncs.ListAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The default radio value is null.
     */
    public java.lang.String getDefaultAttributeValue(com.ixrolio.optivity.ncs.RadioAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The indexed default boolean is false.
     */
    public boolean getDefaultAttributeValue(com.ixrolio.optivity.ncs.IndexedBooleanAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The indexed default text is null.
     */
    public java.lang.String getDefaultAttributeValue(com.ixrolio.optivity.ncs.IndexedTextAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The indexed default integral is 0L.
     */
    public long getDefaultAttributeValue(com.ixrolio.optivity.ncs.IndexedIntegralAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * The indexed default list value is null.
     */
    public java.lang.String getDefaultAttributeValue(com.ixrolio.optivity.ncs.IndexedListAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The indexed default radio value is null.
     */
    public java.lang.String getDefaultAttributeValue(com.ixrolio.optivity.ncs.IndexedRadioAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No field name is derived from the attribute or the CIM property names; null after the trace.
     */
    public java.lang.String getFieldName(com.ixrolio.optivity.ncs.AttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both row bounds read 0L, so a table here reports a minimum and maximum of zero rows
     * together.
     */
    public long getUserMinimumAttributeRows(com.ixrolio.optivity.ncs.TableID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Maximum is 0L, the same as the minimum above.
     */
    public long getUserMaximumAttributeRows(com.ixrolio.optivity.ncs.TableID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Null rather than an empty array, so callers must test for null before walking the rows.
     */
    public com.ixrolio.optivity.ncs.RowID[] getRowIDs(com.ixrolio.optivity.ncs.TableID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No row is inserted. The null result leaves callers with no RowID to pass to the indexed
     * setters.
     */
    public com.ixrolio.optivity.ncs.RowID insertAttributeRow(com.ixrolio.optivity.ncs.TableID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The append form also gives null.
     */
    public com.ixrolio.optivity.ncs.RowID insertAttributeRow(com.ixrolio.optivity.ncs.TableID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No row is removed; no rows exist.
     */
    public void deleteAttributeRow(com.ixrolio.optivity.ncs.TableID id, com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null rather than an empty array. The CIM property names are not offered as attribute ids.
     */
    public com.ixrolio.optivity.ncs.AttributeID[] getAttributeIDs() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Because the parameter is a DirectoryEntry, this overloads Object.equals rather than
     * overriding it. A call whose argument is statically typed Object resolves to equals(Object)
     * instead. This overload answers false even when given this same object.
     */
    public boolean equals(com.ixrolio.optivity.ncs.DirectoryEntry entry) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * False even for this same object, so identity checks through this method never match.
     */
    public boolean isSameObject(com.ixrolio.optivity.ncs.DirectoryEntry entry) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Every table reports itself unordered.
     */
    public boolean isTableOrdered(com.ixrolio.optivity.ncs.TableID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Attribute flags have fixed answers, each after a trace: not secret, visible, enabled, valid
     * and not required. The matching setters below do not change them.
     */
    public boolean isAttributeSecret(com.ixrolio.optivity.ncs.AttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Visible is true for any id, so displays that filter on it keep every attribute.
     */
    public boolean isAttributeVisible(com.ixrolio.optivity.ncs.AttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Enabled is true for any id, whatever setAttributeEnabled received.
     */
    public boolean isAttributeEnabled(com.ixrolio.optivity.ncs.AttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Valid is true for any id, so validation that relies on this never flags an attribute.
     */
    public boolean isAttributeValid(com.ixrolio.optivity.ncs.AttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Required is false for any id, so no attribute is demanded.
     */
    public boolean isAttributeRequired(com.ixrolio.optivity.ncs.AttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The indexed flags give the same fixed answers per row; secret here is false.
     */
    public boolean isAttributeSecret(com.ixrolio.optivity.ncs.IndexedAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Indexed visible is true.
     */
    public boolean isAttributeVisible(com.ixrolio.optivity.ncs.IndexedAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Indexed enabled is true.
     */
    public boolean isAttributeEnabled(com.ixrolio.optivity.ncs.IndexedAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Indexed valid is true.
     */
    public boolean isAttributeValid(com.ixrolio.optivity.ncs.IndexedAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Indexed required is false.
     */
    public boolean isAttributeRequired(com.ixrolio.optivity.ncs.IndexedAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The flag and the justification are both ignored, so isAttributeEnabled stays true.
     */
    public void setAttributeEnabled(com.ixrolio.optivity.ncs.AttributeID id, boolean enabled,
            com.ixrolio.optivity.ncs.Justification reason) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isAttributeVisible stays true whatever is passed.
     */
    public void setAttributeVisible(com.ixrolio.optivity.ncs.AttributeID id, boolean visible,
            com.ixrolio.optivity.ncs.Justification reason) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isAttributeValid stays true whatever is passed.
     */
    public void setAttributeValid(com.ixrolio.optivity.ncs.AttributeID id, boolean valid,
            com.ixrolio.optivity.ncs.Justification reason) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isAttributeRequired stays false whatever is passed.
     */
    public void setAttributeRequired(com.ixrolio.optivity.ncs.AttributeID id, boolean required,
            com.ixrolio.optivity.ncs.Justification reason) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row and flag are ignored, so the indexed enabled answer stays true.
     */
    public void setAttributeEnabled(com.ixrolio.optivity.ncs.IndexedAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, boolean enabled, com.ixrolio.optivity.ncs.Justification reason) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other indexed setters, the second argument is a TableID rather than a RowID; it
     * is ignored like everything else.
     */
    public void setAttributeVisible(com.ixrolio.optivity.ncs.IndexedAttributeID id,
            com.ixrolio.optivity.ncs.TableID tableID, boolean visible, com.ixrolio.optivity.ncs.Justification reason) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enabling or disabling a whole row changes nothing.
     */
    public void setAttributeRowEnabled(com.ixrolio.optivity.ncs.TableID table,
            com.ixrolio.optivity.ncs.RowID rowID, boolean enabled, com.ixrolio.optivity.ncs.Justification reason) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indexed valid answer stays true.
     */
    public void setAttributeValid(com.ixrolio.optivity.ncs.IndexedAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, boolean valid, com.ixrolio.optivity.ncs.Justification reason) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indexed required answer stays false.
     */
    public void setAttributeRequired(com.ixrolio.optivity.ncs.IndexedAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, boolean required, com.ixrolio.optivity.ncs.Justification reason) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The range is dropped, so getAttributeRange still returns null and values are never clamped.
     */
    public void setAttributeRange(com.ixrolio.optivity.ncs.IntegralAttributeID id,
            com.ixrolio.optivity.ncs.AttributeRange range) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Neither the range nor the accompanying value is kept.
     */
    public void setAttributeRange(com.ixrolio.optivity.ncs.IntegralAttributeID id,
            com.ixrolio.optivity.ncs.AttributeRange range, long value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The per-row range is dropped.
     */
    public void setAttributeRange(com.ixrolio.optivity.ncs.IndexedIntegralAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, com.ixrolio.optivity.ncs.AttributeRange range) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The per-row range and value are dropped.
     */
    public void setAttributeRange(com.ixrolio.optivity.ncs.IndexedIntegralAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, com.ixrolio.optivity.ncs.AttributeRange range, long value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The table range is dropped, so getTableRange returns null.
     */
    public void setTableRange(com.ixrolio.optivity.ncs.TableID id, com.ixrolio.optivity.ncs.TableRange range) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null for every table, in line with the zero row bounds above.
     */
    public com.ixrolio.optivity.ncs.TableRange getTableRange(com.ixrolio.optivity.ncs.TableID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null, meaning no range, for every integral attribute.
     */
    public com.ixrolio.optivity.ncs.AttributeRange getAttributeRange(com.ixrolio.optivity.ncs.IntegralAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null for every indexed integral cell.
     */
    public com.ixrolio.optivity.ncs.AttributeRange getAttributeRange(com.ixrolio.optivity.ncs.IndexedIntegralAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The radix is dropped, so getAttributeRadix keeps answering 10.
     */
    public void setAttributeRadix(com.ixrolio.optivity.ncs.IntegralAttributeID id, long value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports 10L, a decimal radix, whatever was set. It is the only attribute getter here whose
     * default is neither null, false nor zero.
     */
    public long getAttributeRadix(com.ixrolio.optivity.ncs.IntegralAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 10L;
    }

    /**
     * The per-row radix is dropped as well.
     */
    public void setAttributeRadix(com.ixrolio.optivity.ncs.IndexedIntegralAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, long value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 10L for every row, the same as the plain overload.
     */
    public long getAttributeRadix(com.ixrolio.optivity.ncs.IndexedIntegralAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 10L;
    }

    /**
     * Choice lists are not stored; getAttributeChoices returns null afterwards rather than an
     * array holding this value.
     */
    public void addAttributeChoice(com.ixrolio.optivity.ncs.ListAttributeID id, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The radio choice is dropped.
     */
    public void addAttributeChoice(com.ixrolio.optivity.ncs.RadioAttributeID id, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing to remove; no choices are kept.
     */
    public void removeAttributeChoice(com.ixrolio.optivity.ncs.ListAttributeID id, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The radio removal is a no-op apart from the trace.
     */
    public void removeAttributeChoice(com.ixrolio.optivity.ncs.RadioAttributeID id, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole choice array is dropped.
     */
    public void setAttributeChoices(com.ixrolio.optivity.ncs.ListAttributeID id, java.lang.String[] choices) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The radio choice array is dropped.
     */
    public void setAttributeChoices(com.ixrolio.optivity.ncs.RadioAttributeID id, java.lang.String[] choices) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Neither the choices nor the selected value are kept.
     */
    public void setAttributeChoices(com.ixrolio.optivity.ncs.ListAttributeID id, java.lang.String[] choices,
            java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The radio choices and value are dropped.
     */
    public void setAttributeChoices(com.ixrolio.optivity.ncs.RadioAttributeID id, java.lang.String[] choices,
            java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null rather than an empty array, so callers must test for null before listing choices.
     */
    public java.lang.String[] getAttributeChoices(com.ixrolio.optivity.ncs.ListAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null for radio attributes too.
     */
    public java.lang.String[] getAttributeChoices(com.ixrolio.optivity.ncs.RadioAttributeID id) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The per-row list choice is dropped.
     */
    public void addAttributeChoice(com.ixrolio.optivity.ncs.IndexedListAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The per-row radio choice is dropped.
     */
    public void addAttributeChoice(com.ixrolio.optivity.ncs.IndexedRadioAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing to remove per row.
     */
    public void removeAttributeChoice(com.ixrolio.optivity.ncs.IndexedListAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The radio removal per row is a no-op.
     */
    public void removeAttributeChoice(com.ixrolio.optivity.ncs.IndexedRadioAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The per-row choice array is dropped.
     */
    public void setAttributeChoices(com.ixrolio.optivity.ncs.IndexedListAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String[] choices) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The per-row radio choice array is dropped.
     */
    public void setAttributeChoices(com.ixrolio.optivity.ncs.IndexedRadioAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String[] choices) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Neither the per-row choices nor the value are kept.
     */
    public void setAttributeChoices(com.ixrolio.optivity.ncs.IndexedListAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String[] choices, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The per-row radio choices and value are dropped.
     */
    public void setAttributeChoices(com.ixrolio.optivity.ncs.IndexedRadioAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID, java.lang.String[] choices, java.lang.String value) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null for every indexed list cell.
     */
    public java.lang.String[] getAttributeChoices(com.ixrolio.optivity.ncs.IndexedListAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null for every indexed radio cell.
     */
    public java.lang.String[] getAttributeChoices(com.ixrolio.optivity.ncs.IndexedRadioAttributeID id,
            com.ixrolio.optivity.ncs.RowID rowID) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Comparison stuff
    public java.lang.String getSignature() {
        // No signature is built from the key properties; null after the trace.
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null rather than an empty array of signature ids.
     */
    public com.ixrolio.optivity.ncs.AttributeID[] getSignatureIDs() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null instead of a Comparison. The declared DriverInterruptedException is never
     * thrown.
     */
    public com.ixrolio.optivity.ncs.Comparison compareTo(com.ixrolio.optivity.ncs.DirectoryEntry targetTree)
            throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The Progress argument is not touched, so a caller waiting on it sees no updates.
     */
    public com.ixrolio.optivity.ncs.Comparison compareTo(com.ixrolio.optivity.ncs.DirectoryEntry targetTree,
            com.ixrolio.optivity.ncs.Progress progress) throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No transformation is computed; null comes back.
     */
    public com.ixrolio.optivity.ncs.Comparison computeTransformation(com.ixrolio.optivity.ncs.DirectoryEntry targetTree)
            throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like compareTo with progress, the progress object is left untouched.
     */
    public com.ixrolio.optivity.ncs.Comparison computeTransformation(com.ixrolio.optivity.ncs.DirectoryEntry targetTree,
            com.ixrolio.optivity.ncs.Progress progress) throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No relation is recorded on either side, so getRelated returns null for any name.
     */
    public void relate(com.ixrolio.optivity.ncs.DirectoryEntry target, java.lang.String name, java.lang.String inverse) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing to unrelate; no relations are kept.
     */
    public void unrelate(java.lang.String name) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The target and the name are both ignored.
     */
    public void unrelate(com.ixrolio.optivity.ncs.DirectoryEntry target, java.lang.String name) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null for every relation name.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntryEnumeration getRelated(java.lang.String name) {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports 0 after the trace, which agrees with getChildren returning null and with addChild
     * storing nothing.
     */
    public int getChildCount() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The baseline methods below do nothing and print nothing. getBaseline and both
     * compareToBaseline overloads return null, while setBaseline and revertToBaseline return at
     * once, so there is never saved state to restore.
     */
    public com.ixrolio.optivity.ncs.DirectoryEntry getBaseline() throws DriverInterruptedException {
        return null;
    }

    /**
     * No snapshot of the instance's properties is taken.
     */
    public void setBaseline() throws DriverInterruptedException {
        
    }

    /**
     * Null rather than a Comparison, even right after setBaseline.
     */
    public Comparison compareToBaseline() throws DriverInterruptedException {
        return null;
    }

    /**
     * The progress object is not touched.
     */
    public Comparison compareToBaseline(Progress progress) throws DriverInterruptedException {
        return null;
    }

    /**
     * The instance's properties are left as they are.
     */
    public void revertToBaseline() throws DriverInterruptedException {
        
    }

    /**
     * No class is accepted, either as a child or otherwise, so callers that check before adding
     * find nothing acceptable.
     */
    public boolean accepts(DirectoryEntryClass aClass, boolean asChild) {
        return false;
    }

    /**
     * The string form also answers false.
     */
    public boolean accepts(String aClass, boolean asChild) {
        return false;
    }

    /**
     * Locking is a silent no-op whatever the recursion flag, and unlock is the same, so nothing
     * needs a matching unlock.
     */
    public void lock(boolean recursive) throws DriverInterruptedException {
        
    }

    /**
     * Unlocking does nothing, which is consistent with lock doing nothing.
     */
    public void unlock(boolean recursive) throws DriverInterruptedException {
        
    }

    /**
     * Returns an empty string rather than null. Of the methods that return a fixed String, this is
     * the only one whose value is non-null, so callers can append it without a null test.
     */
    public String getFieldHelp(AttributeID attributeID) {
        return "";
    }

    /**
     * The sector, operation and permission are all discarded, and getAccess keeps answering 0.
     */
    public void setAccess(String sector, String operation, String permission) {}

    /**
     * Null. The key this class does maintain is the DataEntryKey from getKey.
     */
    public DirectoryEntryKey getDirectoryEntryKey() {
        return null;
    }

    /**
     * No XML is produced, with or without a filter; toMOF below is the text serialisation that
     * draws on the instance.
     */
    public String toXML(DirectoryEntryXMLFilter filter) {
        return null;
    }

    /**
     * Null, the same as the filtered overload.
     */
    public String toXML() {
        return null;
    }

    /**
     * Nothing is marked, so there is no rollback context.
     */
    public void markContextForRollback() {
        
    }

    // Implementations of methods for the DataEntry interface

    public DirectoryEntry addChild(DirectoryEntry child) {
        // The child is neither stored nor parented, and null comes back.
        return null;
    }

    /**
     * The parent is discarded, so getParent keeps returning null.
     */
    public void setParent(DirectoryEntry parent) {
        
    }

    /**
     * Nothing to remove; children are never stored.
     */
    public void removeChild(DirectoryEntry child) {
        
    }

    /**
     * The child key is dropped silently.
     */
    public void addChildKey(DirectoryEntryKey childKey) {
    }

    /**
     * No child keys are kept, so removal is a no-op.
     */
    public void removeChildKey(DirectoryEntryKey childKey) {
        
    }

    /**
     * Refreshes the key first, so the result carries the instance's current object path. Changes
     * made through setProperty, updatePropertyValue, setClassName or the object from
     * getCIMInstance reach the key only when this refresh runs. The same DataEntryKey object is
     * returned each time, so a caller holding an earlier result sees later refreshes as well.
     */
    public DataEntryKey getKey() {
        updateKey();
        return _key;
    }

    public void setKey(DataEntryKey key) {
        // The refresh runs before the new keys are copied, so it stamps the device key that _key
        // held until now. The next getKey repeats the refresh and stamps the new device key.
        updateKey();
        // Only the device and global parts are copied into the existing key, and the argument
        // object itself is not retained; setEISDataEntryKey, by contrast, keeps the object. A null
        // argument throws NullPointerException here, after the refresh has already run.
        _key.SetDeviceKey(key.getDeviceKey());
        _key.setGlobalKey(key.getGlobalKey());
        // Also writes the device key into the instance, so instance and key agree on it for later
        // refreshes and for anything that reads the instance directly.
        _instance.setDeviceKey(key.getDeviceKey());
    }

    /**
     * Reloads the key's object path from the instance. A non-null device key on _key replaces
     * whatever device key the instance's path carries, and a null one leaves the path's own device
     * key in place. For example, with D1 on the key and D0 on the instance path, the stored path
     * carries D1. _key must be non-null, because its device key is read without a test.
     */
    private void updateKey(){
    	CIMObjectPath cp = _instance.getObjectPath();
    	// Skipping the stamp when the key has no device key means a freshly built key does not
    	// erase the device key the instance already reports.
    	if(_key.getDeviceKey() != null){
            cp.setDeviceKey(_key.getDeviceKey());
    	}
        // The path is stored on every call, even when the device key was null, so the key always
        // reflects the instance's latest path.
        _key.setCIMObjectPath(cp);
    }
    
    /**
     * Copies the instance's property Vector into an array and wraps each element, keeping the
     * order. An instance with no properties yields a zero-length array, not null. For example,
     * three properties give a three-element result whose index 1 wraps the second CIMProperty.
     */
    public DataEntryProperty[] getProperties() {
        Vector cimp = _instance.getProperties();
        CIMProperty[] cimProperties = new CIMProperty[cimp.size()];
        // copyInto fills the pre-sized array in Vector order. The sizes match because every size()
        // call reads the same Vector, which this method does not modify.
        cimp.copyInto(cimProperties);
        DataEntryProperty[] result = new DataEntryProperty[cimp.size()];
        for (int i = 0; i < cimp.size(); i++)
            result[i] = new DataEntryProperty(cimProperties[i]);
        return result;
    }

    /**
     * Returns null for a name the instance does not have, instead of a wrapper around null, so
     * callers can test for absence with a plain null check.
     */
    public DataEntryProperty getProperty(String propertyName) {
        CIMProperty cProperty = _instance.getProperty(propertyName);
        if(cProperty == null){ return null; }
        return new DataEntryProperty(cProperty);
    }

    /**
     * Looks the property up by both name and origin class and wraps whatever the lookup returns.
     */
    public DataEntryProperty getProperty(String name, String originClass) {
        CIMProperty cProperty = _instance.getProperty(name, originClass);
        return new DataEntryProperty(cProperty);
    }

    /**
     * Converts qualifiers the same way getProperties converts properties: the Vector is copied
     * into an array and each element is wrapped in order, and no qualifiers give a zero-length
     * array.
     */
    public DataEntryQualifier[] getQualifiers() {
        Vector cimqs = _instance.getQualifiers();
        CIMQualifier cimQualifiers[] = new CIMQualifier[cimqs.size()];
        cimqs.copyInto(cimQualifiers);
        DataEntryQualifier eQualifiers[] = new DataEntryQualifier[cimqs.size()];
        for (int i = 0; i < cimqs.size(); i++)
            eQualifiers[i] = new DataEntryQualifier(cimQualifiers[i]);
        return eQualifiers;
    }

    /**
     * Null: no copy restricted to local elements is built.
     */
    public DataEntry localElements() {
        return null;
    }

    /**
     * The class-name list is ignored, and null comes back as in the no-argument form.
     */
    public DataEntry localElements(List className) {
        return null;
    }

    /**
     * Writes through to the instance, so getAlias reads it back. The key is not refreshed until
     * the next getKey.
     */
    public void setAlias(String aliasName) {
        _instance.setAlias(aliasName);
    }

    /**
     * Writes through to the instance. The key's object path still holds the old class until
     * getKey, setKey or setProperties refreshes it.
     */
    public void setClassName(String className) {
        _instance.setClassName(className);
    }

    /**
     * Replaces the whole property set with the CIMProperty unwrapped from each argument, in array
     * order. It then refreshes the key, because the object path is read from the instance after
     * the change. A null array throws NullPointerException before the instance is touched, and an
     * empty array gives the instance an empty Vector.
     */
    public void setProperties(DataEntryProperty[] eProperties) {
        Vector cp = new Vector(eProperties.length);
        for (int i = 0; i < eProperties.length; i++)
            cp.add(eProperties[i].getCIMProperty());
        _instance.setProperties(cp);
        updateKey();
    }

    /**
     * Sets one value by name. A CIMException from the instance is printed to standard error and
     * the method returns normally, so the caller gets no signal of it. The key is not refreshed
     * here; getKey does that.
     */
    public void setProperty(String name, DataEntryValue ev) {
        try {
            _instance.setProperty(name, ev.getCIMValue());
        } catch (CIMException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all qualifiers with the unwrapped CIMQualifier of each argument, in order.
     * Qualifiers do not touch the key, so no refresh follows.
     */
    public void setQualifiers(DataEntryQualifier[] eQualifiers) {
        Vector cimQualifiers = new Vector(eQualifiers.length);
        for (int i = 0; i < eQualifiers.length; i++)
            cimQualifiers.add(eQualifiers[i].getCIMQualifier());
        _instance.setQualifiers(cimQualifiers);
    }

    /**
     * Produces MOF text straight from the instance, so it reflects every setter above that writes
     * through to the instance.
     */
    public String toMOF() {
        return _instance.toMOF();
    }

    /**
     * Updates the value of one existing property from the wrapper's CIMProperty. A CIMException is
     * printed and swallowed, and the key is not refreshed.
     */
    public void updatePropertyValue(DataEntryProperty eisProperty) {
        try {
            _instance.updatePropertyValue(eisProperty.getCIMProperty());
        } catch (CIMException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Vector of the unwrapped properties in array order and hands it to the instance in
     * one call. Unlike setProperties, it does not refresh the key, and a CIMException is printed
     * and swallowed.
     */
    public void updatePropertyValues(DataEntryProperty[] eisProperties) {
        Vector cimProperties = new Vector(eisProperties.length);
        for (int i = 0; i < eisProperties.length; i++)
            cimProperties.add(eisProperties[i].getCIMProperty());
        try {
            _instance.updatePropertyValues(cimProperties);
        } catch (CIMException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the instance's key-value pairs the same way getProperties wraps all properties, so
     * only key properties come back; none give a zero-length array.
     */
    public DataEntryProperty[] getKeyProperties() {
        Vector cimp = _instance.getKeyValuePairs();
        CIMProperty[] cimproperties = new CIMProperty[cimp.size()];
        cimp.copyInto(cimproperties);
        DataEntryProperty[] result = new DataEntryProperty[cimp.size()];
        for (int i = 0; i < cimp.size(); i++)
            result[i] = new DataEntryProperty(cimproperties[i]);
        return result;
    }

    /**
     * Replaces the key object outright and does not refresh it from the instance, unlike setKey,
     * which copies fields into the existing key. The given object is retained, so later getKey and
     * setKey calls change it in place. A null here makes the next getKey, setKey or setProperties
     * throw NullPointerException inside updateKey.
     */
    public void setEISDataEntryKey(DataEntryKey key) {
        this._key = key;
    }

    /**
     * Returns the wrapped instance itself, so changes made through it are seen by every method
     * here at once. The key catches up only on the next getKey, setKey or setProperties.
     */
    public CIMInstance getCIMInstance() {
        return _instance;
    }


}
