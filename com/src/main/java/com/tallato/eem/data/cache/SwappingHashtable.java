package com.tallato.eem.data.cache;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.tallato.eem.service.logging.EEMLoggerI;
import com.tallato.eem.service.logging.LogService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class will cache values of a Hashtable in memory so that the
 * Hashtable uses less memory. When the number of entries in memory
 * exceeds the swap threshold, the least recently used entries are
 * removed from memory; if overflow is persisted, they are written to
 * a directory specified by the programmer and read back when they
 * are requested again.
 * Any key whose string form begins with "temp." is written to disk
 * even when overflow is not persisted.<p>
 *
 * This class is not thread safe.
 *
 */
public class SwappingHashtable {

    // this is the root directory where files will be persisted to disk
    private String _rootDirectory;

    // this is the maximum number of entries in a directory before we split it up
    private int _maxBucketSize = 64;

    // this is the maximum number of entries kept in memory before we swap out
    private int _maxMemorySize = 4096;

    // true if we should persist on overflow, otherwise false
    private boolean persistOverflow = true;

    // true if the directory has been created
    private boolean rootDirCreated = false;

    // the number of entries the cache is shrunk down to by shrink()
    private int shrinkLimit;

    private boolean noRemovableObjects = false;

    private static EEMLoggerI log = null;

    // internal storage for the cached values
    private Hashtable _cache = new Hashtable();

    /*
     * An entry in the cache
     */
    private class CacheEntry {
        public Object _key;
        public Object _value;
        public long _size;
        CacheEntry _prev;
        CacheEntry _next;

        public CacheEntry(Object key, Object value, long size) {
            _key = key;
            _value = value;
            _size = size;

            _prev = null;
            _next = null;
        }

        public String toString() {
            String result = new String();
            result += "\nreference = " + _key.toString();
            result += "\n" +  _value.toString();
            return result;
        }
    }

    /**
     * Inserts the entry at the head, the most recently used end, and records it in _cache. The
     * size argument is 1 for a key that was absent and 0 for a replacement. Every insert may evict
     * entries from the tail through swapOut().
     */
    private void addToMemory(Object key, Object value, long size) {
        CacheEntry oldHead;

        oldHead = _head;
        _head = new CacheEntry(key, value, size);
        _head._next = oldHead;

        // An empty list has no old head, so the new entry is both head and tail.
        if (oldHead == null) {
            _tail = _head;
        } else {
            oldHead._prev = _head;
        }

        _cache.put(key, _head);
        // Counts writes into memory for memoryWrites(). The count grows on swap-ins as well as
        // puts.
        memoryWritesInterval++;

        // worry about shrinking to disk here
        swapOut();
    }

    /**
     * Unlinks the entry for key from the list and drops it from _cache. Head and tail are moved
     * first, so a single-entry list ends up empty. Does nothing if the key is not in memory.
     */
    private void removeFromMemory(Object key) {
        // remove a value from memory
        CacheEntry toBeDeleted = (CacheEntry)_cache.remove(key);

        if (toBeDeleted != null) {
            if (toBeDeleted == _head) {
                _head = toBeDeleted._next;
            }

            if (toBeDeleted == _tail) {
                _tail = toBeDeleted._prev;
            }

            // break up the double linked list
            CacheEntry toBeDeletedNext = toBeDeleted._next;
            CacheEntry toBeDeletedPrev = toBeDeleted._prev;

            if (toBeDeletedPrev != null) {
                toBeDeletedPrev._next = toBeDeletedNext;
            }

            if (toBeDeletedNext != null) {
                toBeDeletedNext._prev = toBeDeletedPrev;
            }
        }
    }

    /*
     * Head and tail are used to store objects in a double linked list for
     * the eviction strategy.
     */
    private CacheEntry _head = null;
    private CacheEntry _tail = null;

    /*
     * Creates a new SwappingHashtable given the root directory.
     */
    public SwappingHashtable(String rootDirectory, boolean saveOverflow) throws IOException {
        initializeLogging();

        // this is the root directory where objects will be stored when they overflow memory
        File file = new File(rootDirectory);
        if (file.exists()) {
            if (!file.isDirectory()) {
                throw new IOException("Root of hashtable must be a directory");
            }
        }
        // The canonical path is stored so that every file name built later shares one absolute
        // prefix.
        _rootDirectory = file.getCanonicalPath();

        // this is the default behaviour of persisting on overflow
        this.persistOverflow = saveOverflow;

        // create the diskRegistry hashset, which is a registry of hashed values stored in the cache
        diskRegistry = new HashSet();
    }

    /**
     * The logger is static and shared by all instances, so only the first construction fetches it.
     */
    private void initializeLogging(){
    	if (log == null){
	        log = LogService.getCurrentService().getEEMLogger(this.getClass().getName());
        }
    }

    /*
     * Returns the keys of the objects stored on disk.<p>
     */
    public Enumeration keys() throws IOException {
        Vector keyVector = new Vector();
        keys(keyVector, _rootDirectory);
        return keyVector.elements();
    }

    /*
     * Should be used to set whether objects should be persisted on overflow or not.
     */
    protected void persistOverflow(boolean persist) {
        this.persistOverflow = persist;
    }

    /**
     * Recurses through every directory under currentDirectory. The first object in each file is
     * read as the key. Files whose classes cannot be loaded are logged and skipped.
     */
    public void keys(Vector keyVector, String currentDirectory) throws IOException {
        File dir = new File(currentDirectory);
        File[] files = dir.listFiles();

        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                keys(keyVector, files[i].getCanonicalPath());
            } else {
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(files[i].getCanonicalPath())));
                    keyVector.addElement(ois.readObject());
                } catch (ClassNotFoundException e) {
                    log.error(e.getClass().getName() + ": " + e.getMessage(), e);
                } finally {
                    if (ois != null) {
                        ois.close();
                    }
                }
            }
        }
    }

    /*
     * Removes the entry for the key from memory or, if objects have been
     * swapped out, from disk. Returns the removed value or null.
     */
    public Object remove(Object key) throws IOException {
        // In memory, the entry is unlinked and its value returned. Otherwise the disk is searched,
        // but only if something was ever written there.
        Object result = _cache.get(key);

        if (result != null) {
            removeFromMemory(key);
            diskRegistry.remove(new Integer(Math.abs(key.hashCode())));
            return ((CacheEntry)result)._value;
        } else {
            // if there are objects on disk, then do a full pass to remove the value from disk
            if (objectsOnDisk) {
                // The file location comes from the non-negative hash. The top level always has two
                // buckets, so hash 37 starts in dir1.
                int hashcode = key.hashCode();
                if (hashcode < 0) {
                    hashcode = -hashcode;
                }
                String filename = key.toString() + ".dat";
                String dirName = _rootDirectory + File.separator + "dir" + (hashcode % 2);

                Object fromDisk = remove(key, filename, hashcode, dirName, 2);
                // The hash is dropped from the registry even when no file was found for this key.
                diskRegistry.remove(new Integer(hashcode));

                return fromDisk;
            }
        }

        return null;
    }

    /*
     * Clears the Hashtable.
     */
    public synchronized void clear() throws IOException {
        // Resetting the list ends and replacing _cache discards every in-memory entry at once. The
        // disk tree is then deleted as well.
        _head = null;
        _tail = null;
        _cache = new Hashtable();

        File baseDir = new File(_rootDirectory);
        delete(baseDir);

        diskRegistry.clear();
        objectsOnDisk = false;
        rootDirCreated = false;
        diskReads = 0;
        diskReadsInterval = 0;
        diskWrites = 0;
        diskWritesInterval = 0;
    }

    /*
     * Retrieves all elements in cache that are currently in memory.<p>
     */
    public Enumeration objectsInMemory() {
        return _cache.elements();
    }

    /*
     * Retrieves all keys in cache that are currently in memory.<p>
     */
    public Enumeration keysInMemory() {
        return _cache.keys();
    }

    /*
     * This is used to get rid of old disk swap files between restarts.
     */
    public static void initialize() {
        // Deletes a fixed relative path. This is independent of any instance's root directory.
        try {
            delete(new File("database" + File.separator + "cache"));
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Deletes children before the directory itself, because a non-empty directory cannot be
     * deleted. A missing file is ignored.
     */
    private static void delete(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = files.length - 1; i >= 0; i--) {
                    delete(files[i]);
                }
            }
            file.delete();
        }
    }

    /*
     * This will take a key and remove an object, traversing the directory tree
     * on disk to find it.
     */
    private Object remove(Object key, String filename, int hashcode, String currentDirectory, int currentDepth) throws IOException {
        Object returnValue = null;
        File file = new File(currentDirectory + File.separator + filename);
        if (file.exists() && !file.isDirectory()) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file.getCanonicalPath())));
                // skip the key
                ois.readObject();
                returnValue = ois.readObject();
            } catch (ClassNotFoundException e) {
                log.error(e.getClass().getName() + ": " + e.getMessage(), e);
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                } catch (Exception e) {
                    log.error(e.getClass().getName() + ": " + e.getMessage(), e);
                }
                // The file is deleted and the memory copy dropped even when reading the value
                // failed.
                removeFromMemory(key);
                file.delete();
            }
        } else {
            // The next level holds 2 * currentDepth + 1 buckets, the count that writeToDisk
            // created when it split this bucket.
            String nextDir = currentDirectory + File.separator + "dir" + (hashcode % (2 * currentDepth + 1));
            File nextd = new File(nextDir);
            if (nextd.exists() && nextd.isDirectory()) {
                return remove(key, filename, hashcode, nextDir, 2 * currentDepth + 1);
            }
        }
        return returnValue;
    }

    /*
     * Puts a value into the cache. This is equivalent to put(key, value, false).
     *
     * @return Object The value previously stored for the key, or null.
     */
    public Object put(Object key, Serializable value) throws IOException {
        return put(key, value, false);
    }

    /*
     * Puts a value into the cache. The last argument is ignored.
     */
    protected Object put(Object key, Serializable value, boolean notUsed) throws IOException {
        // get() marks an in-memory entry as most recently used, or swaps it in from disk and
        // deletes its file. It also supplies the previous value to return.
        Object result = get(key);

        removeFromMemory(key);
        addToMemory(key, value, (result == null) ? 1 : 0);

        // we have now added a removable object to the list,
        // so we should not consider the no objects scenario
        noRemovableObjects = false;
        return result;
    }

    /*
     * Shrinks the memory part of the cache down to the swap threshold.
     */
    synchronized protected void swapOut() {
        shrinkTo(_maxMemorySize);
    }

    /*
     * This shrinks the cache down to shrinkLimit entries without persisting
     * them and deletes the files on disk.
     */
    protected void shrink() {

        boolean oldPersistState = persistOverflow;

        this.persistOverflow = false;
        shrinkTo(shrinkLimit);

        File baseDir = new File(_rootDirectory);
        try {
            delete(baseDir);
        } catch (IOException e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }

        // we are resetting the statistics information here
        objectsOnDisk = false;
        rootDirCreated = false;
        diskReads = 0;
        diskReadsInterval = 0;
        diskWrites = 0;
        diskWritesInterval = 0;

        this.persistOverflow = oldPersistState;
    }

    /*
     * This shrinks the cache down to size entries.
     */
    private void shrinkTo(int size) {
        // Stops early when removeTail() reports that nothing is removable. Without this the loop
        // would never end while entries must stay in memory.
        boolean tailWasRemoved = true;

        // whenever the cache is over the threshold,
        // we remove the tail from the hashtable.
        // if the tail could not be removed, we don't
        // try to go for the next iteration.
        while ((_cache.size() > size) && (_tail != null) && tailWasRemoved) {
            tailWasRemoved = removeTail();
        }
    }

    private void createRootDir() throws IOException {
        // rootDirCreated is only set when this call made the directory. An existing root is
        // therefore checked again on every call.
        if (!rootDirCreated) {
            File file = new File(_rootDirectory);
            if (file.exists()) {
                if (!file.isDirectory()) {
                    throw new IOException("Root of hashtable must be a directory");
                }
            } else {
                file.mkdirs();
                rootDirCreated = true;
            }
        }
    }

    /*
     * Removes the tail entry of the Hashtable. If overflow is persisted or
     * the key starts with "temp.", the entry is written to disk first; if
     * that fails, the entry stays in memory and is moved to the head.
     *
     * Returns false if overflow is persisted and no removable entry was
     * found, or if writing the entry failed, otherwise true.
     *
     */
    protected boolean removeTail() {
        // The check that follows dereferences _tail, so callers must ensure the list is not empty.
        if (_tail == null) {
            log.info("tail is null when size is " + this.size());
        }

        // check to see if removing the tail could result in removing a
        // child before parent and if so, return false
        if (persistOverflow && !keepParentlessInMemory()) {
            return false;
        }

        int hashcode = _tail._key.hashCode();
        if (hashcode < 0) {
            hashcode = -hashcode;
        }

        // if we encountered an exception while writing the tail out, we
        // should leave it in the cache.
        boolean removeFromMemory = true;

        // check to see that we should persist on overflow
        if (persistOverflow || _tail._key.toString().startsWith("temp.")) {

            String fileName = _tail._key.toString() + ".dat";
            String dirName = _rootDirectory + File.separator + "dir" + (hashcode % 2);

            // check to make sure that the directory exists
            File dfile = new File(dirName);
            try {
                createRootDir();
                if (!dfile.exists()) {
                    dfile.mkdirs();
                } else {
                    if (!dfile.isDirectory()) {
                        throw new IOException("file " + dirName + " should be a directory");
                    }
                }

                // Writing starts at the two top-level buckets, at depth 2.
                writeToDisk(fileName, hashcode, _tail._key, (Serializable)_tail._value, dirName, 2);
                // if we succeeded, then indicate so
                removeFromMemory = true;
            } catch (ClassCastException e) {
                // if we encountered a casting exception, it means that the object was not
                // Serializable and we don't have to rethrow the error. we should store
                // the object in the cache and pop up the next in line

                log.warn("Could not write object " + _tail._key + " to disk: object not serializable.");
                // indicate that we should not remove the object from the cache
                removeFromMemory = false;

                // push the tail forward in line, so we might actually find something to swap out
                touch(_tail);
            } catch (IOException e) {
                // if we encountered an IO exception, it means that we could not write
                // the object out to disk for some reason. if that is the case, then
                // we should leave the tail in cache and not propagate the exception.

                log.warn("Could not write object " + _tail._key + " to disk: " + e.getMessage());
                // indicate that we should not remove the object from the cache
                removeFromMemory = false;

                // push the tail forward in line, so we might actually find something to swap out
                touch(_tail);
            }
        }

        // now remove the tail from memory if we are supposed to
        if (removeFromMemory) {
            // The tail is removed from _cache by its key. When the write failed, touch() has moved
            // a different entry to the tail and removeFromMemory is false, so nothing is removed
            // on this pass.
            _cache.remove(_tail._key);

            if (_head == _tail) {
                // The entry was the only one, so the list becomes empty.
                _head = _tail = null;
            } else {
                // move the tail to the prev pointer
                _tail = _tail._prev;

                // let _tail._next = null
                _tail._next = null;
            }
        }

        // False when the write failed, so shrinkTo() stops and a later call tries the newly rotated tail.
        return removeFromMemory;
    }

    /*
     * Walks the list from the tail, moving each checked entry to the head,
     * until it finds an entry whose parent is in memory or whose own hash is
     * registered on disk; that entry is then left at the tail and true is
     * returned. If the whole list is checked without a match, false is
     * returned. Entries that are not directory entries make this return true.
     */
    private boolean keepParentlessInMemory() {

        // if an earlier pass found no removable objects and nothing has been
        // put since, don't traverse the cache again
        if (noRemovableObjects) {
            // Avoids a full walk of the list on every eviction while nothing has been put since
            // the last failed walk.
            return false;
        }

        try {
            // if we go around the list and come back to the tail we
            // started with, then we have tested all elements
            Object theTailWeStartedWith = _tail;
            // Each failed candidate is moved to the head with touch(). The walk ends when the
            // starting entry comes back to the tail, after every entry has been tested once.
            do {

                DirectoryEntryKey key = (DirectoryEntryKey)_tail._key;

                int hashcode = key.hashCode();
                if (hashcode < 0) {
                    hashcode = -hashcode;
                }

                CacheElement ce = (CacheElement)_tail._value;
                DirectoryEntry obj = (DirectoryEntry)ce.getObject();
                DirectoryEntry parent = obj.getParent();
                DirectoryEntryKey parentKey = parent.getDirectoryEntryKey();

                // An entry qualifies if its parent is in memory or its own hash is already
                // registered on disk.
                if (_cache.containsKey(parentKey) || diskRegistry.contains(new Integer(hashcode))) {
                    return true;
                }

                // move this object ahead in the queue so that we can
                // evaluate another object if we need to
                touch(_tail);
            } while (_tail != theTailWeStartedWith);

            // if we get this far, then we certainly don't have any
            // removable objects
            noRemovableObjects = true;
            return false;
        } catch (ClassCastException e) {
            // the entry in the cache was not a directory entry in a CacheElement,
            // so allow it to be removed rather than keep filling up memory
            return true;
        }
    }

    /*
     * This will write an object to disk and deal with the issue of growing the
     * directory tree when necessary.
     */
    private void writeToDisk(String fileName, int hashcode, Object key, Serializable value, String currentDirectory, int currentDepth) throws IOException {

        // first check to see whether the file already exists
        File currentFile = new File(currentDirectory + File.separator + fileName);
        if (currentFile.exists()) {

            // now write the file and get out from here
            writeToDisk(currentFile, hashcode, key, value);

        } else {
            // if the file didn't exist, then we check to see whether we should expand the directory
            File currentDir = new File(currentDirectory);

            // Subdirectories count toward the bucket size, as well as data files.
            File[] files = currentDir.listFiles();

            // if the array length was over the number of entries, then expand tree
            if (files.length >= _maxBucketSize) {

                // expand disk tree and update the current depth
                currentDepth = 2 * currentDepth + 1;
                // All sibling buckets are created up front, so readers can rely on the directory
                // for any hash % depth existing.
                for (int i = 0; i < currentDepth; i++) {

                    // create a new directory if it does not exist
                    String dirName = currentDirectory + File.separator + "dir" + (i);
                    File d = new File(dirName);

                    if (!d.exists()) {
                        d.mkdirs();
                    }
                }

                // form the directory for the current file
                String dirName = currentDirectory + File.separator + "dir" + (hashcode % currentDepth);

                // now recall the function and get out from here
                writeToDisk(fileName, hashcode, key, value, dirName, currentDepth);
            } else {

                // now write the file and get out from here
                writeToDisk(currentFile, hashcode, key, value);
            }
        }
    }

    /**
     * Stores the key and then the value in one stream, the layout the readers expect. The counters
     * and registry change only after a successful flush.
     */
    private void writeToDisk(File file, int hashcode, Object key, Object value) throws IOException {
        FileOutputStream fos = new FileOutputStream(file.getCanonicalPath());
        ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(fos));

        try {
            oos.writeObject(key);
            oos.writeObject(value);

            oos.flush();

            // indicate that we have written an object to disk
            diskWritesInterval++;

            objectsOnDisk = true;
            // The registry holds non-negative hashes, not keys. Different keys with equal hashes
            // share one registry entry.
            diskRegistry.add(new Integer(hashcode));
        }
        finally {
            if (oos != null) {
                oos.close();
            }
        }
    }

    /**
     * Returns the stored value or null. The file is deleted only after a successful read, so a
     * read error leaves it on disk for another attempt.
     */
    private Object readFromDisk(File file) throws IOException {
        ObjectInputStream ois = null;

        Object result = null;

        boolean successfulRead = false;
        try {
            FileInputStream fis = new FileInputStream(file.getCanonicalPath());
            ois = new ObjectInputStream(new BufferedInputStream(fis));
            // skip the key
            ois.readObject();
            result = ois.readObject();
            successfulRead = true;
        } catch (ClassNotFoundException e) {
            log.error("ClassNotFoundException caught in SwappingHashtable::readFromDisk()", e);
        } catch (IOException e) {
            // if we encounter IOExceptions, just log them
            // and pretend they didn't happen
            log.error("IOException caught in SwappingHashtable::readFromDisk() on " + Thread.currentThread().getName(), e);
        } finally {
            if (ois != null) {
                ois.close();
            }

            if (successfulRead) {
                delete(file);
            }
        }

        return result;
    }

    /**
     * Moves entry to the head. The head itself needs no change. Because entry is not the head, its
     * prev is never null, so the tail case always has a new tail.
     */
    private synchronized void touch(CacheEntry entry) {
        if (entry == _head) {
            return;
        }

        // if we are not at the head, and there is more than
        // one node in the queue, then we can remove it
        CacheEntry prev = entry._prev;
        CacheEntry next = entry._next;

        if (prev != null) {
            prev._next = next;
        }

        if (next != null) {
            next._prev = prev;
        }

        // if this is the tail, then take it out of the tail
        if (entry == _tail) {
            _tail = prev;

            // true here because entry != _head
            _tail._next = null;
        }

        entry._prev = null;

        // now link it up to the head
        entry._next = _head;

        // if we are not at the head, then the prev of the head should be updated
        if (_head != null) {
            _head._prev = entry;
        }

        // now update the head that was passed in
        _head = entry;
    }

    /*
     * Returns the size of the SwappingHashtable over memory and disk.<p>
     */
    public int size() {
        // diskCount() is derived from counters rather than counted on disk, so this total is an
        // estimate.
        return memorySize() + (int)diskCount();
    }

    /*
     * Returns the number of objects in memory.<p>
     */
    public int memorySize() {
        return _cache.size();
    }

    /*
     * Sets the size of the memory swap threshold.
     * The default memory swap threshold is 4096.
     *
     * @param size The size of the memory swap threshold.
     */
    public void setSwapThreshold(int size) {
        this._maxMemorySize = size;
    }

    /*
     * Sets the number of entries the cache is shrunk down to
     * when shrink() is called.
     */
    public void setShrinkLimit(int limit) {
        this.shrinkLimit = limit;
    }

    /*
     * Gets an object from the Hashtable. If the object is in
     * memory, returns it from the Hashtable. Otherwise, reads
     * it from the disk, puts it into the hashtable, and returns
     * the object.
     *
     * @param key Object that is used as a key.
     * @return the value stored for the key, or null.
     */
    public Object get(Object key) throws IOException {
        Object result = null;

        // we first try to get the object from memory
        CacheEntry cachedEntry = (CacheEntry)_cache.get(key);

        if (cachedEntry != null) {

            // modify the object to indicate that it was the most recently used
            touch(cachedEntry);
            result = cachedEntry._value;
            memoryReadsInterval++;
            readAttemptsInterval++;
        } else {

            // otherwise, we have to try and get the object from disk.
            // the registry of hashes written to disk tells us whether
            // the object could be on disk, so we only hit the disk
            // when it might be there
            if (objectsOnDisk) {
                int hashcode = key.hashCode();
                if (hashcode < 0) {
                    hashcode = -hashcode;
                }

                if (isOnDisk(hashcode)) {
                    String filename = key.toString() + ".dat";
                    String dirName = _rootDirectory + File.separator + "dir" + (hashcode % 2);

                    result = swapIn(key, filename, hashcode, dirName, 2);
                }
            }
        }

        return result;
    }

    private HashSet diskRegistry = null;

    /**
     * The registry stores absolute hash values, so callers must pass the hash already made
     * non-negative.
     */
    private boolean isOnDisk(int hashcode) {
        return diskRegistry.contains(new Integer(hashcode));
    }

    /**
     *  This code will check to see if this contains an object that has been persisted.
     */
    public boolean containsKey(Object key) {
        // check the memory cache for the key
        if (_cache.containsKey(key)) {
            return true;
        }

        // check for the key on disk; the registry stores non-negative hashes
        int hashcode = key.hashCode();
        if (hashcode < 0) {
            hashcode = -hashcode;
        }

        if (isOnDisk(hashcode)) {
            return true;
        }

        // otherwise, fall through to false
        return false;
    }

    private boolean objectsOnDisk = false;

    /*
     * This will read an object from disk and put it
     * into memory.
     */
    synchronized private Object swapIn(Object key, String fileName, int hashcode, String dirName, int currentDepth) {
        Object obj = null;
        try {
            if (objectsOnDisk) {
                obj = readFromDisk(key, fileName, hashcode, new File(dirName), currentDepth);
            }
        } catch (IOException e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }

        // check to see if object is not null. If object is not null,
        // add it to the Hashtable.
        if (obj != null) {
            addToMemory(key, obj, 1L);
            diskReadsInterval++;
            readAttemptsInterval++;
        } else {
            readMissesInterval++;
            readAttemptsInterval++;
        }

        return obj;
    }

    /*
     * This reads an object from disk and returns to the swapIn
     * method.
     */
    private Object readFromDisk(Object key, String filename, int hashcode, File currentDirectory, int currentDepth) throws IOException {
        // The search stops unless the hash is registered and the directory exists. Lookup follows
        // the same bucket sequence as writeToDisk.
        Object returnValue = null;

        // first test whether the hash is in the disk registry
        if (diskRegistry.contains(new Integer(hashcode)) && currentDirectory.exists()) {
            File file = new File(currentDirectory, filename);
            if (file.exists() && !file.isDirectory()) {
                returnValue = readFromDisk(file);
            } else {
                File nextDir = new File(currentDirectory, "dir" + (hashcode % (2 * currentDepth + 1)));
                if (nextDir.exists() && nextDir.isDirectory()) {
                    returnValue = readFromDisk(key, filename, hashcode, nextDir, 2 * currentDepth + 1);
                }
            }
        }

        return returnValue;
    }

    /*
     * Gets the size of the Object.
     *
     * @param key The Object whose size we want to determine.
     */
    public long getObjectSize(Object key) throws IOException {
        long result = -1;

        get(key);
        CacheEntry entry = (CacheEntry)_cache.get(key);

        if (entry != null) {
            result = entry._size;
        }

        return result;
    }

    /*
     * Returns the elements currently in memory as a string.
     */
    public String toString() {
        StringBuffer r = new StringBuffer();
        r.append("Elements in memory:\n");
        Enumeration keys = _cache.elements();
        while (keys.hasMoreElements()) {
            r.append(keys.nextElement().toString() + "\n\n");
        }
        return new String(r);
    }

    /*
     * The total number of read misses
     */
    private long readMisses = 0;
    private long readMissesInterval = 0;

    /*
     * Returns the number of read misses
     */
    public long readMisses(boolean sinceLastQuery) {
        long interval = readMissesInterval;

        readMisses += interval;
        readMissesInterval = 0;

        if (sinceLastQuery) {
            return interval;
        }
        return readMisses;
    }

    /*
     * Returns the total number of reads of Directory Entries from Memory
     */
    private long memoryReads = 0;
    private long memoryReadsInterval = 0;

    public long memoryReads(boolean sinceLastQuery) {
        long interval = memoryReadsInterval;

        memoryReads += interval;
        memoryReadsInterval = 0;

        if (sinceLastQuery) {
            return interval;
        }
        return memoryReads;
    }

    /*
     * Returns the total number of reads of Directory Entries from Disk
     */
    private long diskReads = 0;
    private long diskReadsInterval = 0;

    public long diskReads(boolean sinceLastQuery) {
        long interval = diskReadsInterval;

        diskReads += interval;
        diskReadsInterval = 0;

        if (sinceLastQuery) {
            return interval;
        }
        return diskReads;
    }

    /*
     * Returns the total number of read attempts
     */
    private long readAttempts = 0;
    private long readAttemptsInterval = 0;

    public long readAttempts(boolean sinceLastQuery) {
        long interval = readAttemptsInterval;

        readAttempts += interval;
        readAttemptsInterval = 0;

        if (sinceLastQuery) {
            return interval;
        }
        return readAttempts;
    }

    /*
     * Returns the total number of writes of Directory Entries to Disk
     */
    private long diskWrites = 0;
    private long diskWritesInterval = 0;

    public long diskWrites(boolean sinceLastQuery) {
        long interval = diskWritesInterval;

        diskWrites += interval;
        diskWritesInterval = 0;

        if (sinceLastQuery) {
            return interval;
        }
        return diskWrites;
    }

    /*
     * Returns the total number of writes of Directory Entries to Memory
     */
    private long memoryWrites = 0;
    private long memoryWritesInterval = 0;

    public long memoryWrites(boolean sinceLastQuery) {
        long interval = memoryWritesInterval;

        memoryWrites += interval;
        memoryWritesInterval = 0;

        if (sinceLastQuery) {
            return interval;
        }
        return memoryWrites;
    }

    /*
     * This is the total number of objects on disk.
     */
    synchronized public long diskCount() {
        // if we are suposed to persist objects on overflow, then return objects on disk
        if (persistOverflow) {
            return diskWrites + diskWritesInterval - diskReads - diskReadsInterval;
        } else {
            // if we are not suppoed to persist on overflow, then the disk count is 0
            return 0;
        }
    }


    /**
     * Interactive test. It fills the table with 100000 string entries to force swapping, then
     * reads put, get, remove, keys or exit commands from standard input.
     */
    public static void main(String[] args) {
        try {
            SwappingHashtable table = new SwappingHashtable("mydata", true);
            DataInputStream input = new DataInputStream(System.in);

            for (int i = 0; i < 100000; i++) {
                table.put("file" + i, "file" + i);
            }

            log.info("done initializing");

            while (true) {
                String line = input.readLine();
                StringTokenizer tokenizer = new StringTokenizer(line);
                String command = "";
                String arg = "";
                if (tokenizer.hasMoreTokens()) {
                    command = tokenizer.nextToken();
                    if (tokenizer.hasMoreTokens()) {
                        arg = tokenizer.nextToken();
                    }
                }
                if (command.equals("put")) {
                    table.put(arg, arg);
                } else if (command.equals("get")) {
                    Object entry = table.get(arg);
                    if (entry != null) {
                        log.info("found: " + entry.toString());
                    }
                } else if (command.equals("remove")) {
                    Object entry = table.remove(arg);
                    if (entry != null) {
                        log.info("removed: " + entry.toString());
                    }
                } else if (command.equals("keys")) {
                    Enumeration keys = table.keys();
                    while (keys.hasMoreElements()) {
                        log.info(keys.nextElement().toString());
                    }
                } else if (command.equals("exit")) {
                    return;
                }
            }
        } catch (IOException e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * The stored value must be a CacheElement. The element is updated in place, so the change is
     * not written back to any disk copy.
     */
    public void updateObject(Object key, Serializable object) {
        try {
            CacheElement ce = (CacheElement)get(key);
            ce.setObject(object);
        } catch (IOException e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }
}
