package com.tallato.eem.data.storage;

import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import java.util.Vector;

/** The storage of this process (a Cloudscape instance), behind static calls. */
public class Database {

    private static DatabaseInstance _instance = new Cloudscape();

    public static boolean initialize() {
        return _instance.initialize();
    }

    public static void shutdown() throws Exception {
        _instance.shutdown();
    }

    public static DirectoryEntryKey getNextObjectID() {
        return _instance.getNextObjectID();
    }

    public static DirectoryEntryKey getNextReferenceID() {
        return _instance.getNextReferenceID();
    }

    public static Vector getRootKeys() {
        return _instance.getRootKeys();
    }

    public static Vector getChildKeys(DirectoryEntryKey parentKey) throws Exception {
        return _instance.getChildKeys(parentKey);
    }

    public static int getFlags(DirectoryEntryKey key) throws Exception {
        return _instance.getFlags(key);
    }

    public static byte[] getObjectBytes(DirectoryEntryKey key) throws Exception {
        return _instance.getObjectBytes(key);
    }

    public static void createObject(DirectoryEntryKey key, DirectoryEntryKey parentKey, String type, byte[] data) throws Exception {
        _instance.createObject(key, parentKey, type, data);
    }

    public static void createReference(DirectoryEntryKey key, DirectoryEntryKey parentKey, DirectoryEntryKey targetKey, String type, byte[] data) throws Exception {
        _instance.createReference(key, parentKey, targetKey, type, data);
    }

    public static void updateObject(DirectoryEntryKey key, DirectoryEntryKey parentKey, String type, byte[] data) throws Exception {
        _instance.updateObject(key, parentKey, type, data);
    }

    public static void removeObject(DirectoryEntryKey key) throws Exception {
        _instance.removeObject(key);
    }

    public static void createRelationship(DirectoryEntryKey source, DirectoryEntryKey target, String name, String reverseName) throws Exception {
        _instance.createRelationship(source, target, name, reverseName);
    }

    public static void removeRelationship(DirectoryEntryKey source, DirectoryEntryKey target, String name, String reverseName) throws Exception {
        _instance.deleteRelationship(source, target, name, reverseName);
    }

    public static Vector getRelationships(DirectoryEntryKey key) throws Exception {
        return _instance.getRelationships(key);
    }

    public static Vector getRelationship(DirectoryEntryKey key, String name) throws Exception {
        return _instance.getRelationships(key, name);
    }

    public static DirectoryEntryKey createVersion(DirectoryEntryKey key, long timestamp, String label, String comment) throws Exception {
        return _instance.createVersion(key, timestamp, label, comment);
    }

    public static DirectoryEntryKey getVersion(DirectoryEntryKey key, String label) throws Exception {
        return _instance.getVersion(key, label);
    }
}
