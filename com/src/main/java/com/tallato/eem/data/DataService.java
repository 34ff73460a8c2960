package com.tallato.eem.data;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.tallato.eem.data.cache.Cache;
import com.tallato.eem.util.UserContext;
import java.util.Vector;

/**
 * The directory entry service of this process: a front of the transactional cache, which is
 * made and initialized on first use.
 */
public class DataService {

    private static DataService _current = null;

    private Cache _cache;

    private DataService(Cache cache) {
        _cache = cache;
    }

    public static synchronized DataService getCurrent() {
        if (_current == null) {
            Cache cache = new Cache();
            cache.initialize();
            _current = new DataService(cache);
        }
        return _current;
    }

    public DirectoryEntry load(DirectoryEntryKey key) throws DirectoryEntryCreateException {
        return _cache.load(key);
    }

    public DirectoryEntry load(DirectoryEntryKey key, UserContext userContext) throws DirectoryEntryCreateException {
        return _cache.load(key, userContext);
    }

    /** The top entries: the configuration data folder and the administration folder. */
    public DirectoryEntryEnumeration getRootEntries() throws DirectoryEntryCreateException {
        return _cache.getRootEntries();
    }

    public DirectoryEntry create(String typeName) throws DirectoryEntryCreateException {
        return _cache.create(typeName);
    }

    public DirectoryEntry create(String typeName, DirectoryEntryKey parentKey, UserContext userContext) throws DirectoryEntryCreateException {
        return _cache.create(typeName, parentKey, userContext);
    }

    public DirectoryEntry createTemp(String typeName) throws DirectoryEntryCreateException {
        return _cache.createTemp(typeName);
    }

    public DirectoryEntry createTemp(String typeName, DirectoryEntryKey parentKey, UserContext userContext) throws DirectoryEntryCreateException {
        return _cache.createTemp(typeName, parentKey, userContext);
    }

    public DirectoryEntry createTempFolder() throws DirectoryEntryCreateException {
        return _cache.createTempFolder();
    }

    public DirectoryEntry createReference(DirectoryEntryKey targetKey, DirectoryEntryKey parentKey, UserContext userContext) throws DirectoryEntryCreateException {
        return _cache.createReference(targetKey, parentKey, userContext);
    }

    public void delete(DirectoryEntryKey key) {
        _cache.delete(key);
    }

    public Vector getChildKeys(DirectoryEntryKey key) throws DirectoryEntryCreateException {
        return _cache.getChildKeys(key);
    }

    public Vector getRelationships(DirectoryEntryKey key) {
        return _cache.getRelationships(key);
    }
}
