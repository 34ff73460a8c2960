package com.tallato.eem.data;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.tallato.eem.util.UserContext;
import java.util.Vector;

/** Creates, loads and deletes directory entries and their relations. */
public interface DataFactory {
    void initialize();
    DirectoryEntry load(DirectoryEntryKey key) throws DirectoryEntryCreateException;
    DirectoryEntryEnumeration getChildren(DirectoryEntryKey key) throws DirectoryEntryCreateException;
    Vector getChildKeys(DirectoryEntryKey key) throws DirectoryEntryCreateException;
    void delete(DirectoryEntryKey key);
    Vector getRelationships(DirectoryEntryKey key, String relationshipName) throws DirectoryEntryCreateException;
    Vector getRelationships(DirectoryEntryKey key);
    void createRelationship(DirectoryEntryKey source, DirectoryEntryKey target, String relationshipName, String reverseName);
    void removeRelationship(DirectoryEntryKey source, DirectoryEntryKey target, String relationshipName, String reverseName);
    DirectoryEntry create(String typeName) throws DirectoryEntryCreateException;
    DirectoryEntry create(String typeName, DirectoryEntryKey parentKey) throws DirectoryEntryCreateException;
    DirectoryEntry create(String typeName, DirectoryEntryKey parentKey, UserContext user) throws DirectoryEntryCreateException;
    DirectoryEntry createReference(DirectoryEntryKey targetKey, DirectoryEntryKey parentKey, UserContext user) throws DirectoryEntryCreateException;
    DirectoryEntry createTemp(String typeName) throws DirectoryEntryCreateException;
    DirectoryEntry createTemp(String typeName, DirectoryEntryKey parent, UserContext userContext) throws DirectoryEntryCreateException;
    DirectoryEntry createTempFolder() throws DirectoryEntryCreateException;
    DirectoryEntryEnumeration getRootEntries() throws DirectoryEntryCreateException;
    DirectoryEntry getConfigurationDataFolder() throws DirectoryEntryCreateException;
    DirectoryEntry getAdminFolder() throws DirectoryEntryCreateException;
    boolean containsKey(Object key);
    int size();
}
