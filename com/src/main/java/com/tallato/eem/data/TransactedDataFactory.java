package com.tallato.eem.data;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.tallato.eem.util.UserContext;

/** Builds the entry objects the cache keeps (loaded by class name in Cache.initialize). */
public interface TransactedDataFactory {
    DirectoryEntryEnumeration getRootEntries() throws DirectoryEntryCreateException;
    TransactedDirectoryEntry load(DirectoryEntryKey key) throws DirectoryEntryCreateException;
    TransactedDirectoryEntry create(String typeName) throws DirectoryEntryCreateException;
    TransactedDirectoryEntry create(String typeName, DirectoryEntryKey parentKey) throws DirectoryEntryCreateException;
    TransactedDirectoryEntry create(String typeName, DirectoryEntryKey parentKey, UserContext userContext) throws DirectoryEntryCreateException;
    TransactedDirectoryEntry createReference(DirectoryEntryKey target, DirectoryEntryKey parent, DirectoryEntryKey key, UserContext user);
    DirectoryEntry createTemp(String typeName) throws DirectoryEntryCreateException;
    DirectoryEntry createTemp(String typeName, DirectoryEntryKey parent, UserContext userContext) throws DirectoryEntryCreateException;
    DirectoryEntry createTempFolder() throws DirectoryEntryCreateException;
    void initialize() throws DirectoryEntryCreateException;
    DirectoryEntry getConfigurationDataFolder() throws DirectoryEntryCreateException;
    DirectoryEntry getAdminFolder() throws DirectoryEntryCreateException;
}
