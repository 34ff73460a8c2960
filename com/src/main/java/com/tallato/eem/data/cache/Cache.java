/*
 * Keeps directory entries in a memory-and-disk swapping store and records, per transaction id,
 * which keys each transaction wrote or deleted, then writes those changes to Database when the
 * transaction completes. Reads, creates, deletes and update events all call joinTransaction first,
 * which reuses the id in OperationContext or allocates a new one and registers a
 * TransactionSynchronizerLocal bean for it. write and delete store a CacheElement with a state and
 * enter the key in two inverse bookkeeping maps. beforeCompletion splits the transaction's keys
 * into new, updated and deleted, creates new rows parent-first, updates, deletes and then stores
 * relations; afterCompletion resets or evicts the elements. initialize must run before any create
 * call, because it sets the static factory that builds new entries.
 */
package com.tallato.eem.data.cache;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumerationImpl;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.ixrolio.optivity.ncs.NCS;
import com.ixrolio.optivity.ncs.drivers.core.model.User;
import com.ixrolio.optivity.ncs.drivers.core.model.UserFolder;
import com.ixrolio.optivity.ncs.drivers.core.model.UserGroup;
import com.ixrolio.optivity.ncs.events.CustomEvent;
import com.ixrolio.optivity.ncs.events.EventListener;
import com.ixrolio.optivity.ncs.events.ListenerResult;
import com.tallato.eem.config.events.CreateEventImpl;
import com.tallato.eem.data.Access;
import com.tallato.eem.data.DataChangeEvent;
import com.tallato.eem.data.DataChangeListener;
import com.tallato.eem.data.DataFactory;
import com.tallato.eem.data.DirectoryEntryCreateException;
import com.tallato.eem.data.KeyedUserID;
import com.tallato.eem.data.Relation;
import com.tallato.eem.data.TransactedDataFactory;
import com.tallato.eem.data.TransactedDirectoryEntry;
import com.tallato.eem.data.nml.DefaultObject;
import com.tallato.eem.data.nml.NmlDirectoryEntry;
import com.tallato.eem.data.nml.NmlDirectoryEntryReference;
import com.tallato.eem.data.nml.NmlModel;
import com.tallato.eem.data.nml.NmlModelFactory;
import com.tallato.eem.data.storage.Database;
import com.tallato.eem.service.logging.EEMLoggerI;
import com.tallato.eem.service.logging.LogService;
import com.tallato.eem.service.transaction.ejb.TransactionSynchronizerLocal;
import com.tallato.eem.service.transaction.ejb.TransactionSynchronizerLocalHome;
import com.tallato.eem.util.OperationContext;
import com.tallato.eem.util.TransactionSynchronizer;
import com.tallato.eem.util.UserContext;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Serves as the DataFactory that callers create and load entries through, as a DataChangeListener
 * for update events, and as the TransactionSynchronizer whose beforeCompletion and afterCompletion
 * drive persistence.
 */
public class Cache 
    implements CacheStatistics, DataFactory, DataChangeListener, TransactionSynchronizer
{
    /**
     * Upper bound on in-memory elements; createStore passes it to the store as its swap threshold
     * and write uses it to decide when to call tryToRemoveKeys.
     */
    protected int MAX_ELEMENTS;
    protected static final int DEFAULT_SIZE = 16384;
    protected static final double loadFactor = .25;
    /**
     * Target size for eviction: createStore gives it to the store as its shrink limit and
     * tryToRemoveKeys computes how many keys to drop from it.
     */
    protected int SHRINK_TO_SIZE = 8092; // defines how much to shrink down to

    /**
     * Maps each cache key to its CacheElement, which holds the entry, its state and its temp flag;
     * every lookup can throw IOException because elements may be swapped to disk.
     */
    protected SwappingHashtable theStore = null;

    // this is the bookkeeper
    private Hashtable keysForTransactions = null; // stores a HashSet of Cache keys for every transaction
    /**
     * The two maps are inverses of each other: if transaction 5 writes k1 and k2 and transaction 7
     * writes k1, this gives {5:{k1,k2}, 7:{k1}} and the other gives {k1:{5,7}, k2:{5}}. Both stay
     * null until the first addToTransaction call.
     */
    private Hashtable transactionsForKeys = null; // stores a HashSet of transaction Ids for every cache key

    private static EEMLoggerI log = null;
    /**
     * Static, so ids are unique across all Cache instances; joinTransaction increments it under
     * the instance lock and restarts at 1 after overflow.
     */
    private static int _transactionId = 0;
    /**
     * Maps an Integer transaction id to the TransactionSynchronizerLocal bean started for it;
     * entries are removed by removeSynchronizer or pruned by removeOldSynchronizers.
     */
    private transient Hashtable _synchronizers = new Hashtable();

    private static String nmlFactoryClassName = "com.tallato.eem.data.nml.NmlDirectoryEntryFactory";
    /**
     * Loaded reflectively from nmlFactoryClassName in initialize and shared by every instance;
     * create, createReference, createTempFolder and the root folder methods all delegate to it.
     */
    private static TransactedDataFactory nmlDataFactory;

    /**
     * Per-instance list of root entries, filled on the first getRootEntries call and returned
     * unchanged afterwards.
     */
    private Vector rootEntries = null;
    /**
     * Static, so once one instance has found or created the configuration or admin folder, every
     * instance loads it by this key instead of asking the factory again.
     */
    private static DirectoryEntryKey configRootKey = null;
    private static DirectoryEntryKey adminRootKey = null;

    /** Construct a default size Cache. */
    public Cache()
    {
        this(DEFAULT_SIZE);
    }

    /** Construct a Cache instance with a specified maximum size. */
    public Cache(int maxSize)
    {
        MAX_ELEMENTS = maxSize;
        theStore = createStore();
        // The listener is registered only after theStore exists, because handleEvent writes update
        // events straight into the store.
        NCS.getEventMonitor().addCustomListener(this, DataChangeEvent.class);
    }

    @Override
    public void initialize()
    {
        // Logging is set up first so that the failures caught below can be logged.
        initializeLogging();
        SwappingHashtable.initialize();
        try {
            Class nmlFactoryClass = Class.forName(nmlFactoryClassName);
            // The factory is built only when the static field is still null, so later initialize
            // calls on other instances keep the first factory. Any failure is logged and leaves
            // the field null, which makes later create calls fail.
            if (nmlFactoryClass != null && nmlDataFactory == null) {
                nmlDataFactory = (TransactedDataFactory) nmlFactoryClass.newInstance();
            }
        }
        catch (InstantiationException e) {
            log.error(e.getClass().getName() + ": "  + e.getMessage(), e);
        } catch (IllegalAccessException e) {
            log.error(e.getClass().getName() + ": "  + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            log.error(e.getClass().getName() + ": "  + e.getMessage(), e);
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": "  + e.getMessage(), e);
        }
    }

    private void initializeLogging()
    {
        if (log == null) {
            log = LogService.getCurrentService().getEEMLogger(getClass().getName());
        }

    }

    @Override
    public void afterBegin()
    {

    }

    @Override
    public void removeSynchronizer(Serializable transactionId)
    {
        // Scans the keys for one equal to the given id and removes that entry only; a missing id
        // leaves the table unchanged.
        Enumeration keys = _synchronizers.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (key.equals(transactionId)) {
                _synchronizers.remove(key);
                break;
            }
        }
    }

    @Override
    public void beforeCompletion()
    {
        // Nothing is persisted when no key was ever written or the operation is flagged for
        // rollback.
        if (keysForTransactions  == null || OperationContext.getRollback()) {
            return;
        }
        // Reuses the transaction id already stored in OperationContext; if there is none, a fresh
        // id is allocated, which has no keys and returns at the next check.
        int transactID = joinTransaction();
        Integer trans = new Integer(transactID);
        HashSet transKeys = (HashSet) keysForTransactions.get(trans);
        if (transKeys == null) {
            return;
        }
        log.trace("starting to process transaction " + transactID);
        Hashtable newStuff = new Hashtable();
        Hashtable updatedStuff = new Hashtable();
        Hashtable deletedStuff = new Hashtable();
        Iterator iter = transKeys.iterator();
        // the list of keys are split into new, updated and deleted
        while (iter.hasNext()) {
            DirectoryEntryKey key = (DirectoryEntryKey) iter.next();
            try {
                CacheElement ce = (CacheElement) theStore.get(key);
                // Temp elements belong to the transaction's bookkeeping but are never written to
                // the database.
                if (ce.isTemp()) {
                    continue;
                }
                if (ce.isNew()) {
                    newStuff.put(key, ce.getObject());
                }
                else if (ce.isUpdated()) {
                    updatedStuff.put(key, ce.getObject());
                }
                else if (ce.isDeleted()) {
                    deletedStuff.put(key, ce.getObject());
                }
            }
            catch (IOException e) {
                log.error("while ordering transaction keys, " + e.getClass().getName() + ": " + e.getMessage(), e);
            }
        }
        // this could cause more work, but we need to remove any key that was deleted from the new bucket
        // as well as from the update bucket.
        Enumeration en = deletedStuff.keys();
        while (en.hasMoreElements()) {
            DirectoryEntryKey key = (DirectoryEntryKey)en.nextElement();
            if (newStuff.containsKey(key)) {
                newStuff.remove(key);
            }
            if (updatedStuff.containsKey(key)) {
                updatedStuff.remove(key);
            }
        }
        // now take care of updates and adds
        en = updatedStuff.keys();
        while (en.hasMoreElements()) {
            DirectoryEntryKey key = (DirectoryEntryKey) en.nextElement();
            if (newStuff.containsKey(key)) {
                // may need to fully de-reference, but for now...
                newStuff.put(key, updatedStuff.get(key));
                updatedStuff.remove(key);
            }
        }

        // now handle the persitence
        DirectoryEntry de = null;
        /**
         * first we create the new objects.  we do this in the order of ancestors.
         * the subtrees are not interwove in the database, so we can pick one and follow it.
         */
        Vector orderedNewStuff = orderNewObjectRequests(newStuff);
        // Creations run in parent-first order from orderNewObjectRequests, so each row's parent
        // row, and each shortcut's target row, already exists when it is inserted.
        for (int i=0; i < orderedNewStuff.size(); i++) {
            DirectoryEntryKey key = (DirectoryEntryKey) orderedNewStuff.elementAt(i);
            try {
                // Keys whose factory tag is "temp" are skipped here and in the update, delete and
                // relation passes below.
                if (key.getFactoryTag().equals("temp")) {
                    continue;
                }
                de = (DirectoryEntry) newStuff.get(key);
                String type = de.getDirectoryEntryClass().getName();
                // The XML is encoded with the platform default charset before being stored as the
                // row's data.
                byte[] data = de.toXML().getBytes();
                DirectoryEntry parent = de.getParent();
                DirectoryEntryKey parentKey = (parent == null ? null : parent.getDirectoryEntryKey());
                try {
                    // The cast serves as a type test: a plain entry is inserted with createObject,
                    // and a ClassCastException sends the entry to the reference branch.
                    NmlDirectoryEntry nde = (NmlDirectoryEntry)de;
                    log.trace("about to create object " + key + " under parent " + parent +
                        ", type " + de.getDirectoryEntryClass().getName());
                    Database.createObject(key, parentKey, type, data);
                }
                catch (ClassCastException e) {
                    // not a plain entry, so try it as a reference
                    try {
                        // A reference row also stores its target key; an entry that is neither
                        // kind is skipped and no row is written for it.
                        NmlDirectoryEntryReference shortcut = (NmlDirectoryEntryReference)de;
                        DirectoryEntryKey targetKey = shortcut.getTargetKey();
                        log.trace("about to create reference " + key + " under parent " + parent +
                            ", type " + de.getDirectoryEntryClass().getName());
                        Database.createReference(key, parentKey, targetKey, type, data);
                    }
                    catch (ClassCastException e2) {
                    }
                }
            }
            catch (Exception e) {
                // The catch sits inside the loop, so one failed insert is logged and the remaining
                // creations still run.
                log.error("while creating object " + de.toString() + ", " + e.getClass().getName() + ": " + e.getMessage(), e);
            }
        }
        // now we modify existing objects
        en = updatedStuff.keys();
        while (en.hasMoreElements()) {
            try {
                DirectoryEntryKey key = (DirectoryEntryKey) en.nextElement();
                if (key.getFactoryTag().equals("temp")) {
                    continue;
                }

                de = (DirectoryEntry) updatedStuff.get(key);
                String type = de.getDirectoryEntryClass().getName();
                byte[] data = de.toXML().getBytes();
                DirectoryEntry parent = de.getParent();
                DirectoryEntryKey parentKey = (parent == null ? null : parent.getDirectoryEntryKey());
                log.trace("about to update object " + de + ", key " + key);
                // The row is overwritten with the new XML and parent, and the entry's added or
                // deleted relations are then written to the database.
                Database.updateObject(key, parentKey, type, data);
                writeRelationsToDatabase(de);
            }
            catch (Exception e) {
                log.error("while updating object " + de.toString() + ", " + e.getClass().getName() + ": " + e.getMessage(), e);
            }
        }
        // now get rid of the pests.
        en = deletedStuff.keys();
        // Children whose parent is deleted in the same transaction are dropped from the list, so
        // each deleted subtree gets a single removeObject call.
        Vector dbDeletes = filterDeleteRequests(en, transactID);
        for (int i=0; i < dbDeletes.size(); i++) {
            DirectoryEntryKey key = (DirectoryEntryKey) dbDeletes.elementAt(i);
            if (key.getFactoryTag().equals("temp")) {
                continue;
            }
            // Deleted elements must be included here, otherwise internalRead would return null for
            // every key in this list.
            de = (DirectoryEntry) internalRead(key, transactID, true);
            try {
                log.trace("about to delete object " + de + ", key " + key);
                Database.removeObject(key);
            }
            catch (Exception e) {
                log.error("while deleting object " + de.toString() + ", " + e.getClass().getName() + ": " + e.getMessage(), e);
            }
        }

        // add any new relationships
        en = newStuff.keys();
        // Relations of new entries are written only after the creation and delete passes, so any
        // source or target created in this transaction already has its row.
        while (en.hasMoreElements()) {
            DirectoryEntryKey key = (DirectoryEntryKey) en.nextElement();
            if (key.getFactoryTag().equals("temp")) {
                continue;
            }
            de = (DirectoryEntry)newStuff.get(key);
            writeRelationsToDatabase(de);
        }

        log.trace("finished processing transaction " + transactID);
    }

    private void writeRelationsToDatabase(DirectoryEntry de)
    {
        // Only NmlDirectoryEntry instances carry relations; references and other entries are
        // passed over without a database call.
        if (de instanceof NmlDirectoryEntry) {
            NmlDirectoryEntry nmlDe = (NmlDirectoryEntry) de;
            if (nmlDe.isTemp()) {
                return;
            }
            Vector relations = nmlDe.getRelations();
            for (int i=0; i < relations.size(); i++) {
                Relation r = (Relation) relations.elementAt(i);
                DirectoryEntryKey targetKey = r.getTarget();
                // Targets whose key text starts with "-" are left unpersisted and keep their
                // flags.
                if (targetKey.toString().startsWith("-")) {
                    continue;
                }
                try {
                    if (r.isAdded()) {
                        //add relationship to db
                        Database.createRelationship(r.getSource(), r.getTarget(), r.getName(), r.getInverseName());
                        r.setPersisted();
                    }
                    else if (r.isDeleted()) {
                        //delete relationship from the db
                        Database.removeRelationship(r.getSource(), r.getTarget(), r.getName(), r.getInverseName());
                        r.setPersisted();
                        // A removed relation is also deleted from the entry's own vector, and i is
                        // stepped back so the element that shifts into slot i is not skipped: with
                        // [a(deleted), b], a is removed, b moves to slot 0 and i returns to 0.
                        relations.removeElementAt(i);
                        i--;
                    }
                }
                catch (Exception e) {
                    // A failed relation is logged and keeps its added or deleted flag, because
                    // setPersisted is reached only after the database call succeeds.
                    log.error("while modifying relationship: " + de.toString() + ", " + e.getClass().getName() + ": " + e.getMessage(), e);
                }
            }
        }
    }

    private Vector filterDeleteRequests(Enumeration en, int transactID)
    {
        // The enumeration is copied into a Vector first so that contains can be checked against
        // the whole delete set.
        Vector answer = new Vector();
        while (en.hasMoreElements()) {
            answer.addElement(en.nextElement());
        }
        Vector keysToIgnore = new Vector();
        /**
         * if we are deleting an object, and there is also the delete for it's parent,
         * there is no sense in deleting both, since the parent's delete will delete it.
         */
        for (int i=0; i< answer.size(); i++) {
            DirectoryEntryKey key = (DirectoryEntryKey) answer.elementAt(i);
            DirectoryEntry de = (DirectoryEntry) internalRead(key, transactID, true);
            try {
                NmlDirectoryEntry nde = (NmlDirectoryEntry) de;
                DirectoryEntryKey parentKey = nde.getParentKey();
                // Only the direct parent is compared: for deletes {P, C, G} with C under P and G
                // under C, both C and G are ignored and only P is removed.
                if (answer.contains(parentKey)){
                    keysToIgnore.addElement(key);
                }
            }
            catch (ClassCastException e) {
                try {
                    NmlDirectoryEntryReference nder = (NmlDirectoryEntryReference) de;
                    DirectoryEntryKey parentKey = nder.getParentKey();
                    if (answer.contains(parentKey)) {
                        keysToIgnore.addElement(key);
                    }
                }
                catch (ClassCastException e2) {

                }
            }
        }
        // Removal happens after the scan so that answer is not changed while it is being indexed.
        for (int i=0; i < keysToIgnore.size(); i++) {
            DirectoryEntryKey ignoredKey = (DirectoryEntryKey) keysToIgnore.elementAt(i);
            answer.remove(ignoredKey);
        }
        return answer;
    }

    /**
     * Orders the keys of the creation table so that each entry comes after its parent whenever the
     * parent is also being created, and a shortcut after its target. Each pass emits every entry whose parent is absent from the
     * remaining set. For A -> B -> C created together, the passes give A, then B, then C, or fewer
     * passes depending on enumeration order. A parent cycle inside the set would make this loop
     * forever.
     */
    private Vector orderNewObjectRequests(Hashtable creations)
    {
        // The key set shrinks as entries are emitted, while the table itself is enumerated afresh
        // on every pass and keys already emitted are skipped.
        HashSet creationSet = new HashSet(); // this is the set we will use for compare
        Enumeration keys = creations.keys();
        while (keys.hasMoreElements()) {
            creationSet.add(keys.nextElement());
        }
        Vector answer = new Vector();
        while (!creationSet.isEmpty()) {
            /**
             * The object needs to be instantiated if it has no parent,
             * or it's parent is not in the set.
             */
            Enumeration en = creations.keys();
            while (en.hasMoreElements()) {
                DirectoryEntryKey key = (DirectoryEntryKey) en.nextElement();
                if (!creationSet.contains(key)) {
                    continue;
                }
                DirectoryEntry de = (DirectoryEntry)creations.get(key);
                DirectoryEntry parent = de.getParent();
                // a shortcut waits for its target too: its stored relation refers to the target's row
                if ((parent == null ||
                        !creationSet.contains(parent.getDirectoryEntryKey())) &&
                        !(de instanceof NmlDirectoryEntryReference &&
                          creationSet.contains(((NmlDirectoryEntryReference) de).getTargetKey()))) {
                    answer.addElement(key);
                    creationSet.remove(key);
                }
            }
        }
        return answer;
    }

    @Override
    public void afterCompletion(boolean committed)
    {
        // On commit the objects are kept. On rollback those no other transaction uses are dropped
        // from the cache.
        int transactID = joinTransaction();
        // on commit the objects are kept, on rollback the unshared ones are dropped from the cache
        removeTransaction(transactID, committed);
    }

    @Override
    public DirectoryEntry load(DirectoryEntryKey key)
        throws DirectoryEntryCreateException
    {
        // create a UserContext to pass to load
        UserContext userContext = OperationContext.getUserContext();
        // Callers without a user context in OperationContext fall back to the super user context.
        if(userContext == null) userContext = UserContext.getSuperUserContext();
        return load(key, userContext);
    }

    /**
     * Returns the entry from the cache if present and not deleted, and null if it is cached as
     * deleted. Otherwise it reads the entry
     * from the database, sets its child keys, and caches it in state 0 under this transaction.
     * Database errors are logged and return null.
     */
    public DirectoryEntry load(DirectoryEntryKey key,
                               UserContext userContext)
        throws DirectoryEntryCreateException
    {
        DirectoryEntry de = null;
        int transactID = joinTransaction();
        // read returns null both for a missing key and for one cached as deleted; the containsKey
        // test tells these apart, so a deleted entry is not fetched from the database again.
        de = (DirectoryEntry) read(key, transactID);
        if (de == null && !containsKey(key)) {
            try {
                // The flags decide which instantiate method decodes the stored bytes.
                long flags = Database.getFlags(key);
                byte[] raw = Database.getObjectBytes(key);
                // bit 1 marks a reference
                if ((flags & 1L) > 0L) {
                    de  = NmlDirectoryEntryReference.instantiate(key, raw);
                }
                else {
                    de = NmlDirectoryEntry.instantiate(key, raw);
                    if (de != null) {
                        NmlDirectoryEntry nde = (NmlDirectoryEntry) de;
                        // Child keys for a plain entry come from the database and replace whatever
                        // the freshly decoded entry held.
                        Vector childKeys = Database.getChildKeys(key);
                        DirectoryEntryKey[] kiddies = new DirectoryEntryKey[childKeys.size()];
                        childKeys.copyInto(kiddies);
                        nde.setChildKeys(kiddies);
                    }
                }
                if (de != null) {
                    // The entry is cached under its own key in state 0 and recorded in this
                    // transaction's key set.
                    write(de.getDirectoryEntryKey(), de, transactID, 0);
                }
            }
            catch (Exception e) {
                // Any database or decoding failure is logged and load returns null rather than
                // throwing.
                log.error(e.getClass().getName() + ": " + e.getMessage(), e);
            }
        }
        return de;
    }

    @Override
    public DirectoryEntryEnumeration getChildren(DirectoryEntryKey key)
        throws DirectoryEntryCreateException
    {
        // create a UserContext to pass to load
        UserContext userContext = OperationContext.getUserContext();
        if(userContext == null) userContext = UserContext.getSuperUserContext();
        return getChildren(key, userContext);
    }

    @Override
    public Vector getChildKeys(DirectoryEntryKey key)
        throws DirectoryEntryCreateException
    {
        try {
            // Child keys are read straight from Database rather than from any cached entry; a
            // failure is logged and gives null.
            return Database.getChildKeys(key);
        }
        catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
            return null;
        }

    }

    public DirectoryEntryEnumeration getChildren(DirectoryEntryKey key,
                                              UserContext user)
        throws DirectoryEntryCreateException
    {
        // A parent that cannot be loaded yields an empty enumeration rather than null.
        DirectoryEntry de = load(key, user);
        if (de == null) {
            return new DirectoryEntryEnumerationImpl(new Vector());
        }
        try {
            // Each child key is loaded through load, so children already cached come from the
            // store and others are read and cached.
            Vector childKeys = getChildKeys(key);
            Vector children = new Vector();
            for (int i = 0; i < childKeys.size(); i++) {
                DirectoryEntryKey childKey = (DirectoryEntryKey)childKeys.elementAt(i);
                DirectoryEntry child = load(childKey, user);
                children.addElement(child);
            }
            return new DirectoryEntryEnumerationImpl(children);
        }
        catch (Exception e) {
            // A failure after the parent loaded, including a null child key list, is logged and
            // gives null instead of an enumeration.
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void delete(DirectoryEntryKey key)
    {
        // The delete is only recorded in the cache; the row is removed by beforeCompletion when
        // the transaction commits.
        int transactID = joinTransaction();
        delete(key, transactID);
    }

    @Override
    public Vector getRelationships(DirectoryEntryKey key, String relationshipName)
        throws DirectoryEntryCreateException
    {
        Vector result = new Vector();
        try {
            // Returns an empty Vector when the database call throws, and the database's own result
            // otherwise.
            result = Database.getRelationship(key, relationshipName);
        }
        catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    @Override
    public Vector getRelationships(DirectoryEntryKey key)
    {
        Vector result = new Vector();
        try {
            result = Database.getRelationships(key);
        }
        catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    @Override
    public void createRelationship(DirectoryEntryKey source,
                                   DirectoryEntryKey target,
                                   String relationshipName,
                                   String reverseName)
    {
        // A transaction is joined so that one exists, but the relation is written to Database
        // immediately rather than deferred to beforeCompletion.
        joinTransaction();
        try {
            Database.createRelationship(source, target, relationshipName, reverseName);
        }
        catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void removeRelationship(DirectoryEntryKey source,
                                   DirectoryEntryKey target,
                                   String relationshipName,
                                   String reverseName)
    {
        try {
            // Unlike createRelationship, this does not join a transaction before the immediate
            // database call.
            Database.removeRelationship(source, target, relationshipName, reverseName);
        }
        catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public DirectoryEntry create(String typeName)
        throws DirectoryEntryCreateException
    {
        // create a UserContext to pass to create
        UserContext userContext = OperationContext.getUserContext();
        // No parent key is passed, so the new entry is created as a root.
        if(userContext == null) userContext = UserContext.getSuperUserContext();
        return create(typeName, null, userContext);
    }

    @Override
    public DirectoryEntry create(String typeName,
                                 DirectoryEntryKey parentKey)
        throws DirectoryEntryCreateException
    {
        // This overload always acts as the super user, whatever user context the operation
        // carries.
        return create(typeName, parentKey, UserContext.getSuperUserContext());
    }

    @Override
    public DirectoryEntry create(String typeName,
                                 DirectoryEntryKey parentKey,
                                 UserContext user)
        throws DirectoryEntryCreateException
    {
        // Default children are created and the entry is not marked temp.
        return create(typeName, parentKey, user, true,false);
    }

    public DirectoryEntry create(String typeName,
                                 DirectoryEntryKey parentKey,
                                 UserContext user,
                                 boolean createDefaultChildren,
                                 boolean isTemp)

        throws DirectoryEntryCreateException
    {

        // nmlDataFactory must already be set by initialize; otherwise the factory calls below
        // throw NullPointerException.
        int transactID = joinTransaction();
        DirectoryEntry result = null;
        if (isTemp) {
            result = nmlDataFactory.createTemp(typeName, parentKey, user);
        }
        else {
            result = nmlDataFactory.create(typeName, parentKey, user);
        }
        if (result != null) {
            if (parentKey != null) {
                // The parent is looked up only in the cache, not loaded, so a parent that has not
                // been cached gets no child key added.
                TransactedDirectoryEntry parent = (TransactedDirectoryEntry) read(parentKey, transactID);
                if (parent != null) {
                    parent.addChildKey(result.getDirectoryEntryKey());
                }
            }
            // The new entry is cached in state 1 with its temp flag; beforeCompletion later reads
            // this state to put the key in the creation bucket.
            write(result.getDirectoryEntryKey(), result, transactID, 1, isTemp);

            if (createDefaultChildren) {
                //Create default children
                NmlModel model = NmlModelFactory.getCurrent().getModel(typeName);
                Vector defaultChildren = model.getDefaultChildVector();
                for (int i = 0; i < defaultChildren.size(); i++) {
                    DefaultObject defo = (DefaultObject)defaultChildren.elementAt(i);
                    //Create each default object
                    DirectoryEntry defaultChild = create(defo.getClassName(),
                                                         result.getDirectoryEntryKey(),
                                                         user);
                    try {
                        NmlDirectoryEntry nde = (NmlDirectoryEntry) result;
                        nde.addChildKey(defaultChild.getDirectoryEntryKey());
                    }
                    catch (ClassCastException e) {
                    }

                }
            }
            // A VETO result from the create event becomes a DirectoryEntryCreateException for the
            // caller.
            ListenerResult lresult = NCS.getEventMonitor().sendEvent(new CreateEventImpl(result, OperationContext.getProgress()));
            if (lresult == EventListener.VETO) {
                throw new DirectoryEntryCreateException("could not create child");
            }
        }
        return result;
    }

    @Override
    public DirectoryEntry createReference(DirectoryEntryKey targetKey,
                                 DirectoryEntryKey parentKey,
                                 UserContext user)
    throws DirectoryEntryCreateException
    {
        int transactID = joinTransaction();
        DirectoryEntry result = null;
        // Both ends are loaded through the cache, so they must exist either in the store or in the
        // database.
        TransactedDirectoryEntry target = (TransactedDirectoryEntry) load(targetKey, user);
        TransactedDirectoryEntry parent = (TransactedDirectoryEntry) load(parentKey, user);
        if (parent != null && target != null) {
            // The reference gets its id from Database.getNextReferenceID, and the factory builds
            // it under the given parent.
            result = nmlDataFactory.createReference(targetKey, parentKey, Database.getNextReferenceID(), user);
            if (result != null) {
                parent.addChild(result);
                write(result.getDirectoryEntryKey(), result, transactID, 1);
                // Rewriting the target with operation 2 adds it to this transaction; write leaves
                // its state alone if it is already new or deleted.
                write(targetKey, target, transactID, 2);
            }
        }
        // A missing parent, a missing target or a null factory result all end in this exception.
        if (result == null) {
            throw new DirectoryEntryCreateException("could not create shortcut");
        }
        return result;
    }

    @Override
    public DirectoryEntry createTemp(String typeName)
        throws DirectoryEntryCreateException
    {
        UserContext context = OperationContext.getUserContext();
        // Unlike create, this uses the context's user without the super user fallback; the
        // four-argument method applies that fallback only when building a new Access.
        return createTemp(typeName, null, context, true);
    }

    @Override
    public DirectoryEntry createTemp(String typeName,
                                     DirectoryEntryKey parent,
                                     UserContext userContext)
        throws DirectoryEntryCreateException
    {
        return createTemp(typeName, parent, userContext, true);
    }

    public DirectoryEntry createTemp(String typeName,
                                     DirectoryEntryKey parent,
                                     UserContext userContext,
                                     boolean createDefaultChildren)
        throws DirectoryEntryCreateException
    {
        // The entry is created with the temp flag set, so beforeCompletion never writes it to the
        // database.
        DirectoryEntry result = create(typeName, parent, userContext, createDefaultChildren, true);
        try {
            // The parent entry is loaded from its key to read its access object.
            Access access = ((TransactedDirectoryEntry)load(parent, userContext)).getAccessObject();
            // A parent with an Access object gives the temp entry its own clone of it; otherwise a
            // new Access is built from the user id and the literal 1911.
            if (access != null) {
                ((TransactedDirectoryEntry)result).setAccessObject((Access)access.clone());
            }
            else {
                if (userContext == null) {
                    userContext = UserContext.getSuperUserContext();
                }
                access = new Access(userContext.getUserID(), 1911, null, null);
                ((TransactedDirectoryEntry)result).setAccessObject(access);
            }
        }
        catch (Exception e) {
            // nothing to do here
        }
        return result;

    }

    @Override
    public DirectoryEntry createTempFolder()
        throws DirectoryEntryCreateException
    {
        int transactID = joinTransaction();
        // The temp folder is cached in state 1 without the temp flag set on its cache element.
        DirectoryEntry tempFolder = nmlDataFactory.createTempFolder();
        write(tempFolder.getDirectoryEntryKey(), tempFolder, transactID, 1);
        return tempFolder;
    }

    @Override
    public DirectoryEntryEnumeration getRootEntries()
        throws DirectoryEntryCreateException
    {
        int transactID = joinTransaction();
        DirectoryEntryEnumeration en = null;
        // After the first call the stored list is reused, so root entries are fetched from the
        // factory once per instance.
        if (rootEntries != null) {
            en = new DirectoryEntryEnumerationImpl(rootEntries);
        }
        else {
            en = nmlDataFactory.getRootEntries();
            while (en.hasMoreElements()) {
                DirectoryEntry entry = en.nextElement();
                // Each factory root is cached in state 0, as if freshly loaded, under the current
                // transaction.
                write(entry.getDirectoryEntryKey(), entry, transactID, 0);
                if (rootEntries == null) {
                    rootEntries = new Vector();
                }
                rootEntries.addElement(entry);
            }
            if (rootEntries == null) {
                // If the factory has no roots, the configuration and admin folders are found or
                // created under the super user context.
                UserContext previousContext = OperationContext.getUserContext();
                OperationContext.setUserContext(UserContext.getSuperUserContext());
                try {
                    rootEntries = new Vector();
                    rootEntries.addElement(getConfigurationDataFolder());
                    rootEntries.addElement(getAdminFolder());
                }
                finally {
                    // The caller's user context is restored even when folder creation throws.
                    OperationContext.setUserContext(previousContext);
                }
            }
            en = new DirectoryEntryEnumerationImpl(rootEntries);
        }
        return en;
    }

    @Override
    public DirectoryEntry getConfigurationDataFolder()
        throws DirectoryEntryCreateException
    {
        DirectoryEntry configFolder  = null;
        // The first lookup asks the factory and remembers the key in the static field; later
        // lookups load by that key through the cache.
        if (configRootKey == null) {
            configFolder = nmlDataFactory.getConfigurationDataFolder();
            if (configFolder != null) {
                configRootKey = configFolder.getDirectoryEntryKey();
            }
        }
        else {
            configFolder = load(configRootKey);
        }
        // When no folder exists yet, one is created as a root under the super user and marked
        // neither deletable nor renamable; if it is an NmlDirectoryEntry it is also flagged as a
        // core object.
        if (configFolder == null) {
            configFolder = create("com.ixrolio.optivity.ncs.drivers.core.model.ConfigurationDataFolder",
                                           null, UserContext.getSuperUserContext());
            if (configFolder != null) {
                configFolder.setDeletableByUser(false);
                configFolder.setRenamableByUser(false);
                try {
                    ((NmlDirectoryEntry)configFolder).setCoreObject(true);
                }
                catch (ClassCastException e) {

                }
                configRootKey = configFolder.getDirectoryEntryKey();
            }
        }
        return configFolder;
    }

    @Override
    public DirectoryEntry getAdminFolder()
        throws DirectoryEntryCreateException
    {
        DirectoryEntry adminFolder = null;
        DirectoryEntry admin = null;
        // The key is found and remembered the same way as in getConfigurationDataFolder.
        if (adminRootKey == null)     {
            adminFolder = nmlDataFactory.getAdminFolder();
            if (adminFolder != null) {
                adminRootKey = adminFolder.getDirectoryEntryKey();
            }
        }
        else {
            adminFolder = load(adminRootKey);
        }
        if (adminFolder == null) {
            adminFolder = create("com.ixrolio.optivity.ncs.drivers.core.model.AdministrativeFolder",
                                 null, UserContext.getSuperUserContext());
            if (adminFolder != null) {
                adminFolder.setDeletableByUser(false);
                adminFolder.setRenamableByUser(false);
                adminRootKey = adminFolder.getDirectoryEntryKey();
                // The children searched here are the default children made by create; only the
                // first UserFolder among them receives the Administrators group and its
                // Administrator user.
                DirectoryEntryEnumeration children = adminFolder.getChildren();
                while (children.hasMoreElements()) {
                    DirectoryEntry child = children.nextElement();
                    if (!child.isa(UserFolder.type)) {
                        continue;
                    }
                    DirectoryEntry adminGroup = create(UserGroup.type.toString(), child.getDirectoryEntryKey(), UserContext.getSuperUserContext());
                    adminGroup.setName("Administrators");
                    admin = create( User.type.toString(), adminGroup.getDirectoryEntryKey(), UserContext.getSuperUserContext());
                    admin.setAttributeValue( User.USER_NAME__USER_NAME, "Administrator");
                    admin.setAttributeValue( User.REAL_NAME__REAL_NAME, "Administrator");
                    break;
                }
                // With an Administrator present, the whole admin tree is locked down and owned by
                // that user, and the configuration folder's owner is set to the same user.
                if (admin != null) {
                    setAdminPermissions(adminFolder, admin.getDirectoryEntryKey());
                    DirectoryEntry cfolder = getConfigurationDataFolder();
                    if (cfolder != null) {
                        ((NmlDirectoryEntry)cfolder).setOwnerID(new KeyedUserID(admin.getDirectoryEntryKey()));
                    }
                }
            }
        }
        return adminFolder;
    }

    private void setAdminPermissions(DirectoryEntry current, DirectoryEntryKey adminKey)
    {
        // Recurses depth-first, so every descendant is handled before the entry itself.
        DirectoryEntryEnumeration children = current.getChildren();
        while (children.hasMoreElements()) {
            setAdminPermissions(children.nextElement(), adminKey);
        }
        try {
            ((NmlDirectoryEntry) current).setCoreObject(true);
            current.setDeletableByUser(false);
            ((NmlDirectoryEntry) current).setAccess(1904);
            ((NmlDirectoryEntry) current).setOwnerID(new KeyedUserID(adminKey));
        }
        catch (ClassCastException e) {
            // don't think anything needs to be done here.
        }

    }

    /**
     * Return the maximum size of this cache.
     * @return int
     */
    public int maxSize()
    {
        // Returns the field only; the threshold already handed to the store by createStore is not
        // read here.
        return MAX_ELEMENTS;
    }

    /**
     * Set the maximum size of this cache.
     */
    public void maxSize(int size)
    {
        // Changes only the field used by write and tryToRemoveKeys; the store keeps the swap
        // threshold it was given in createStore.
        MAX_ELEMENTS = size;
    }

    /**
     * Return the minimum size this cache would like to reach
     * after shrinking.
     */
    public int minSize()
    {
        return SHRINK_TO_SIZE;
    }

    /**
     * Set the minimum size this cache would like to reach
     * after shrinking.
     */
    public void minSize(int size)
    {
        // Changes only the target used by tryToRemoveKeys; the store keeps the shrink limit it was
        // given in createStore.
        SHRINK_TO_SIZE = size;
    }

    /**
     * Shrink this cache, keeping the current maximum size.
     */
    public synchronized void shrink(int terminatedTransactID, boolean committed)
    {
        // Passes the current MAX_ELEMENTS, so the bound stays as it is.
        shrink(terminatedTransactID, MAX_ELEMENTS, committed);
    }


    /**
     * Return the maximum size of this cache.
     * @return int
     */
    public final int getMaxSize()
    {
        return MAX_ELEMENTS;
    }

    /**
     * Return the actual number of elements in the cache.
     */
    public synchronized int getActualSize()
    {
        return theStore.size();
    }

    /**
     * Ids of transactions that have read or written through this cache; removeTransaction takes an
     * id out again.
     */
    private Vector activeTransactions = new Vector();

    private SwappingHashtable createStore()
    {
        SwappingHashtable store = null;
        // Tries database/cache/ first and, while the store cannot be built there, the next
        // numbered directory: database/cache/-0, then database/cache/-1, and so on.
        String cacheDirNameBase = "database" + File.separator + "cache" + File.separator;
        String cacheDirName = cacheDirNameBase;
        int index = 0;
        while (store == null)
        {
            try
            {
                store = new SwappingHashtable(cacheDirName, true);
                // The limits are read at construction, so the store uses whatever MAX_ELEMENTS and
                // SHRINK_TO_SIZE hold at that moment.
                store.setSwapThreshold(MAX_ELEMENTS);
                store.setShrinkLimit(SHRINK_TO_SIZE);
            }
            catch (IOException e) {
                // the directory could not be used, so try the next numbered one
                cacheDirName = cacheDirNameBase + '-' + index++;
            }
        }
        return store;
    }

    /**
     * Tells whether the cache holds an element for the given key.
     */
    @Override
    public synchronized boolean containsKey(Object key)
    {
        // Any stored element counts, including deleted and temp ones; a swap read failure is
        // logged and reported as absent.
        CacheElement cacheElement = null;
        try {
            cacheElement = (CacheElement) theStore.get(key);
        }
        catch (IOException e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        if (cacheElement != null) {
           return true;
        }
        else {
            return false;
        }
    }


    public Object read(Object key, int transactID)
    {
        return internalRead(key, transactID, false);
    }

    /**
     * Returns the cached object for the key, or null if it is missing
     * or deleted and deleted objects are not wanted.
     */
    private synchronized Object internalRead(Object key, int transactID, boolean includeDeletedObjects)
    {
        CacheElement cacheElement = null;
        try {
            cacheElement = (CacheElement) theStore.get(key);
            if (cacheElement == null) {
                return null;
            }
            // Deleted elements are hidden from ordinary reads but returned when beforeCompletion
            // and filterDeleteRequests ask for them.
            if (cacheElement.isDeleted() && !includeDeletedObjects) {
                return null;
            }
            // Only a successful read marks the transaction active; a miss leaves the list
            // unchanged.
            addActiveTransaction(transactID);
            return cacheElement.getObject();
        }
        catch (IOException e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
            return null;
        }
    }

    private void addActiveTransaction(int transactID)
    {
        Integer trans =new Integer(transactID);
        // Uses equals on Integer, so each id is listed at most once.
        if (!activeTransactions.contains(trans)) {
            activeTransactions.addElement(trans);
        }
    }

    /**
     * tryToRemoveKeys picks eviction candidates from removeableKeys and skips any candidate that
     * is also a key in keyMap.
     */
    private Hashtable keyMap = new Hashtable();
    private HashSet removeableKeys = new HashSet();


    private void removeActiveTransaction(int transactID)
    {
        if (activeTransactions == null) {
            return;
        }
        // Removes by Integer value, so a transaction id that is not listed is ignored.
        activeTransactions.remove(new Integer(transactID));
    }

    /**
     * Stores an object in the cache under the given key and records it
     * in the given transaction.
     * @param key value
     * @param object to store
     */
    public synchronized void write(Object key, Serializable object, int transactID, int operType)
    {
        // Non-temp by default; the temp flag only matters when the element is first created.
        write(key, object, transactID, operType, false);
    }

    public synchronized void write(Object key, Serializable object, int transactID, int operType, boolean isTemp)
    {
        CacheElement cacheElement = null;
        try {
            cacheElement = (CacheElement) theStore.get(key);
        }
        catch (IOException e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        // A new element takes the temp flag; an existing one keeps its element and flag and only
        // has its object replaced.
        if (cacheElement == null) {
            cacheElement = new CacheElement(key, object, isTemp);
            try {
                // Eviction runs when the store is within one of the bound: with MAX_ELEMENTS 16384
                // it starts at a memory size of 16383.
                if (memorySize() >= MAX_ELEMENTS - 1) {
                    tryToRemoveKeys();
                }
                theStore.put(key, cacheElement);
            }
            catch (IOException e) {
                log.error(e.getClass().getName() + ": " + e.getMessage(), e);
            }
        }
        else {
            cacheElement.setObject(object);
        }
        // an update does not override a new or deleted state
        if (operType == 2) {
            if (!cacheElement.isNew() && !cacheElement.isDeleted()) {
                cacheElement.setState(operType);
            }
        }
        else {
            // Every other operation, including 0 from load, replaces the state outright.
            cacheElement.setState(operType);
        }
        // Both bookkeeping maps and the active list are updated even when the key was already
        // cached.
        addToTransaction(transactID, key);
        addActiveTransaction(transactID);
    }

    private void addToTransaction(int transactID, Object key)
    {
        // The maps are created lazily, so a cache that has never been written to keeps both fields
        // null.
        if (keysForTransactions == null) {
            keysForTransactions =  new Hashtable();
        }
        Integer trans = new Integer(transactID);
        HashSet transKeys = (HashSet) keysForTransactions.get(trans);
        if (transKeys == null) {
            transKeys = new HashSet();
            keysForTransactions.put(trans, transKeys);
        }
        transKeys.add(key);

        if (transactionsForKeys == null) {
            transactionsForKeys =  new Hashtable();
        }
        // Sets are used, so writing the same key twice in one transaction records it once in each
        // map.
        HashSet keyTrans = (HashSet) transactionsForKeys.get(key);
        if (keyTrans == null) {
            keyTrans = new HashSet();
            transactionsForKeys.put(key, keyTrans);
        }
        keyTrans.add(trans);
    }

    /**
     * This shrinks the in memory store of the cache after setting the maximum
     * size to maxElements and ending the given transaction.
     * @param maxElements int desired maximum size of cache.
     */
    public synchronized void shrink(int terminatedTransactID, int maxElements, boolean committed)
    {
        log.trace("Starting to shrink the cache");
        // The count is taken before and after so the log shows how many elements left memory: 9000
        // before and 8000 after logs 1000.
        int removalCount = memorySize();
        MAX_ELEMENTS = maxElements;
        removeTransaction(terminatedTransactID, committed);
        // The store shrinks only after the transaction's keys have been reset or evicted by
        // removeTransaction.
        theStore.shrink();
        removalCount -= memorySize();
        log.trace("Done shrinking the cache, " + removalCount
                  + " objects removed.");
    }


    /** Return the number of elements in this Cache. */
    @Override
    public synchronized int size()
    {
        return theStore.size();
    }

    /** Return the number of elements in this Cache that are in memory. */
    public synchronized int memorySize()
    {
        return theStore.memorySize();
    }

    private void tryToRemoveKeys() {
        try {
            Iterator iter = removeableKeys.iterator();
            Vector keys = new Vector();
            // Candidates are counted from SHRINK_TO_SIZE, or from MAX_ELEMENTS when that is lower:
            // with size 9000 and SHRINK_TO_SIZE 8092 up to 910 keys are taken, and with a bound of
            // 4096 below 8092 it would be 9000 - 4096 + 2 = 4906.
            int changeReqd = size() - SHRINK_TO_SIZE + 2;
            if (SHRINK_TO_SIZE > MAX_ELEMENTS) {
                changeReqd = size() - MAX_ELEMENTS + 2;
            }
            for (int i=0; iter.hasNext() && i < changeReqd; i++) {
                keys.addElement(iter.next());
            }
            for (int i=0; i<keys.size(); i++) {
                Object key = keys.elementAt(i);
                // Keys found in keyMap are kept, so fewer than the computed count may actually be
                // removed.
                if (!keyMap.containsKey(key)) {
                    theStore.remove(key);
                    removeableKeys.remove(key);
                }
            }
        }
        catch (IOException e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }

    }

    /**
     * Ends a transaction. With keepObjects, an element no other transaction touches goes back to
     * state 0, and a new element still shared with other transactions becomes updated. Without it,
     * every key of the transaction that no other transaction uses is evicted. The transaction's own
     * key set is then removed from the bookkeeping.
     */
    private void removeTransaction(int transactID, boolean keepObjects) {
        // Example: k1 written by transactions 5 and 7 as new; when 5 commits, 7 still uses k1, so
        // it becomes updated; when 7 commits, no transaction is left, so it returns to state 0 and
        // its entry in transactionsForKeys is dropped.
        removeActiveTransaction(transactID);
        if (keysForTransactions != null) {
            Integer trans = new Integer(transactID);
            HashSet keys = (HashSet) keysForTransactions.get(trans);
            if (keys != null) {
                Iterator iter = keys.iterator();
                while (iter.hasNext()) {
                    Object key = iter.next();
                    try {
                        HashSet transKeys = (HashSet) transactionsForKeys.get(key);
                        transKeys.remove(trans);
                        if (transKeys.size() == 0) {
                            transactionsForKeys.remove(key);
                        }
                        if (keepObjects) {
                            CacheElement ce = (CacheElement)theStore.get(key);
                            if (transKeys.size() == 0) {
                                if (ce.isNew() || ce.isUpdated()) {
                                    ce.setState(0);
                                }
                            }
                            else {
                                if (ce.isNew()) {
                                    ce.setState(2);
                                }
                            }
                        }
                        else if (transKeys.size() == 0) {
                            theStore.remove(key);
                        }
                    }
                    catch (IOException e) {
                        log.error(e.getClass().getName() + ": " + e.getMessage(), e);
                    }
                }
                keysForTransactions.remove(trans);
            }
        }
        else {
            // Without any bookkeeping there are no transaction keys to release, so eviction from
            // removeableKeys is attempted instead.
            tryToRemoveKeys();
        }
    }

    /**
     * Marks the cached object for the key as deleted in the given transaction
     * and removes it from its parent's children.
     */
       public synchronized CacheElement delete( Object key, int transactID)
       {
           if (key == null) {
               return null;
           }
           CacheElement result  = null;
           try {
               result = (CacheElement) theStore.get(key);
               // The element stays in the store with state 3 so that beforeCompletion can find and
               // delete its row.
               result.setState(3);
               //remove the child reference from the parent.
               try {
                   DirectoryEntry de = (DirectoryEntry) result.getObject();
                   // The child key is removed from the parent straight away, so the parent's
                   // children no longer list it; a parent that is not an NmlDirectoryEntry causes
                   // a ClassCastException that is ignored.
                   NmlDirectoryEntry parent = (NmlDirectoryEntry) de.getParent();
                   parent.removeChildKey(de.getDirectoryEntryKey());
               }
               catch (ClassCastException e) {
                   // this can happen
               }
               // Recorded in the transaction so that beforeCompletion sees the key; unlike write,
               // this does not add the id to the active list.
               addToTransaction(transactID, key);
           }
           catch (IOException e) {
               log.error(e.getClass().getName() + ": " + e.getMessage(), e);
           }
           return result;
       }

    /**
     * Return the contents of the cache as a string.
     */
    @Override
    public synchronized String toString()
    {
        StringBuffer r = new StringBuffer();
        r.append("Cache contents:\n");
        r.append(theStore.toString());

        return new String(r);
    }

    /* The methods below are from CacheStatistics */

    /** Return the number of read misses. */
    @Override
    public synchronized long readMisses(boolean sinceLastQuery)
    {
        // The statistics methods below all delegate to the store under the cache lock;
        // sinceLastQuery is passed through unchanged.
        return theStore.readMisses(sinceLastQuery);
    }

    /** Return the number of read hits in memory. */
    @Override
    public synchronized long memoryReads(boolean sinceLastQuery)
    {
        return theStore.memoryReads(sinceLastQuery);
    }

    /** Return the number of read hits on disk. */
    @Override
    public synchronized long diskReads(boolean sinceLastQuery)
    {
        return theStore.diskReads(sinceLastQuery);
    }

    /** Return the number of read attempts. */
    @Override
    public synchronized long readAttempts(boolean sinceLastQuery)
    {
        return theStore.readAttempts(sinceLastQuery);
    }

    /** Return the number of disk writes. */
    @Override
    public synchronized long diskWrites(boolean sinceLastQuery)
    {
        return theStore.diskWrites(sinceLastQuery);
    }

    /** Return the number of memory writes. */
    @Override
    public synchronized long memoryWrites(boolean sinceLastQuery)
    {
        return theStore.memoryWrites(sinceLastQuery);
    }

    /** Return the number of objects currently stored on disk. */
    @Override
    public synchronized long diskCount()
    {
        return theStore.diskCount();
    }

    private void removeOldSynchronizers()
    {
        // Beans that report inactive are removed and dropped from the table; any error while
        // checking also drops the entry, after logging.
        Enumeration keys = _synchronizers.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            try {
                TransactionSynchronizerLocal sync = (TransactionSynchronizerLocal) _synchronizers.get(key);
                if (!sync.isActive()) {
                    sync.remove();
                    _synchronizers.remove(key);
                }
            } catch(Throwable e) {
                _synchronizers.remove(key);
                log.error(e.getClass().getName() + ": " + e.getMessage(), e);
            }
        }
    }

    private int joinTransaction()
    {
        // A positive id already in OperationContext means the current operation has joined a
        // transaction, and it is returned unchanged.
        int transactionId = OperationContext.getTransactionId();
        if (transactionId <= 0) {
            synchronized (this) {
                removeOldSynchronizers();
                _transactionId++;
                // Restarts at 1 after the increment overflows past Integer.MAX_VALUE, so a new id
                // is never zero or negative.
                if (_transactionId < 0)
                    _transactionId = 1;
                transactionId = _transactionId;
                OperationContext.setTransactionId(_transactionId);

                // attempt to start a TransactionSynchronizer
                try {
                    InitialContext ctx = new InitialContext();
                    // Looks up the synchronizer bean by the JNDI name TransactionSynchronizerLocal
                    // and starts one for this id, with this cache as its callback target.
                    TransactionSynchronizerLocalHome home = (TransactionSynchronizerLocalHome)ctx.lookup("TransactionSynchronizerLocal");
                    Integer id = new Integer(_transactionId);
                    TransactionSynchronizerLocal dataSync = home.create(id, this);
                    dataSync.start();
                    _synchronizers.put(id, dataSync);
                    // Registers this cache as the operation's synchronizer only after the bean has
                    // started.
                    OperationContext.setSynchronizer(this);

                } catch(NamingException e) {
                    // Lookup or creation failures are logged only; the new id is still set and
                    // returned, but no synchronizer is registered for it.
                    log.error(e.getClass().getName() + ": " + e.getMessage(), e);
                } catch(CreateException e) {
                    log.error(e.getClass().getName() + ": " + e.getMessage(), e);
                }
            }
        }
        return transactionId;
    }


    @Override
    public ListenerResult handleEvent(CustomEvent event)
    {
        ListenerResult result = OK;
        // Ensures OperationContext holds a transaction id before it is read for the write below.
        joinTransaction();
        try {
            DataChangeEvent dchange = (DataChangeEvent) event;
            // a change of 2 records the target as updated
            if (dchange.getChange() == DataChangeEvent.UPDATE) {
                DirectoryEntry de = dchange.getTarget();
                // The changed entry is recorded in the current transaction under operation 2, so
                // its row is rewritten when the transaction commits.
                write(de.getDirectoryEntryKey(), de, OperationContext.getTransactionId(), 2);
            }
        }
        catch (Exception e) {
        }
        // Always returns OK, so this listener never vetoes a change; a failing cast or write is
        // silently ignored.
        return result;
    }
}
