package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.AttributeID;
import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.IndexedAttributeID;
import com.ixrolio.optivity.ncs.Progress;
import com.ixrolio.optivity.ncs.RowID;
import com.ixrolio.optivity.ncs.TableID;
import java.util.Vector;

/**
 * Walks two entry trees side by side and reports their differences to the hooks of a subclass.
 * "Left" is the first tree, "right" the second. Children are matched by type and signature;
 * table rows by equal cells. Per matched pair of entries the hooks get, each with the current
 * context set to that pair:
 * <ul>
 * <li>addRowDifference for the scalar attributes of a property both have,</li>
 * <li>addUnmatchedPropertyLeft/Right for the scalar attributes of a property only one has,</li>
 * <li>addTableRowLeft for a row only the left has, addTableRowRight for a row only the right has
 * (with the left row it follows, or null at the start),</li>
 * <li>addUnmatchedObjectLeft/Right for a child only one side has (context: the parents).</li>
 * </ul>
 */
public abstract class ObjectDiffer {

    protected abstract void setCurrentContext(DirectoryEntry object1, DirectoryEntry object2);
    protected abstract void addRowDifference(DirectoryEntry object1, DirectoryEntry object2, Vector rowAttributes1, Vector rowAttributes2);
    protected abstract void addUnmatchedPropertyLeft(DirectoryEntry object, Vector rowAttributes);
    protected abstract void addUnmatchedPropertyRight(DirectoryEntry object, Vector rowAttributes);
    protected abstract void addUnmatchedObjectLeft(DirectoryEntry object);
    protected abstract void addUnmatchedObjectRight(DirectoryEntry object);
    protected abstract void addTableRowLeft(DirectoryEntry object, Vector attributeIds, RowID row1, RowID row2);
    protected abstract void addTableRowRight(DirectoryEntry object, Vector attributeIds, RowID row1, RowID row2);

    /** Compares the trees under left and right. */
    public void doDiff(DirectoryEntry left, DirectoryEntry right, Progress progress) {
        diff(left, right, new Vector());
    }

    protected boolean samePropertyState(DirectoryEntry object1, DirectoryEntry object2, AttributeID id) {
        return same(object1.getAttributeValueAsString(id), object2.getAttributeValueAsString(id));
    }

    protected boolean samePropertyState(DirectoryEntry object1, DirectoryEntry object2, RowID row1, RowID row2, IndexedAttributeID id) {
        return same(object1.getAttributeValueAsString(id, row1), object2.getAttributeValueAsString(id, row2));
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private void diff(DirectoryEntry left, DirectoryEntry right, Vector path) {
        if (path.contains(left.getDirectoryEntryKey())) {
            return;
        }
        path.addElement(left.getDirectoryEntryKey());
        setCurrentContext(left, right);
        Vector leftGroups = groups(left.getAttributeIDs());
        Vector rightGroups = groups(right.getAttributeIDs());
        for (int i = 0; i < leftGroups.size(); i++) {
            Vector ids1 = (Vector)leftGroups.elementAt(i);
            Vector ids2 = find(rightGroups, (AttributeID)ids1.elementAt(0));
            if (ids1.elementAt(0) instanceof IndexedAttributeID) {
                if (ids2 != null) {
                    diffTable(left, right, ids1);
                }
            } else if (ids2 != null) {
                addRowDifference(left, right, ids1, ids2);
            } else {
                addUnmatchedPropertyLeft(left, ids1);
            }
        }
        for (int i = 0; i < rightGroups.size(); i++) {
            Vector ids2 = (Vector)rightGroups.elementAt(i);
            if (!(ids2.elementAt(0) instanceof IndexedAttributeID) && find(leftGroups, (AttributeID)ids2.elementAt(0)) == null) {
                addUnmatchedPropertyRight(right, ids2);
            }
        }
        Vector children1 = children(left);
        Vector children2 = children(right);
        Vector matched = new Vector();
        for (int i = 0; i < children1.size(); i++) {
            DirectoryEntry child1 = (DirectoryEntry)children1.elementAt(i);
            DirectoryEntry child2 = null;
            for (int j = 0; j < children2.size() && child2 == null; j++) {
                DirectoryEntry candidate = (DirectoryEntry)children2.elementAt(j);
                if (!matched.contains(candidate) && candidate.isReference() == child1.isReference()
                    && candidate.getDirectoryEntryClass().equals(child1.getDirectoryEntryClass())
                    && same(candidate.getName(), child1.getName())
                    && same(candidate.getSignature(), child1.getSignature())) {
                    child2 = candidate;
                }
            }
            if (child2 != null) {
                matched.addElement(child2);
                if (!child1.isReference()) {
                    diff(child1, child2, path);
                }
            } else {
                setCurrentContext(left, right);
                addUnmatchedObjectLeft(child1);
            }
        }
        for (int j = 0; j < children2.size(); j++) {
            if (!matched.contains(children2.elementAt(j))) {
                setCurrentContext(left, right);
                addUnmatchedObjectRight((DirectoryEntry)children2.elementAt(j));
            }
        }
        path.removeElement(left.getDirectoryEntryKey());
    }

    private void diffTable(DirectoryEntry left, DirectoryEntry right, Vector ids) {
        TableID table = ((IndexedAttributeID)ids.elementAt(0)).getTableID();
        RowID[] rows1 = left.getRowIDs(table);
        RowID[] rows2 = right.getRowIDs(table);
        boolean[] used = new boolean[rows2.length];
        RowID[] match = new RowID[rows1.length];
        for (int i = 0; i < rows1.length; i++) {
            for (int j = 0; j < rows2.length && match[i] == null; j++) {
                if (!used[j] && sameRow(left, right, rows1[i], rows2[j], ids)) {
                    used[j] = true;
                    match[i] = rows2[j];
                }
            }
        }
        for (int i = 0; i < rows1.length; i++) {
            if (match[i] == null) {
                addTableRowLeft(left, ids, rows1[i], null);
            }
        }
        RowID previous = null;
        for (int j = 0; j < rows2.length; j++) {
            if (used[j]) {
                for (int i = 0; i < rows1.length; i++) {
                    if (match[i] == rows2[j]) {
                        previous = rows1[i];
                    }
                }
            } else {
                addTableRowRight(right, ids, rows2[j], previous);
            }
        }
    }

    private boolean sameRow(DirectoryEntry left, DirectoryEntry right, RowID row1, RowID row2, Vector ids) {
        for (int k = 0; k < ids.size(); k++) {
            if (!samePropertyState(left, right, row1, row2, (IndexedAttributeID)ids.elementAt(k))) {
                return false;
            }
        }
        return true;
    }

    /** The attribute ids grouped by property, in order. */
    private static Vector groups(AttributeID[] ids) {
        Vector groups = new Vector();
        for (int i = 0; i < ids.length; i++) {
            Vector group = find(groups, ids[i]);
            if (group == null) {
                group = new Vector();
                groups.addElement(group);
            }
            group.addElement(ids[i]);
        }
        return groups;
    }

    private static Vector find(Vector groups, AttributeID id) {
        for (int i = 0; i < groups.size(); i++) {
            AttributeID first = (AttributeID)((Vector)groups.elementAt(i)).elementAt(0);
            if (first.getTable().equals(id.getTable()) && (first instanceof IndexedAttributeID) == (id instanceof IndexedAttributeID)) {
                return (Vector)groups.elementAt(i);
            }
        }
        return null;
    }

    private static Vector children(DirectoryEntry entry) {
        Vector result = new Vector();
        DirectoryEntryEnumeration en = entry.getChildren();
        while (en.hasMoreElements()) {
            result.addElement(en.nextElement());
        }
        return result;
    }
}
