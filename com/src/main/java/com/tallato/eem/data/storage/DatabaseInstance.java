package com.tallato.eem.data.storage;

import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import java.io.InputStream;
import java.util.Vector;

/** Storage of entries (XML blobs), relations, versions and files. */
public interface DatabaseInstance {
    boolean initialize();
    void shutdown() throws Exception;
    DirectoryEntryKey makeKey(String value);
    DirectoryEntryKey getNextObjectID();
    DirectoryEntryKey getNextReferenceID();
    Vector getRootKeys();
    void createReference(DirectoryEntryKey key, DirectoryEntryKey parentKey, DirectoryEntryKey targetKey, String objectType, byte[] objectData) throws Exception;
    void createObject(DirectoryEntryKey key, DirectoryEntryKey parentKey, String type, byte[] objectData) throws Exception;
    void updateObject(DirectoryEntryKey key, DirectoryEntryKey parentKey, String type, byte[] objectData) throws Exception;
    DirectoryEntryKey getVersion(DirectoryEntryKey key, String label) throws Exception;
    DirectoryEntryKey createVersion(DirectoryEntryKey originalKey, long timestamp, String label, String comment) throws Exception;
    void removeObject(DirectoryEntryKey key) throws Exception;
    byte[] getObjectBytes(DirectoryEntryKey key) throws Exception;
    int getFlags(DirectoryEntryKey key) throws Exception;
    Vector getRelationships(DirectoryEntryKey sourceKey, String relationName) throws Exception;
    Vector getRelationships(DirectoryEntryKey key) throws Exception;
    String[] getRelationships(DirectoryEntryKey sourceKey, DirectoryEntryKey targetKey) throws Exception;
    void createRelationship(DirectoryEntryKey reference, DirectoryEntryKey target, String relationshipName, String reverseName) throws Exception;
    void deleteRelationship(DirectoryEntryKey sourceKey, DirectoryEntryKey destKey, String relationshipName, String reverseName) throws Exception;
    Vector getChildKeys(DirectoryEntryKey parentKey) throws Exception;
    Vector searchTypes(String type, DirectoryEntryKey initialKey);
    void createFile(DirectoryEntryKey archiveKey, long time, String label, String comment, InputStream contents);
    void deleteFile(DirectoryEntryKey archiveKey, long fileID);
    InputStream getFileContents(DirectoryEntryKey archiveKey, long fileID) throws Exception;
}
