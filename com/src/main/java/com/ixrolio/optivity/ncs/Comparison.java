package com.ixrolio.optivity.ncs;

/** The result of comparing two entry trees. */
public interface Comparison {
    DirectoryEntry getRoot();
    boolean isDifferent(DirectoryEntry object);
    boolean isAdded(DirectoryEntry object);
    boolean isDeleted(DirectoryEntry object);
    boolean isAdded(DirectoryEntry object, TableID tableID, RowID row);
    boolean isDeleted(DirectoryEntry object, TableID tableID, RowID row);
    boolean isAttributeDifferent(DirectoryEntry object, AttributeID attrId);
    String getPreviousAttributeValue(DirectoryEntry entry, TextAttributeID id);
    boolean getPreviousAttributeValue(DirectoryEntry entry, BooleanAttributeID id);
    long getPreviousAttributeValue(DirectoryEntry entry, IntegralAttributeID id);
    String getPreviousAttributeValue(DirectoryEntry entry, ListAttributeID id);
    String getPreviousAttributeValue(DirectoryEntry entry, RadioAttributeID id);
    String getPreviousAttributeValue(DirectoryEntry entry, IndexedTextAttributeID id, RowID row);
    boolean getPreviousAttributeValue(DirectoryEntry entry, IndexedBooleanAttributeID id, RowID row);
    long getPreviousAttributeValue(DirectoryEntry entry, IndexedIntegralAttributeID id, RowID row);
    String getPreviousAttributeValue(DirectoryEntry entry, IndexedListAttributeID id, RowID row);
}
