/*
 * Represents a directory entry that points at another entry, its target, and keeps only its own
 * name, icon, parent key, access and flags. Almost every other operation loads the target through
 * DataService by key and forwards the call, so a reference reports the target's attributes,
 * children and relations. Instances come either from the public constructor, which copies the
 * parent's access object and reads the name and icon from the target, or from instantiate, which
 * fills a bare instance by parsing stored XML with a shared SAX reader. toXML writes an instance
 * back out through a visitor, and delete removes the reference from its parent, unlinks it from
 * the target and deletes its stored record.
 */
package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.AttributeID;
import com.ixrolio.optivity.ncs.AttributeRange;
import com.ixrolio.optivity.ncs.BooleanAttributeID;
import com.ixrolio.optivity.ncs.Comparison;
import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryAppLink;
import com.ixrolio.optivity.ncs.DirectoryEntryClass;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.DirectoryEntryException;
import com.ixrolio.optivity.ncs.DirectoryEntryFilter;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.ixrolio.optivity.ncs.DirectoryEntryPath;
import com.ixrolio.optivity.ncs.DirectoryEntryURL;
import com.ixrolio.optivity.ncs.DirectoryEntryXMLFilter;
import com.ixrolio.optivity.ncs.DriverInterruptedException;
import com.ixrolio.optivity.ncs.IndexedAttributeID;
import com.ixrolio.optivity.ncs.IndexedBooleanAttributeID;
import com.ixrolio.optivity.ncs.IndexedIntegralAttributeID;
import com.ixrolio.optivity.ncs.IndexedListAttributeID;
import com.ixrolio.optivity.ncs.IndexedRadioAttributeID;
import com.ixrolio.optivity.ncs.IndexedTextAttributeID;
import com.ixrolio.optivity.ncs.IntegralAttributeID;
import com.ixrolio.optivity.ncs.Justification;
import com.ixrolio.optivity.ncs.ListAttributeID;
import com.ixrolio.optivity.ncs.NCS;
import com.ixrolio.optivity.ncs.PaletteEntry;
import com.ixrolio.optivity.ncs.Progress;
import com.ixrolio.optivity.ncs.RadioAttributeID;
import com.ixrolio.optivity.ncs.RowID;
import com.ixrolio.optivity.ncs.SearchPredicate;
import com.ixrolio.optivity.ncs.TableID;
import com.ixrolio.optivity.ncs.TableRange;
import com.ixrolio.optivity.ncs.TextAttributeID;
import com.ixrolio.optivity.ncs.query.QueryConstraint;
import com.tallato.eem.config.events.CreateIndexedAttributeEventImpl;
import com.tallato.eem.config.events.DeleteReferenceEventImpl;
import com.tallato.eem.data.Access;
import com.tallato.eem.data.DataChangeEvent;
import com.tallato.eem.data.DataService;
import com.tallato.eem.data.TransactedDirectoryEntry;
import com.tallato.eem.service.logging.EEMLoggerI;
import com.tallato.eem.service.logging.LogService;
import com.tallato.eem.util.OperationContext;
import com.tallato.eem.util.UserContext;
import com.tallato.eem.util.UserID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Each instance holds only keys for its target and parent, not the entries themselves, so every
 * forwarded call sees whatever DataService loads at that moment rather than a cached copy.
 */
public class NmlDirectoryEntryReference implements TransactedDirectoryEntry{
    /**
     * This reference's own key. It is set by initialize or assigned by instantiate after parsing,
     * used by delete to remove the stored record, and used as the guard key in the delete path
     * table.
     */
    protected DirectoryEntryKey _key;
    /**
     * The reference's own display name, copied from the target in initialize and independent
     * afterwards; setName changes only this copy, while setNameAndReferenceNames goes to the
     * target.
     */
    private String _name;
    /**
     * Resolved by getTarget on every forwarded call; setTarget changes it without refreshing the
     * name or icon.
     */
    private DirectoryEntryKey _targetKey;
    /**
     * Resolved by getParent; changed by setParent, setParentKey and cloneToParent.
     */
    private DirectoryEntryKey _parentKey;
    /**
     * Written only by setOwner(String); getOwner reports the owner held by the access object, not
     * this field.
     */
    private UserID _owner;
    /**
     * Null until the constructor copies the parent's access or getAccessObject creates a default;
     * both setAccess methods do nothing while it is null.
     */
    private Access _access = null;
    /**
     * The reference's own icon; getIcon falls back to the target's icon when this is null or
     * empty.
     */
    private String _icon;
    /**
     * Holds the deletable (value 1) and renamable (value 2) flags; it stays null until initialize
     * or setFlags runs, and isDeletableByUser dereferences it.
     */
    private ModelFlags _flags = null;
    /**
     * Set to true by delete once the write-permission check has passed, before the deletion steps
     * run.
     */
    private boolean _deleted = false;
    /**
     * One logger shared by all instances and created by the first constructor call; instantiate
     * uses it only after constructing an instance, so it is set by then.
     */
    private static EEMLoggerI log = null;
	/**
	 * One SAX reader shared by every instantiate call; because the handler and resolver are set on
	 * the reader itself, instantiate locks it for the whole set-and-parse sequence.
	 */
	protected static XMLReader _reader = null;
	static { try { System.setProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser"); _reader = XMLReaderFactory.createXMLReader(); } catch(Exception e) { e.printStackTrace(); }  }


	/**
	 * Used by instantiate; it only sets up logging and leaves all fields for the decoder to fill.
	 */
	private NmlDirectoryEntryReference() {
		initializeLogging();
	}

    /**
     * Builds a new reference under parent. The parent's access object is taken over first, because
     * initialize sets its owner.
     */
    public NmlDirectoryEntryReference(DirectoryEntryKey target, DirectoryEntryKey parent, DirectoryEntryKey key, UserID owner) {
    	this();
    	try {
    	// The parent must load and be a TransactedDirectoryEntry; a load failure or a failed cast
    	// is caught here and leaves _access unchanged.
    	DirectoryEntry parentObj = DataService.getCurrent().load(parent);
    	this._access = ((TransactedDirectoryEntry)parentObj).getAccessObject();
    	} catch(Exception e) {}
       // The argument order differs from this constructor: initialize takes the owner before the
       // key.
       initialize(target, parent, owner,key);
    }




    /**
     * Asks DataService to create a new reference to the same target under the same parent for the
     * current user, so the copy gets its own key, then copies the name, icon and flags. setFlags
     * stores the same ModelFlags object, so the copy and this reference share it until one of them
     * is given new flags.
     */
    public Object clone() {
        NmlDirectoryEntryReference newOne = null;

        try {
        	UserContext userContext = OperationContext.getUserContext();
            newOne = (NmlDirectoryEntryReference) DataService.getCurrent().createReference(_targetKey,_parentKey,userContext);
        	newOne.setName(_name);
        	newOne.setIcon(_icon);
            newOne.setFlags(_flags);
            return newOne;
        } catch (Exception e) {
           // Any failure, including a failed cast of the created entry, becomes an unchecked
           // RuntimeException that carries only the message.
           throw new RuntimeException(e.getMessage());
        }
    }



    /**
     * Produces a copy placed under parent. Its access is rebuilt from the parent: the current user
     * as owner, the parent's access value and a copy of the parent's group keys. For example, a
     * parent with access value A and groups [g1] yields a copy owned by the calling user with
     * value A and its own vector [g1].
     */
    public NmlDirectoryEntryReference cloneToParent(DirectoryEntry parent) {
    	NmlDirectoryEntryReference result = (NmlDirectoryEntryReference) this.clone();
    	UserContext userContext = OperationContext.getUserContext();
    	Access parentAccess = ((TransactedDirectoryEntry)parent).getAccessObject();
    	// The group vector is cloned so that later edits to the parent's vector do not change the
    	// copy; when the parent has no groups, null is passed on.
    	Vector groupKeys = parentAccess.getGroupKeys();
    	if(groupKeys != null)
    		groupKeys = (Vector) parentAccess.getGroupKeys().clone();
    	// This needs a non-null user context, unlike delete, which falls back to the super-user
    	// context.
    	result.setAccessObject(new Access(userContext.getUserID(),parentAccess.getAccess(),groupKeys,null));
    	result.setParentKey(parent.getDirectoryEntryKey());
    	return result;
    }

	/**
	 * Creates the logger once, named after the runtime class of whichever instance is constructed
	 * first.
	 */
	private void initializeLogging() {
		if (log == null) {
			log = LogService.getCurrentService().getEEMLogger(getClass().getName());
		}
	}
    
    /**
     * The target must be loadable, because the name and icon are read from it; getTarget throws a
     * RuntimeException otherwise. _access must already be set, and the flags are always reset to a
     * fresh ModelFlags.
     */
    public void initialize(DirectoryEntryKey target,DirectoryEntryKey parent, UserID owner, DirectoryEntryKey key) {
    	_key = key;
    	_targetKey = target;
    	_parentKey = parent;
    	_name = getTarget().getName();
    	_icon = getTarget().getIcon();
    	_access.setOwner(owner);
    	_flags = new ModelFlags(11L);
    	}

    /**
     * Notifies listeners that this reference changed; setAccessObject and both setAccess methods
     * call it after they change access.
     */
    public void sendDataUpdateEvent() {
    	NCS.getEventMonitor().sendEvent(new DataChangeEvent(this, DataChangeEvent.UPDATE));
    	}

    public void setOwner(UserID owner){
	   _access.setOwner(owner);
    }

    /**
     * Reads the owner from the access object, so it changes with setOwner(UserID) but not with
     * setOwner(String).
     */
    public String getOwner() {
        return _access.getOwner().getUserName();
    }

    public int getAccess() {
    	return _access.getAccess();
    }

    /**
     * When no access object exists yet, a default one owned by the super user with no groups is
     * created and kept, so callers such as delete and cloneToParent always get an object back.
     */
    public Access getAccessObject() {
    	if(_access == null) {
    		_access = new Access(UserContext.getSuperUserContext().getUserID(),1792,(Vector)null,(UserID)null);
    	}
    	return _access;
    }

    /**
     * Replaces the access object as a whole and sends an update event.
     */
    public void setAccessObject(Access access) {
    	_access = access;
    	sendDataUpdateEvent();
    }

    /**
     * Loads the target again on each call with no caching. Any failure becomes a RuntimeException
     * whose message starts with "Target of reference could not be loaded", so every forwarding
     * method below throws unchecked when the target is gone. dereference is the variant that logs
     * and returns null instead.
     */
    private DirectoryEntry getTarget() {
       try{
    	   return DataService.getCurrent().load(_targetKey);
	   } catch (Exception e) {
    	   throw new  RuntimeException("Target of reference could not be loaded: " + e.getMessage());
	   }
    }


    /**
     * Logs and returns null when the parent cannot be loaded; delete casts this result without a
     * null check, so a failure there is caught by its inner handler.
     */
    public DirectoryEntry getParent() {
        DirectoryEntry result = null;
        try{
        	result = DataService.getCurrent().load(_parentKey);
        } catch (Exception e) {
        	log.error(e.getClass().getName() + ": " + e.getMessage(),e);
        }
        return result;
        }


    /**
     * The children listed are the target's; child keys are held by the target, not by the
     * reference.
     */
    public DirectoryEntryEnumeration getChildren() {
        return getTarget().getChildren();
    }


    public DirectoryEntry addChild(DirectoryEntryClass entryClass) {
        return getTarget().addChild(entryClass);
    }

    /**
     * Removes the child from the target only when the target is a TransactedDirectoryEntry; for
     * any other target type nothing happens.
     */
    public void removeChild(DirectoryEntry child) {
    	DirectoryEntry target = getTarget();
        if(target instanceof TransactedDirectoryEntry) {
    			((TransactedDirectoryEntry)target).removeChild(child);
        }
    }


    public void addChildKey(DirectoryEntryKey childKey) {
    }


    public void removeChildKey(DirectoryEntryKey childKey) {
    }


    /**
     * When the target is an NmlDirectoryEntry, its child keys are read directly. For any other
     * type the cast fails and the keys are fetched from DataService by the target key. A failure
     * to load the target lands in the general handler. Null is returned after any logged failure.
     */
    public Vector getChildKeys() {
        try {
        	NmlDirectoryEntry target = (NmlDirectoryEntry)getTarget();
            return target.getChildKeys();
        } catch(ClassCastException e) {
            try {
               return DataService.getCurrent().getChildKeys(_targetKey);
            } catch(Exception e1) {
                log.error(e1.getClass().getName() + ": " + e1.getMessage(),e1);
            }
        } catch (Exception e) {
           log.error(e.getClass().getName() + ": " + e.getMessage(),e);
        }
        return null;
    }


    /**
     * The owner context is not passed on; the child is added to the target exactly as
     * addChild(type) would add it.
     */
    public DirectoryEntry addChild(String type, UserContext ownerContext) {
        return getTarget().addChild(type);
    }

    
    public DirectoryEntry addChild(String typeName) {
        return getTarget().addChild(typeName);
        }

    /**
     * Copies the reference, not the target: the result is a new reference under newParent pointing
     * at the same target.
     */
    public DirectoryEntry copyTo(DirectoryEntry newParent) throws DriverInterruptedException {
		return cloneToParent(newParent);
		}

    /**
     * Copies the reference only when the originator of the copy is the target or one of its
     * ancestors, which means the target itself lies inside the subtree being copied; otherwise
     * null is returned. For example, copying folder F, where the target T sits inside F, yields a
     * copy, while copying an unrelated folder yields null.
     */
    public DirectoryEntry copyTo(DirectoryEntry newParent, DirectoryEntry originator) throws DriverInterruptedException {
    	DirectoryEntry result = null;
    	if(targetInCopy(originator)) {
    		result = cloneToParent(newParent);
    	}
		return result;
		}
	/**
	 * True only when the originator is the dereferenced target or one of the target's ancestors,
	 * reached by walking parent links upward from the target. The walk ends once the target is
	 * null, or once the previously visited entry counts as the same object as the current one.
	 */
	private boolean targetInCopy(DirectoryEntry root) {
		boolean result = false;
		// dereference returns null when the target cannot be loaded, so in that case the loop
		// never runs and the result is false.
		DirectoryEntry target = dereference();
		DirectoryEntry old = null;
		while(target != null && (old == null || !old.isSameObject(target))) {
			if(target.isSameObject(root)) {
				result = true;
				break;
			}
			old = target;
			// Worked case: target C has parent B, whose parent is A. With originator B, C does not
			// match, so the walk moves to B, which matches and gives true.
			target = target.getParent();
		}
		return result;
	}


    /**
     * The path is the target's, not the location of this reference.
     */
    public DirectoryEntryPath getFullPath() {
        return getTarget().getFullPath();
    }


    /**
     * Moves the target, not this reference; use setParent or setParentKey to relocate the
     * reference itself.
     */
    public void moveTo(DirectoryEntry newParent) {
        getTarget().moveTo(newParent);
    }

    /**
     * The user-deletable check applies only to interactive calls made outside an event handler.
     * Without a user context the super-user context is used. Deletion starts with an empty path
     * table and this reference as the originator.
     */
    public void delete() throws DriverInterruptedException {
    	boolean checkDeleteable = false;
    	if(OperationContext.isInteractive() && !OperationContext.isInEventHandler()) 
    		checkDeleteable = true;
    	UserContext userContext = OperationContext.getUserContext();
    	if(userContext == null)
    		userContext = UserContext.getSuperUserContext();
    	delete(null, new Hashtable(), checkDeleteable, this,null,userContext);
    	}

	/**
	 * The path table stops re-entry: if this key is already present, because some step of an
	 * ongoing deletion calls back into delete for the same reference, nothing happens. A reference
	 * not deletable by the user is skipped only when checkDeleteable is set.
	 */
	private void delete(Progress progress, Hashtable path, boolean checkDeleteable, DirectoryEntry originator, DirectoryEntry replacedBy,UserContext userContext) {
		if(checkDeleteable && !isDeletableByUser())
			return;
		if(path.get(getDirectoryEntryKey()) == null) {
			try {
				// The permission check sits outside the inner catch, so anything it throws
				// propagates to the caller after the finally block has removed the key again.
				getAccessObject().checkWritePermission(userContext.getUserID());
    	   		path.put(getDirectoryEntryKey(),getDirectoryEntryKey());
    	   		_deleted = true;
				try {
					// The event is sent before the reference is detached, so listeners still see
					// it under its parent. Then come removal from the parent, removal of the
					// target's "_ReferencedBy_" link and deletion of the stored record. A failure
					// at any step is logged and the remaining steps are skipped, while _deleted
					// stays true.
					NCS.getEventMonitor().sendEvent(new DeleteReferenceEventImpl(this,originator,OperationContext.getProgress()));
					DirectoryEntry parent = getParent();
					((TransactedDirectoryEntry)parent).removeChild(this);
			        DirectoryEntry target = getTarget();
			        target.unrelate(this,"_ReferencedBy_");
			        DataService.getCurrent().delete(_key);
					} catch(Exception e) {
					log.error(e.getClass().getName() + ": " + e.getMessage(),e);
				}
			} finally {
				// Removing the key in finally leaves the shared table as it was found, whether
				// deletion succeeded, failed or threw.
				path.remove(getDirectoryEntryKey());
				}
			}
	}


    public boolean isReference() {
        return true;
    }


    /**
     * Same load as getTarget, but failures are logged and turned into null; targetInCopy relies on
     * this.
     */
    public DirectoryEntry dereference() {
    	try {
    		return getTarget();
    		} catch(Exception e) {
    		log.error(e.getClass().getName() + ": " + e.getMessage(),e);
    		return null;
    		}
    }


    /**
     * Lists the references that point at the target.
     */
    public DirectoryEntryEnumeration getReferences() {
        return getTarget().getReferences();
    }


    /**
     * Creates a new reference to the target under newParent; the result points at the target, not
     * at this reference.
     */
    public DirectoryEntry addReferenceTo(DirectoryEntry newParent) {
        return getTarget().addReferenceTo(newParent);
    }


    /**
     * Searches run over the target's subtree; each overload below passes its arguments through
     * unchanged.
     */
    public DirectoryEntryEnumeration find(DirectoryEntryFilter filter) throws DriverInterruptedException {
        return getTarget().find(filter);
    }


    public DirectoryEntryEnumeration find(DirectoryEntryFilter filter, SearchPredicate predicate) throws DriverInterruptedException {
        return getTarget().find(filter,predicate);
    }

    
    public DirectoryEntryEnumeration find(DirectoryEntryClass theClass) throws DriverInterruptedException {
        return getTarget().find(theClass);
    }


    public DirectoryEntryEnumeration find(DirectoryEntryClass theClass, QueryConstraint constraint) throws DriverInterruptedException {
        return getTarget().find(theClass,constraint);
    }


    public DirectoryEntryEnumeration find(QueryConstraint constraint) throws DriverInterruptedException {
        return getTarget().find(constraint);
    }

    
    public DirectoryEntryEnumeration find(DirectoryEntryClass theClass, SearchPredicate predicate) throws DriverInterruptedException {
        return getTarget().find(theClass,predicate);
    }


    /**
     * Reports the invalid entries found under the target.
     */
    public DirectoryEntryEnumeration getInvalidEntries(boolean recursively) throws DriverInterruptedException {
        return getTarget().getInvalidEntries(recursively);
    }


    /**
     * Returns the reference's own name, which can differ from the target's after setName.
     */
    public String getName() {
        return _name;
    }


    public String getAutoName() {
        return getTarget().getAutoName();
    }


    /**
     * An empty or null local icon falls back to the target; for example, an icon of "" returns
     * whatever the target's getIcon returns.
     */
    public String getIcon() {
    	if((_icon != null) && (_icon.length() > 0))
    		return _icon;
	    return getTarget().getIcon();
    }

    
    /**
     * Changes only the local name; no update event is sent.
     */
    public void setName(String newName) {
    	_name = newName;
    }

 
    /**
     * Renames the target and, by that method's name, its references; the local _name of this
     * instance is not changed here.
     */
    public void setNameAndReferenceNames(String newName) {
        getTarget().setNameAndReferenceNames(newName);
    }

    
    public void setIcon(String icon) {
    	_icon = icon;
    }

    
    public boolean isa(DirectoryEntryClass entryClass) {
        return getTarget().isa(entryClass);
    }


    public boolean isa(String typeName) {
        return getTarget().isa(typeName);
    }


    public DirectoryEntryClass getDirectoryEntryClass() {
        return getTarget().getDirectoryEntryClass();
    }



    public void addToPalette(PaletteEntry paletteEntry) {
        getTarget().addToPalette(paletteEntry);
    }


    public void deleteFromPalette(PaletteEntry paletteEntry) {
        getTarget().deleteFromPalette(paletteEntry);
    }


    public void deleteAllFromPalette() {
        getTarget().deleteAllFromPalette();
    }


    public PaletteEntry isInPalette(DirectoryEntryClass entryClass) {
        return getTarget().isInPalette(entryClass);
    }


    public PaletteEntry[] getPalette() {
        return getTarget().getPalette();
    }

    
    /**
     * Tests flag value 1 in _flags; this needs _flags to be set, as it is after initialize or
     * setFlags.
     */
    public boolean isDeletableByUser() {
        return _flags.isSet(1L);
    }

 
    /**
     * Row-level deletability is the target's, unlike the entry-level flag above.
     */
    public boolean isDeletableByUser(TableID table, RowID row) {
        return getTarget().isDeletableByUser(table,row);
    }


    /**
     * Tests flag value 2 in _flags.
     */
    public boolean isRenamableByUser() {
        return _flags.isSet(2L);
    }


    /**
     * Sets or clears flag value 1 in place, so a ModelFlags object shared with a clone changes for
     * both.
     */
    public void setDeletableByUser(boolean flag) {
    	if(flag)
    		_flags.setFlag(1L);
    	else
    		_flags.unsetFlag(1L);
    }


    /**
     * Forwards to the target, leaving the local flags untouched.
     */
    public void setDeletableByUser(TableID table, RowID row, boolean flag, Justification justification) {
    	getTarget().setDeletableByUser(table,row,flag,justification);
    	}


    /**
     * Sets or clears flag value 2 in place, with the same sharing rule as setDeletableByUser.
     */
    public void setRenamableByUser(boolean flag) {
    	if(flag)
    		_flags.setFlag(2L);
    	else
    		_flags.unsetFlag(2L);
    }


    /**
     * URLs and application links below belong to the target; the reference stores none.
     */
    public void addURL(DirectoryEntryURL theURL) {
        getTarget().addURL(theURL);
    }


    public void deleteURL(DirectoryEntryURL theURL) {
        getTarget().deleteURL(theURL);
    }


    public DirectoryEntryURL[] getURLs() {
        return getTarget().getURLs();
    }

    
    public void addApplicationLink(DirectoryEntryAppLink theLink) {
        getTarget().addApplicationLink(theLink);
    }


    public void deleteApplicationLink(DirectoryEntryAppLink theLink) {
        getTarget().deleteApplicationLink(theLink);
    }


    public DirectoryEntryAppLink[] getApplicationLinks() {
        return getTarget().getApplicationLinks();
    }


    /**
     * All attribute reads and writes from here on go to the target loaded fresh for each call, so
     * values, previous values and defaults are the target's.
     */
    public void setAttributeValue(TextAttributeID id, String value) {
        getTarget().setAttributeValue(id,value);
    }


    public void setAttributeValue(BooleanAttributeID id, boolean value) {
        getTarget().setAttributeValue(id,value);
    }


    public void setAttributeValue(IntegralAttributeID id, long value) {
        getTarget().setAttributeValue(id,value);
    }


    public void setAttributeValue(ListAttributeID id, String value) {
        getTarget().setAttributeValue(id,value);
    }


    public void setAttributeValue(RadioAttributeID id, String value) {
        getTarget().setAttributeValue(id,value);
    }


    public void setAttributeValue(IndexedBooleanAttributeID id, RowID rowID, boolean value) {
        getTarget().setAttributeValue(id,rowID,value);
    }


    public void setAttributeValue(IndexedTextAttributeID id, RowID rowID, String value) {
        getTarget().setAttributeValue(id,rowID,value);
    }


    public void setAttributeValue(IndexedIntegralAttributeID id, RowID rowID, long value) {
        getTarget().setAttributeValue(id,rowID,value);
    }


    public void setAttributeValue(IndexedListAttributeID id, RowID rowID, String value) {
        getTarget().setAttributeValue(id,rowID,value);
    }


    public void setAttributeValue(IndexedRadioAttributeID id, RowID rowID, String value) {
        getTarget().setAttributeValue(id,rowID,value);
    }


    /**
     * The string form of a value is the target's.
     */
    public String getAttributeValueAsString(AttributeID id) {
        return getTarget().getAttributeValueAsString(id);
    }


    public String getAttributeValueAsString(IndexedAttributeID id, RowID rowID) {
        return getTarget().getAttributeValueAsString(id,rowID);
    }


    public String getAttributeValue(TextAttributeID id) {
        return getTarget().getAttributeValue(id);
    }


    public boolean getAttributeValue(BooleanAttributeID id) {
        return getTarget().getAttributeValue(id);
    }


    public long getAttributeValue(IntegralAttributeID id) {
        return getTarget().getAttributeValue(id);
    }


    public String getAttributeValue(ListAttributeID id) {
        return getTarget().getAttributeValue(id);
    }


    public String getAttributeValue(RadioAttributeID id) {
        return getTarget().getAttributeValue(id);
    }


    public String getAttributeValue(String id) {
        return getTarget().getAttributeValue(id);
    }


    public boolean getAttributeValue(IndexedBooleanAttributeID id, RowID rowID) {
        return getTarget().getAttributeValue(id,rowID);
    }


    public String getAttributeValue(IndexedTextAttributeID id, RowID rowID) {
        return getTarget().getAttributeValue(id,rowID);
    }


    public long getAttributeValue(IndexedIntegralAttributeID id, RowID rowID) {
        return getTarget().getAttributeValue(id,rowID);
    }


    public String getAttributeValue(IndexedListAttributeID id, RowID rowID) {
        return getTarget().getAttributeValue(id,rowID);
    }


    public String getAttributeValue(IndexedRadioAttributeID id, RowID rowID) {
        return getTarget().getAttributeValue(id,rowID);
    }


    /**
     * Previous values come from the target.
     */
    public String getPreviousAttributeValue(TextAttributeID id) {
        return getTarget().getPreviousAttributeValue(id);
    }


    public boolean getPreviousAttributeValue(BooleanAttributeID id) {
        return getTarget().getPreviousAttributeValue(id);
    }


    public long getPreviousAttributeValue(IntegralAttributeID id) {
        return getTarget().getPreviousAttributeValue(id);
    }


    public String getPreviousAttributeValue(ListAttributeID id) {
        return getTarget().getPreviousAttributeValue(id);
    }


    public String getPreviousAttributeValue(RadioAttributeID id) {
        return getTarget().getPreviousAttributeValue(id);
    }


    public boolean getPreviousAttributeValue(IndexedBooleanAttributeID id, RowID rowID) {
        return getTarget().getPreviousAttributeValue(id,rowID);
    }


    public String getPreviousAttributeValue(IndexedTextAttributeID id, RowID rowID) {
        return getTarget().getPreviousAttributeValue(id,rowID);
    }


    public long getPreviousAttributeValue(IndexedIntegralAttributeID id, RowID rowID) {
        return getTarget().getPreviousAttributeValue(id,rowID);
    }


    public String getPreviousAttributeValue(IndexedListAttributeID id, RowID rowID) {
        return getTarget().getPreviousAttributeValue(id,rowID);
    }


    public String getPreviousAttributeValue(IndexedRadioAttributeID id, RowID rowID) {
        return getTarget().getPreviousAttributeValue(id,rowID);
    }


    /**
     * Defaults are set on the target, so they apply to every reference of it.
     */
    public void setDefaultAttributeValue(TextAttributeID id, String value) {
        getTarget().setDefaultAttributeValue(id,value);
    }


    public void setDefaultAttributeValue(BooleanAttributeID id, boolean value) {
        getTarget().setDefaultAttributeValue(id,value);
    }


    public void setDefaultAttributeValue(IntegralAttributeID id, long value) {
        getTarget().setDefaultAttributeValue(id,value);
    }


    public void setDefaultAttributeValue(ListAttributeID id, String value) {
        getTarget().setDefaultAttributeValue(id,value);
    }


    public void setDefaultAttributeValue(RadioAttributeID id, String value) {
        getTarget().setDefaultAttributeValue(id,value);
    }


    public void setDefaultAttributeValue(IndexedBooleanAttributeID id, RowID rowID, boolean value) {
        getTarget().setDefaultAttributeValue(id,rowID,value);
    }


    public void setDefaultAttributeValue(IndexedTextAttributeID id, RowID rowID, String value) {
        getTarget().setDefaultAttributeValue(id,rowID,value);
    }


    public void setDefaultAttributeValue(IndexedIntegralAttributeID id, RowID rowID, long value) {
        getTarget().setDefaultAttributeValue(id,rowID,value);
    }


    public void setDefaultAttributeValue(IndexedListAttributeID id, RowID rowID, String value) {
        getTarget().setDefaultAttributeValue(id,rowID,value);
    }


    public void setDefaultAttributeValue(IndexedRadioAttributeID id, RowID rowID, String value) {
        getTarget().setDefaultAttributeValue(id,rowID,value);
    }


    public boolean getDefaultAttributeValue(BooleanAttributeID id) {
        return getTarget().getDefaultAttributeValue(id);
    }


    public String getDefaultAttributeValue(TextAttributeID id) {
        return getTarget().getDefaultAttributeValue(id);
    }


    public long getDefaultAttributeValue(IntegralAttributeID id) {
        return getTarget().getDefaultAttributeValue(id);
    }


    public String getDefaultAttributeValue(ListAttributeID id) {
        return getTarget().getDefaultAttributeValue(id);
    }


    public String getDefaultAttributeValue(RadioAttributeID id) {
        return getTarget().getDefaultAttributeValue(id);
    }


    public boolean getDefaultAttributeValue(IndexedBooleanAttributeID id, RowID rowID) {
        return getTarget().getDefaultAttributeValue(id,rowID);
    }


    public String getDefaultAttributeValue(IndexedTextAttributeID id, RowID rowID) {
        return getTarget().getDefaultAttributeValue(id,rowID);
    }


    public long getDefaultAttributeValue(IndexedIntegralAttributeID id, RowID rowID) {
        return getTarget().getDefaultAttributeValue(id,rowID);
    }


    public String getDefaultAttributeValue(IndexedListAttributeID id, RowID rowID) {
        return getTarget().getDefaultAttributeValue(id,rowID);
    }


    public String getDefaultAttributeValue(IndexedRadioAttributeID id, RowID rowID) {
        return getTarget().getDefaultAttributeValue(id,rowID);
    }


    /**
     * Row counts, row IDs and field names are the target's.
     */
    public String getFieldName(AttributeID id) {
        return getTarget().getFieldName(id);
    }


    public long getUserMinimumAttributeRows(TableID id) {
        return getTarget().getUserMinimumAttributeRows(id);
    }


    public long getUserMaximumAttributeRows(TableID id) {
        return getTarget().getUserMaximumAttributeRows(id);
    }


    public RowID[] getRowIDs(TableID id) {
        return getTarget().getRowIDs(id);
    }


    /**
     * When the target returns a new row, a create-indexed-attribute event is sent with this
     * reference as the source; a null row sends nothing.
     */
    public RowID insertAttributeRow(TableID tableID, RowID rowID) {
    	RowID row = getTarget().insertAttributeRow(tableID,rowID);
    	if(row != null) {
    		NCS.getEventMonitor().sendEvent(new CreateIndexedAttributeEventImpl(this,tableID,row,null));
    	}
        return row;
    }


    /**
     * Unlike the overload above, this one sends no event for the inserted row.
     */
    public RowID insertAttributeRow(TableID tableID) {
        return getTarget().insertAttributeRow(tableID);
    }


    /**
     * Deletes the row on the target without an event from this class.
     */
    public void deleteAttributeRow(TableID tableID, RowID rowID) {
        getTarget().deleteAttributeRow(tableID,rowID);
    }


    public AttributeID[] getAttributeIDs() {
        return getTarget().getAttributeIDs();
    }


    /**
     * This overloads rather than overrides Object.equals, since it takes a DirectoryEntry; it
     * compares the target with entry.
     */
    public boolean equals(DirectoryEntry entry) {
        return getTarget().equals(entry);
    }


    /**
     * Asks the target, so a reference counts as the same object as whatever the target's
     * isSameObject accepts; targetInCopy uses this comparison.
     */
    public boolean isSameObject(DirectoryEntry entry) {
        return getTarget().isSameObject(entry);
    }


    /**
     * Table order, secrecy, visibility, enablement, validity and required state all come from the
     * target.
     */
    public boolean isTableOrdered(TableID id) {
        return getTarget().isTableOrdered(id);
    }


    public boolean isAttributeSecret(AttributeID id) {
        return getTarget().isAttributeSecret(id);
    }


    public boolean isAttributeVisible(AttributeID id) {
        return getTarget().isAttributeVisible(id);
    }


    public boolean isAttributeEnabled(AttributeID id) {
        return getTarget().isAttributeEnabled(id);
    }


    public boolean isAttributeValid(AttributeID id) {
        return getTarget().isAttributeValid(id);
    }


    public boolean isAttributeRequired(AttributeID id) {
        return getTarget().isAttributeRequired(id);
    }


    public boolean isAttributeSecret(IndexedAttributeID id, RowID rowID) {
        return getTarget().isAttributeSecret(id,rowID);
    }


    public boolean isAttributeVisible(IndexedAttributeID id, RowID rowID) {
        return getTarget().isAttributeVisible(id,rowID);
    }


    public boolean isAttributeEnabled(IndexedAttributeID id, RowID rowID) {
        return getTarget().isAttributeEnabled(id,rowID);
    }


    public boolean isAttributeValid(IndexedAttributeID id, RowID rowID) {
        return getTarget().isAttributeValid(id,rowID);
    }


    public boolean isAttributeRequired(IndexedAttributeID id, RowID rowID) {
        return getTarget().isAttributeRequired(id,rowID);
    }


    /**
     * State changes are applied to the target with the given justification.
     */
    public void setAttributeVisible(AttributeID id, boolean newState, Justification justification) {
        getTarget().setAttributeVisible(id, newState,justification);
    }


    public void setAttributeEnabled(AttributeID id, boolean newState, Justification justification) {
        getTarget().setAttributeEnabled(id, newState,justification);
    }


    public void setAttributeValid(AttributeID id, boolean newState, Justification justification) {
        getTarget().setAttributeValid(id, newState,justification);
    }


    public void setAttributeRequired(AttributeID id, boolean newState, Justification justification) {
        getTarget().setAttributeRequired(id, newState,justification);
    }


    public void setAttributeVisible(IndexedAttributeID id, TableID tableID, boolean newState, Justification justification) {
        getTarget().setAttributeVisible(id,tableID, newState,justification);
    }


    public void setAttributeEnabled(IndexedAttributeID id, RowID rowID, boolean newState, Justification justification) {
        getTarget().setAttributeEnabled(id, rowID, newState,justification);
    }


    public void setAttributeRowEnabled(TableID table, RowID rowID, boolean newState, Justification justification) {
        getTarget().setAttributeRowEnabled(table, rowID, newState,justification);
    }


    public void setAttributeValid(IndexedAttributeID id, RowID rowID, boolean newState, Justification justification) {
        getTarget().setAttributeValid(id, rowID, newState,justification);
    }


    public void setAttributeRequired(IndexedAttributeID id, RowID rowID, boolean newState, Justification justification) {
        getTarget().setAttributeRequired(id, rowID, newState,justification);
    }


    /**
     * Ranges and radixes are stored on the target.
     */
    public void setAttributeRange(IntegralAttributeID id, AttributeRange range) {
        getTarget().setAttributeRange(id, range);
    }


    public void setAttributeRange(IntegralAttributeID id, AttributeRange range, long setValue) {
        getTarget().setAttributeRange(id, range, setValue);
    }


    public void setAttributeRange(IndexedIntegralAttributeID id, RowID rowID, AttributeRange range) {
        getTarget().setAttributeRange(id, rowID, range);
    }


    public void setAttributeRange(IndexedIntegralAttributeID id, RowID rowID, AttributeRange range, long setValue) {
        getTarget().setAttributeRange(id, rowID, range, setValue);
    }


    public void setTableRange(TableID id, TableRange range) {
        getTarget().setTableRange(id, range);
    }


    public TableRange getTableRange(TableID id) {
        return getTarget().getTableRange(id);
    }


    public AttributeRange getAttributeRange(IntegralAttributeID id) {
        return getTarget().getAttributeRange(id);

    }


    public AttributeRange getAttributeRange(IndexedIntegralAttributeID id, RowID rowID) {
        return getTarget().getAttributeRange(id,rowID);
    }


    public void setAttributeRadix(IntegralAttributeID id, long radix) {
        getTarget().setAttributeRadix(id,radix);
    }


    public long getAttributeRadix(IntegralAttributeID id) {
        return getTarget().getAttributeRadix(id);
    }


    public void setAttributeRadix(IndexedIntegralAttributeID id, RowID rowID, long radix) {
        getTarget().setAttributeRadix(id, rowID, radix);
    }


    public long getAttributeRadix(IndexedIntegralAttributeID id, RowID rowID) {
        return getTarget().getAttributeRadix(id, rowID);
    }


    /**
     * Choice lists belong to the target; the overloads differ only in attribute type and row.
     */
    public void addAttributeChoice(ListAttributeID id, String choice) {
        getTarget().addAttributeChoice(id, choice);
    }


    public void addAttributeChoice(RadioAttributeID id, String choice) {
        getTarget().addAttributeChoice(id, choice);
    }


    public void removeAttributeChoice(ListAttributeID id, String choice) {
        getTarget().removeAttributeChoice(id, choice);
    }


    public void removeAttributeChoice(RadioAttributeID id, String choice) {
        getTarget().removeAttributeChoice(id, choice);
    }


    public void setAttributeChoices(ListAttributeID id, String[] choices) {
        getTarget().setAttributeChoices(id, choices);
    }


    public void setAttributeChoices(RadioAttributeID id, String[] choices) {
        getTarget().setAttributeChoices(id, choices);
    }


    public void setAttributeChoices(ListAttributeID id, String[] choices, String setValue) {
        getTarget().setAttributeChoices(id, choices, setValue);
    }


    public void setAttributeChoices(RadioAttributeID id, String[] choices, String setValue) {
        getTarget().setAttributeChoices(id, choices, setValue);
    }


    public String[] getAttributeChoices(ListAttributeID id) {
        return getTarget().getAttributeChoices(id);
    }


    public String[] getAttributeChoices(RadioAttributeID id) {
        return getTarget().getAttributeChoices(id);
    }

    
    public void addAttributeChoice(IndexedListAttributeID id, RowID rowID, String choice) {
        getTarget().addAttributeChoice(id, rowID, choice);
    }


    public void addAttributeChoice(IndexedRadioAttributeID id, RowID rowID, String choice) {
        getTarget().addAttributeChoice(id, rowID, choice);
    }


    public void removeAttributeChoice(IndexedListAttributeID id, RowID rowID, String choice) {
        getTarget().removeAttributeChoice(id, rowID, choice);
    }


    public void removeAttributeChoice(IndexedRadioAttributeID id, RowID rowID, String choice) {
        getTarget().removeAttributeChoice(id, rowID, choice);
    }


    public void setAttributeChoices(IndexedListAttributeID id, RowID rowID, String[] choices) {
        getTarget().setAttributeChoices(id, rowID, choices);
    }


    public void setAttributeChoices(IndexedRadioAttributeID id, RowID rowID, String[] choices) {
        getTarget().setAttributeChoices(id, rowID, choices);
    }


    public void setAttributeChoices(IndexedListAttributeID id, RowID rowID, String[] choices, String setValue) {
        getTarget().setAttributeChoices(id, rowID, choices, setValue);
    }


    public void setAttributeChoices(IndexedRadioAttributeID id, RowID rowID, String[] choices, String setValue) {
        getTarget().setAttributeChoices(id, rowID, choices, setValue);
    }


    public String[] getAttributeChoices(IndexedListAttributeID id, RowID rowID) {
        return getTarget().getAttributeChoices(id, rowID);
    }


    public String[] getAttributeChoices(IndexedRadioAttributeID id, RowID rowID) {
        return getTarget().getAttributeChoices(id, rowID);
    }


    /**
     * The signature and its attribute IDs are the target's.
     */
    public String getSignature() {
        return getTarget().getSignature();
    }


    public AttributeID[] getSignatureIDs() {
        return getTarget().getSignatureIDs();
    }


    /**
     * Returns null instead of forwarding, so callers must handle a null comparison;
     * compareToBaseline further down does ask the target.
     */
    public Comparison compareTo(DirectoryEntry targetTree) throws DriverInterruptedException {
    	return null;
    }


    public Comparison compareTo(DirectoryEntry targetTree, Progress progress) throws DriverInterruptedException {
    	return null;
    }


    public Comparison computeTransformation(DirectoryEntry targetTree) throws DriverInterruptedException {
    	return null;
    }


    public Comparison computeTransformation(DirectoryEntry targetTree, Progress progress) throws DriverInterruptedException {
    	return null;
    }


    /**
     * Relations are recorded on the target; delete itself calls target.unrelate with this
     * reference directly.
     */
    public void relate(DirectoryEntry target, String name, String inverseName) {
        getTarget().relate(target, name, inverseName);
    }


    public void unrelate(String name) {
        getTarget().unrelate(name);
    }


    public void unrelate(DirectoryEntry target, String name) {
        getTarget().unrelate(target,name);
    }


    public DirectoryEntryEnumeration getRelated(String name) {
        return getTarget().getRelated(name);
    }


    /**
     * Counts the target's children.
     */
    public int getChildCount() {
       return getTarget().getChildCount();
    }


    /**
     * Baselines are taken, compared and reverted on the target.
     */
    public void setBaseline() throws DriverInterruptedException {
        getTarget().setBaseline();
    }


    public DirectoryEntry getBaseline() throws DriverInterruptedException {
        return getTarget().getBaseline();
    }


    public Comparison compareToBaseline() throws DriverInterruptedException {
        return getTarget().compareToBaseline();
    }


    public Comparison compareToBaseline(Progress progress) throws DriverInterruptedException {
        return getTarget().compareToBaseline(progress);
    }


    public void revertToBaseline() throws DriverInterruptedException {
        getTarget().revertToBaseline();
    }


    /**
     * Acceptance of a child type is decided by the target.
     */
    public boolean accepts(DirectoryEntryClass aClass, boolean asShortcut) {
        return getTarget().accepts(aClass,asShortcut);
    }


    public boolean accepts(String typeName, boolean asShortcut) {
        return getTarget().accepts(typeName,asShortcut);
    }


    /**
     * Locking acts on the target.
     */
    public void lock(boolean recursive) throws DriverInterruptedException {
        getTarget().lock(recursive);
    }


    public void unlock(boolean recursive) throws DriverInterruptedException {
        getTarget().unlock(recursive);
    }


    /**
     * Help text comes from the target.
     */
    public String getFieldHelp(AttributeID id) {
        return getTarget().getFieldHelp(id);
    }

    /**
     * Changes one sector and operation in the access object and sends an update event; without an
     * access object the call is ignored.
     */
    public void setAccess(String sector, String operation, String permission) {
    	if(_access != null) {
    		_access.setAccess(sector,operation,permission);
    		sendDataUpdateEvent();
    	}
    }

    /**
     * Worked case: an access value of 0x300 is stored as 0x700 after the OR; without an access
     * object nothing is stored and no event is sent.
     */
    public void setAccess(int access) {
    	// the owner bit is always kept
    	access = access | 0x400;
    	if(_access != null) {
    		_access.setAccess(access);
    		sendDataUpdateEvent();
    	}
    }


    /**
     * Set by initialize in the public constructor, or assigned by instantiate after parsing.
     */
    public DirectoryEntryKey getDirectoryEntryKey() {
        return _key;
    }



    /**
     * The filtered form is the target's XML, whereas the unfiltered toXML encodes this reference
     * itself.
     */
    public String toXML(DirectoryEntryXMLFilter filter) throws DirectoryEntryException {
      return getTarget().toXML(filter);
    }
    
    
    /**
     * Encodes this reference by visiting it with an InstanceEncoder. Errors during the visit are
     * logged, and whatever the encoder holds is still returned; "" comes back only if the encoder
     * could not be created.
     */
    public String toXML() throws DirectoryEntryException {
        InstanceEncoder encoder = null;
		String result = "";
    	try{
    		encoder = new InstanceEncoder();
    		visit(encoder,null);
    		} catch(Exception e) {
				log.error(e.getClass().getName() + ": " + e.getMessage(),e);
    		}
    	if(encoder != null) {
			result = encoder.getInstance();
    		}
    	return result;
	}

	/**
	 * Empty or null data yields null rather than an instance. The shared static reader gets a new
	 * content handler and entity resolver on every call, under a lock on the reader so concurrent
	 * calls do not interfere. The key is assigned after parsing because the decoder has no way to set it.
	 */
	public static NmlDirectoryEntryReference instantiate(DirectoryEntryKey key, byte[] rawData) throws IOException, SAXException {
		if(rawData == null || rawData.length < 1) return null;
			try {
				NmlDirectoryEntryReference instance = new NmlDirectoryEntryReference();
				// The bytes are decoded with the platform default charset, since no charset is
				// given.
				InputSource source = new InputSource(new InputStreamReader(new ByteArrayInputStream(rawData)));
				// The decoder writes parsed values into this instance's fields.
				InstanceDecoder decoder = new InstanceDecoder(instance);
				synchronized (_reader) {
					_reader.setContentHandler(decoder);
					_reader.setEntityResolver(decoder);
					_reader.parse(source);
				}
				instance._key = key;
				return instance;
			} catch(IOException e) {
				throw e;
			} catch(SAXException e1) {
				log.error(e1.getClass().getName() + ": " + e1.getMessage() + " while instantiating object " + key,e1);
				throw e1;
			}
	}
public void markContextForRollback() { }

public DirectoryEntry addChild(DirectoryEntry child) { return null; }

/**
 * Records only the new parent's key; the old and new parents are not told.
 */
public void setParent(DirectoryEntry parent) { _parentKey = parent.getDirectoryEntryKey(); }

/**
 * Double dispatch: the visitor's reference-specific method runs with this instance, which is how
 * toXML's encoder reaches the fields.
 */
public boolean visit(DataElementVisitor visitor,Object arg) throws Exception { return visitor.visitNmlDirectoryEntryReference(this,arg); }

	/**
	 * Returns the live flags object, so changes to it affect this reference directly.
	 */
	public ModelFlags getFlags() {
		return _flags;
	}
	
	public DirectoryEntryKey getParentKey() {
		return _parentKey;
	}
	
	/**
	 * Changes the stored parent key with no event; cloneToParent uses it after copying.
	 */
	public void setParentKey(DirectoryEntryKey parentKey) {
		_parentKey = parentKey;
	}

    public DirectoryEntryKey getTargetKey() {
        return _targetKey;
    }
    
    /**
     * Sets only the _owner field; the owner in the access object, reported by getOwner, is
     * unchanged.
     */
    public void setOwner(String owner) {
    	_owner = new UserID(owner);
    }
    	
	/**
	 * Stores the given object itself, so the caller and this reference share it.
	 */
	public void setFlags(ModelFlags flags) {
		_flags = flags;
	}

	/**
	 * Changes only the key; the name and icon copied from the old target stay as they are.
	 */
	public void setTarget(DirectoryEntryKey key) {
		_targetKey = key;
	}


	
}
