/*
 * Holds one directory entry of a model-driven object tree: its name, icon, flags, access object,
 * child keys, relations, palette of accepted child types and a table of attribute fields built
 * from its NmlModel. An entry is filled either by initializeObject, which assigns a key and clones
 * the model's fields, or by instantiate, which parses stored XML and then attaches key and model.
 * Attribute values are read and written through _fields under keys of the form
 * property__field.row, with row "0" for plain attributes; the setAttributeValue methods check
 * write permission and raise change events that listeners may veto. Copy, move, delete, find and
 * invalid-entry checks recurse over children loaded through DataService, and find, delete and the
 * invalid-entry walk carry a path table that stops a walk from re-entering an ancestor. Most
 * mutators end in sendDataUpdateEvent, which posts an update event for this entry to the event
 * monitor.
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
import com.ixrolio.optivity.ncs.DirectoryEntryEnumerationImpl;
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
import com.ixrolio.optivity.ncs.events.EventListener;
import com.ixrolio.optivity.ncs.events.ListenerResult;
import com.ixrolio.optivity.ncs.query.QueryConstraint;
import com.tallato.eem.config.events.ChangeAttributeEventImpl;
import com.tallato.eem.config.events.ChangeAttributeFlagsEventImpl;
import com.tallato.eem.config.events.ChangePermissionsEventImpl;
import com.tallato.eem.config.events.CopyEventImpl;
import com.tallato.eem.config.events.CreateIndexedAttributeEventImpl;
import com.tallato.eem.config.events.CreateReferenceEventImpl;
import com.tallato.eem.config.events.DeleteEventImpl;
import com.tallato.eem.config.events.DeleteIndexedAttributeEventImpl;
import com.tallato.eem.config.events.MoveEventImpl;
import com.tallato.eem.config.events.RenameEventImpl;
import com.tallato.eem.data.Access;
import com.tallato.eem.data.AccessViolationException;
import com.tallato.eem.data.DataChangeEvent;
import com.tallato.eem.data.DataService;
import com.tallato.eem.data.DirectoryEntryCreateException;
import com.tallato.eem.data.Relation;
import com.tallato.eem.data.TransactedDirectoryEntry;
import com.tallato.eem.data.storage.Database;
import com.tallato.eem.data.temp.TempKeyFactory;
import com.tallato.eem.service.logging.EEMLoggerI;
import com.tallato.eem.service.logging.LogService;
import com.tallato.eem.util.OperationContext;
import com.tallato.eem.util.UserContext;
import com.tallato.eem.util.UserID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The NmlDirectoryEntry implements the DirectoryEntry interface.  It provides default
 * implemenations for most methods.
 * @see			    DirectoryEntry
 */

public class NmlDirectoryEntry implements TransactedDirectoryEntry, Cloneable {

    /**
     * Key of this entry, set by initializeObject through getNextID or by instantiate from the
     * caller. It is the identity used by isSameObject, by the path tables of the recursive walks
     * and by every DataService lookup.
     */
    protected DirectoryEntryKey	_key;
    /**
     * Only the parent's key is kept; getParent loads the parent through DataService on each call,
     * so no parent object is cached here.
     */
    protected DirectoryEntryKey _parentKey;
    /**
     * Becomes true only as the last step of initializeObject or instantiate, after fields and
     * model are in place; reset clears it again.
     */
    protected boolean           _initialized = false;
    private String		_name;
    private String		_autoName;
    private String		_icon;
    protected String		_typeName;
    /**
     * Entry-level flag bits. The methods below test bit 1 for user deletion, bit 2 for user
     * renaming and bit 32768 for the core-object mark.
     */
    private ModelFlags		_flags;
    /**
     * Attribute fields keyed by property id, "__", field id, "." and row. Plain properties use row
     * "0": property p with field f gives "p__f.0", while row r of table t with column c gives
     * "t__c." followed by r's text. Every accessor below rebuilds this key from the attribute id's
     * text.
     */
    private Hashtable		_fields;
    /**
     * Layout info keyed by property id: a TableInfo for table properties, holding their rows and
     * row limits, and a RowInfo for all others. The table methods cast entries found here to
     * TableInfo.
     */
    private Hashtable		_propertyInfo;
    /**
     * Relation cache, null until getRelations first loads it from DataService; clone and
     * deleteRelations replace it as a whole.
     */
    protected Vector            _relations = null;    
    protected Vector            _shortcust = null;
    /**
     * Model looked up by type name. Being transient, it is not kept in serialized form, which is
     * why instantiate looks it up again after parsing.
     */
    protected transient NmlModel _model = null;
    /**
     * PaletteEntry objects naming the child types this entry accepts, each with an optional
     * maximum count that accepts enforces.
     */
    private Vector		_acceptsVector;
    /**
     * Created on the first addURL; until then getURLs returns an empty array.
     */
    private Vector              urls;
    /**
     * Created on the first addApplicationLink; until then getApplicationLinks returns an empty
     * array.
     */
    private Vector              links;

    /**
     * True for entries in the temporary key space. getTemp also switches it on when the key's
     * factory tag is "temp", and getNextID reads it to pick the key source.
     */
    protected boolean           _temp = false;
    
    /**
     * Starts as the super user; initializeObject replaces it with the creating context's user
     * before it builds the Access object.
     */
    protected UserID      _owner = UserID.SUPER;

    /**
     * Lazy cache of child keys. Null means not yet loaded; getChildKeys fills it from DataService,
     * or with an empty list for temp entries.
     */
    protected Vector         _childKeys      = null; 
    /**
     * Holds owner, permission bits, group keys and lock state. getAccessObject creates a default
     * when this is null, but getOwnerID, setOwner, lock and unlock use the field directly.
     */
    protected Access _access = null;

    /**
     * Set by delete before the descendants are processed, and by remove.
     */
    protected boolean           _deleted        = false;

    /**
     * One SAX reader shared by all instances; instantiate holds its lock while it installs a
     * per-call handler and parses, so two parses never interleave on it.
     */
    protected static XMLReader _reader = null;

    /**
     * Static logger created by the first constructor call through initializeLogging; the static
     * instantiate method relies on an instance having been built before it logs.
     */
    private static EEMLoggerI log = null;
    
    private Vector _shortcuts = null;

    static {
        // The system property is set before XMLReaderFactory is asked for a reader, because the
        // factory consults it to choose the SAX driver class. If creation throws, the trace is
        // printed and _reader stays null.
        try {   
            System.setProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
            _reader = XMLReaderFactory.createXMLReader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates the shared logger once, named after the runtime class of the first instance built,
     * so that instance's class names the logger used by all later instances.
     */
    private void initializeLogging() {
        if (log == null) {
            log = LogService.getCurrentService().getEEMLogger(this.getClass().getName());
        }
    }
    
    /**
     * Clone a new object, but instead of cloning the  parent as part of the copy, the new parent
     * is explicitly passed in.
     * @param newParent			    Clone's parent
     * @return DirectoryEntry	A clone of the NmlDirectoryEntry
     */
    private DirectoryEntry cloneToParent(DirectoryEntry newParent, UserContext userContext) {
    	
    	// isTemp stays false when the new parent is not an NmlDirectoryEntry, since the failed
    	// cast is swallowed.
    	boolean isTemp = false;
        try {
        	isTemp = ((NmlDirectoryEntry)newParent).getTemp();
        } catch (ClassCastException e) {}
        // clone(isTemp) gives a fresh entry with a new key of the parent's kind, temp or stored,
        // and copies fields, palette, access and relations; the lines below re-home it and replace
        // its access.
        NmlDirectoryEntry result = (NmlDirectoryEntry)clone(isTemp);
        result.setParentKey(newParent.getDirectoryEntryKey());
        
	    // use the same group keys, but change the owner ID
		Access parentAccess = ((TransactedDirectoryEntry)newParent).getAccessObject();
		// The copy keeps the parent's permission bits and a clone of its group key list, so
		// editing one list does not change the other, while the owner becomes the copying user.
		// Example: parent owned by user A with groups [g1], copied by user B, yields an entry
		// owned by B with its own [g1].
		Vector groupKeys = parentAccess.getGroupKeys();
		if (groupKeys != null) {
			groupKeys = (Vector)parentAccess.getGroupKeys().clone();
		}
		result.setAccessObject(new Access(userContext.getUserID(), parentAccess.getAccess(), groupKeys, null));
		
        return result;
    }
    
    
    /**
     * Rebuilds a stored entry from its XML bytes. Null or empty input yields null rather than an
     * exception. The shared static SAX reader is reconfigured with a new decoder on every call,
     * under a lock on the reader so concurrent calls do not share a handler. The key and
     * model are assigned only after a successful parse. IO errors are rethrown without logging,
     * and SAX errors are logged before they are rethrown.
     */
    public static NmlDirectoryEntry instantiate(DirectoryEntryKey key, byte [] rawData) throws IOException, SAXException {
        // Null and zero-length input both return null before any reader or instance is touched.
        if ((rawData == null) || (rawData.length < 1)) {
            return null;
        }
        try {
            // Building the instance also runs initializeLogging, which makes the static log usable
            // in the SAX catch below.
            NmlDirectoryEntry instance = new NmlDirectoryEntry();
            // InputStreamReader without a charset argument decodes the bytes with the platform
            // default charset.
            InputSource source = new InputSource(new InputStreamReader(new ByteArrayInputStream(rawData)));
            // The decoder fills the given instance as SAX events arrive, and also acts as entity
            // resolver for the parse.
            InstanceDecoder decoder = new InstanceDecoder(instance);
            synchronized (_reader) {
                _reader.setContentHandler(decoder);
                _reader.setEntityResolver(decoder);
                _reader.parse(source);
            }
            // The key is not taken from the XML but stamped on afterwards, and the model is
            // resolved from whatever _typeName holds once parsing is done.
            instance._key     = key;
            NmlModelFactory factory = NmlModelFactory.getCurrent();
            instance._model = factory.getModel(instance._typeName);
            instance._initialized = true;
            return instance;
        } catch (IOException e) {
            throw e;
        } catch (SAXException e) {
            log.error(e.getClass().getName() + ": " + e.getMessage() + " while instantiating object " + key, e);
            throw e;
        }
    }
	
    /**
     * Returns the entry to an empty, uninitialized state; name, auto name, icon, flags, access,
     * relations, URLs and links keep their values.
     */
    public void reset() {
        _acceptsVector = new Vector();
        _fields        = new Hashtable();
        _propertyInfo  = new Hashtable();
        _initialized   = false;
        _parentKey     = null;
        _model         = null;
        _key           = null;
        _temp          = false;
        _childKeys     = null;
    }

    /** 
     * Clone an NmlDirectoryEntry, including its PropertyInfo and relations.
     */
    public Object clone() {
    	// The plain clone always makes a stored, non-temp copy.
    	return clone(false);
    }
    
    /**
     * Creates a new entry of the same type through DataService, which supplies a new key, then
     * deep-copies state by cloning each palette entry, field, property info, the access object and
     * each relation. The parent key is kept but child keys are not copied, so the clone has no
     * children until copyTo adds them. Any exception is logged, and the partly filled clone, or
     * null if creation itself failed, is returned.
     */
    public Object clone(boolean isTemp) {
        NmlDirectoryEntry clone = null;
        try {
            if (isTemp) {
        	clone = (NmlDirectoryEntry)DataService.getCurrent().createTemp(_typeName);
            } else {
        	clone = (NmlDirectoryEntry)DataService.getCurrent().create(_typeName);
            }
            // setName and the other setters fire rename and update events on the clone as its
            // state is filled in.
            clone.setParentKey(_parentKey);
            clone.setName(_name);
            clone.setAutoName(_autoName);
            clone.setIcon(_icon);
            clone.setTemp(_temp);
            // Flags are rebuilt from their packed long value so the clone gets its own ModelFlags
            // object.
            clone.setFlags(_flags.getAsLong());
            Vector newAcceptsVector = new Vector();
            for (int i = 0; i < _acceptsVector.size(); i++) {
                newAcceptsVector.addElement(((PaletteEntry)_acceptsVector.elementAt(i)).clone());
            }
            clone.setAcceptsVector(newAcceptsVector);
            Hashtable newFields = new Hashtable();
            Enumeration keys = _fields.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                PropertyField field = (PropertyField)_fields.get(key);
                newFields.put(key, field.clone());
            }
            clone.setFields(newFields);
            Hashtable newPropertyInfo = new Hashtable();
            keys = _propertyInfo.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                PropertyInfo info = (PropertyInfo)_propertyInfo.get(key);
                newPropertyInfo.put(key, info.clone());
            }
            clone.setPropertyInfo(newPropertyInfo);
            // copy the access object from this object, where it may be different from the parent
            clone.setAccessObject( (Access)getAccessObject().clone() );
            Vector newRelations = new Vector();
            // getRelations may load from DataService, so the clone receives the stored relations
            // even if this entry never read them before.
            Vector relations = getRelations();
            for (int i = 0; i < relations.size(); i++) {
                newRelations.addElement(((Relation)relations.elementAt(i)).clone());
            }
            clone.setRelations(newRelations);
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return (clone);
    }

    /**
     * Temp entries skip the check entirely. Otherwise a missing user context is denied here,
     * whereas delete falls back to the super user in the same situation.
     */
    public void checkWritePermission() throws AccessViolationException {
        if (_temp) {return;}
        UserContext userContext = OperationContext.getUserContext();
        if (userContext != null) {
            getAccessObject().checkWritePermission(userContext.getUserID());
        } else {
            throw new AccessViolationException("write permission denied: unknown user");
        }
    }


    public void setAcceptsVector(Vector acceptsVector) {
        _acceptsVector = acceptsVector;
    }
    
    public void setPropertyInfo(Hashtable propertyInfo) {
        _propertyInfo = propertyInfo;
    }

    /**
     * Constructor with no args 
     */
    public NmlDirectoryEntry() {
        // Leaves _typeName, _key and _model unset; instantiate or initializeObject must fill them
        // before the model-based methods can work.
        initializeLogging();
        _fields = new Hashtable();
        _propertyInfo = new Hashtable();
        _acceptsVector = new Vector();
        _relations = null;    
    }

    /**
     * Constructor with type name
     * @param type DirectoryEntryClass used as the class of this object
     */
    public NmlDirectoryEntry(DirectoryEntryClass type) throws DirectoryEntryCreateException {
        // Same empty containers as the no-argument constructor, then full initialization with the
        // super user as owner.
        initializeLogging();
        _fields = new Hashtable();
        _propertyInfo = new Hashtable();
        _acceptsVector = new Vector();
        _relations = null;    
        initializeObject(type.toString(), UserContext.getSuperUserContext());
    }


    /**
     * Builds a new entry from its type's model: assigns a key, gives the owner an Access object,
     * copies name, auto name and icon, clones every model field under its row-0 key, creates
     * layout info per property and pre-inserts each table's minimum rows, then clones the model's
     * palette. Any failure, including a missing model, is rethrown as
     * DirectoryEntryCreateException carrying only the message.
     */
    public void initializeObject(String typeName, UserContext ownerContext) throws DirectoryEntryCreateException {
        _typeName     = typeName;
        try {
            // getNextID reads _temp, so a caller wanting a temp key must call setTemp(true) before
            // this method.
            _key = getNextID();
            _owner = ownerContext.getUserID();
            // The owner gets a fresh Access with fixed permission bits and no group keys or lock
            // holder.
            _access = new Access(_owner, 1911, (Vector)null, (UserID)null);
            NmlModelFactory factory = NmlModelFactory.getCurrent();
            _model = factory.getModel(typeName);
            if (_model == null) {
        	throw new DirectoryEntryCreateException("could not load model: "+typeName);
            }
            _name         = _model.getText();
            _autoName     = _model.getAutoText();
            // Example: model text "" and auto text "Auto" give _name "Auto"; a null auto text
            // leaves the null or empty name in place.
            if (_name == null || _name.equals("")) {
        	if (_autoName != null) {
        	    _name = _autoName;
        	}
            }
            _icon         = _model.getIcon();
            // Flags start from a new default ModelFlags, not from anything in the model.
            _flags        = new ModelFlags();
            Vector props  = _model.getAllProperties();
            for (int i = 0; i < props.size(); i++) {
        	Property prop = (Property)props.elementAt(i);
        	Vector fields = prop.getFields();
        	for (int j = 0; j < fields.size(); j++) {
        	    PropertyField field = (PropertyField)fields.elementAt(j);
        	    PropertyField newField = (PropertyField)field.clone();
        	    // Example: property p with field f gets id "p__f.0"; table rows inserted later
        	    // reuse the same prefix with their own row suffix.
        	    newField.setId(prop.getId() + "__" + field.getId() + ".0");
        	    _fields.put(newField.getId(), newField);
        	}
        	// Tables get a TableInfo; every other property is cast to RowProperty, so a property
        	// of any other kind fails the cast and aborts creation.
        	if (prop instanceof TableProperty) {
                    TableInfo info = new TableInfo((TableProperty)prop);
                    _propertyInfo.put(prop.getId(), info);
                    int minRows = info.getMinRows();
                    if (minRows > 0) {
                        for (int k = 0; k < minRows; k++) {
                            // Each insert goes through insertAttributeRow, so every minimum row
                            // creates its own cell fields and fires a create event while the entry
                            // is still marked uninitialized. Example: a table with minimum 2
                            // starts with two rows.
                            insertAttributeRow(new TableID(prop.getId()));
                        }
                    }
        	} else {
                    _propertyInfo.put(prop.getId(), new RowInfo((RowProperty)prop));
        	}
            }
            Vector accepts = _model.getAcceptsVector();
            for (int i = 0; i < accepts.size(); i++) {
        	// Palette entries are cloned so later edits to this entry's palette do not reach the
        	// shared model.
        	_acceptsVector.addElement(((PaletteEntry)accepts.elementAt(i)).clone());
            }
            // Reached only when every step above succeeded.
            _initialized = true;
            
        } catch (Exception e) {
            throw new DirectoryEntryCreateException(e.getMessage());
        }        
    }

    /**
     * Get the Vector of AcceptsObjects that specify which kinds
     * of objects this object will accept as children 
     * @return Vector AcceptsObjects
     */
    public Vector getAcceptsVector() {
        return (_acceptsVector);
    }

    /**
     * Add an AcceptsObject to this object's accept
     * list.
     * @param ao AcceptsObject
     */
    public void addAcceptsObject(PaletteEntry ao) {
        // Duplicates are detected with PaletteEntry.equals and ignored; unlike addToPalette, this
        // method sends no update event even when it adds.
        for (int i = 0; i < _acceptsVector.size(); i++) {
            PaletteEntry obj = (PaletteEntry)_acceptsVector.elementAt(i);
            if (obj.equals(ao)) {return;}
        }
        _acceptsVector.addElement(ao);
    }


    /**
     * Stored entries draw keys from Database and temp ones from TempKeyFactory, chosen by _temp as
     * it stands at the moment of the call.
     */
    public DirectoryEntryKey getNextID() {
        DirectoryEntryKey result = null;
        if (!_temp) {
            result = Database.getNextObjectID();
        } else {
            result = TempKeyFactory.getNextID();
        }
        return result;
    }
    
    /**
     * Set the access object. 
     * @param access the object representing access privileges for this object
     */
    public void setAccessObject(Access access) {
        // Keeps the given object rather than copying it, so later changes made through the
        // caller's reference affect this entry.
        _access = access;

        sendDataUpdateEvent();
    }
    
    public Access getAccessObject() {
        // Lazily creates a super-user-owned Access with default bits, so this method never returns
        // null.
        if (_access == null) {        	
        	_access = new Access(UserContext.getSuperUserContext().getUserID(), 1792, (Vector)null, (UserID)null);
        }
        return _access;
    }
    

    /**
     * Unlike getAccessObject this creates no default; with no Access object it reports 0.
     */
    public int getAccess() {
        int result = 0;
        if (_access != null) {
            result = _access.getAccess();
        }
        return result;
    }
    

    /**
     * Reads _access directly, without the lazy default of getAccessObject.
     */
    public UserID getOwnerID() {
        return _access.getOwner();
    }

    /**
     * The name is wrapped in a new UserID and stored on the current Access object.
     */
    public void setOwner(String newOwner) {
        _access.setOwner(new UserID(newOwner));

        sendDataUpdateEvent();
    }
    

    public String getOwner() {
        return _access.getOwner().getUserName();        
    }

    public void setOwnerID(UserID newOwner) {
        _access.setOwner(newOwner);

        sendDataUpdateEvent();
    }
    

    /**
     * Side effect: a key whose factory tag is "temp" switches _temp on for good; nothing here
     * switches it back.
     */
    public boolean getTemp() {
        if (_key.getFactoryTag().equals("temp")) {
            _temp = true;
        }
        return _temp;
    }

    // Convenience alias for getTemp
    public boolean isTemp() {
    	return getTemp();
    }
    
    public void setTemp(boolean temp) {
        _temp = temp;
    }

    public ModelFlags getFlags() {
        return (_flags);
    }

    public void setFlags(ModelFlags flags) {
        _flags = flags;
        
        sendDataUpdateEvent();

    }

    /**
     * Replaces the flags with a new ModelFlags built from the packed long, the form clone uses to
     * copy them.
     */
    public void setFlags(long flags) {
        _flags = new ModelFlags(flags);
        
        sendDataUpdateEvent();

    }

    public DirectoryEntryKey getKey() {return (_key);}

    public DirectoryEntryKey getParentKey() {return (_parentKey);}

    public void setParentKey(DirectoryEntryKey parentKey) {
        _parentKey = parentKey;

        sendDataUpdateEvent();

    }


    /**
     * Only the key is stored; neither parent's child list is touched, so callers update those
     * themselves as moveTo does.
     */
    public void setParent(DirectoryEntry parent) {
        _parentKey = parent.getDirectoryEntryKey();
        
        sendDataUpdateEvent();
    }

    /**
     * Loads the parent on every call; a null parent key yields null, and a load failure is logged
     * and also yields null.
     */
    public DirectoryEntry getParent() {
        DirectoryEntry parent = null;
        if (_parentKey != null) {
            try {
                parent = DataService.getCurrent().load(_parentKey);
            } catch (Exception e) {
                log.error(e.getClass().getName() + ": " + e.getMessage(), e);
            }
        }
        return parent;
    }


    /**
     * Loads the child keys once and caches them; temp entries always start with an empty list
     * because their children are not stored. A load failure is logged and leaves the cache null,
     * so the next call tries again.
     */
    public Vector getChildKeys() {
        
        try {
            if (_childKeys == null) {
                if (getTemp()) {
                    _childKeys = new Vector();
                } else {
                    _childKeys = DataService.getCurrent().getChildKeys(_key);
                }
            }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return _childKeys;
    }

    /**
     * A null array is ignored; otherwise the cache is replaced by the given keys in order.
     */
    public void setChildKeys(DirectoryEntryKey [] childKeys) {
        if (childKeys == null) {return;}
        _childKeys = new Vector();
        for (int i = 0; i < childKeys.length; i++) {
            DirectoryEntryKey childKey = childKeys[i];
            _childKeys.addElement(childKey);
        }
        
        sendDataUpdateEvent();

    }

    public void addChildKey(DirectoryEntryKey childKey) {
        // getChildKeys loads the stored list first so the new key is appended to it, and the
        // contains check keeps each key listed once.
        Vector childKeys = getChildKeys();
        if (!childKeys.contains(childKey)) {
            childKeys.addElement(childKey);
            
            sendDataUpdateEvent();
    
        }
    }

    public void removeChildKey(DirectoryEntryKey childKey) {
        // Nothing is loaded here; with the cache still unloaded the removal is skipped and no
        // event is sent.
        if (_childKeys == null) {return;}
        _childKeys.remove(childKey);

        sendDataUpdateEvent();

    }
    
    /**
     * Loads each child through DataService; a load failure is logged, ends the loop and leaves the
     * children loaded so far in the result.
     */
    private Vector getChildVector() {
        Vector children = new Vector();
        try {
            Vector childKeys = getChildKeys();
            for (int i = 0; i < _childKeys.size(); i++) {
                children.addElement(DataService.getCurrent().load((DirectoryEntryKey)childKeys.elementAt(i)));
            }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return children;
    }

    public DirectoryEntryEnumeration getChildren() {
        // All children are loaded into a vector before the enumeration is handed out.
        return new DirectoryEntryEnumerationImpl(getChildVector());
    }

    /**
     * Records only the child's key; the child's own parent key is not changed here.
     */
    public DirectoryEntry addChild(DirectoryEntry child) {
        addChildKey(child.getDirectoryEntryKey());
        return child;
    }

    public DirectoryEntry addChild(DirectoryEntryClass entryClass) {
        return addChild(entryClass.toString());
    }

    /**
     * Uses the current operation's user; a create failure is logged and null returned, while a
     * write-permission denial still propagates.
     */
    public DirectoryEntry addChild(String type) {
        DirectoryEntry result = null;
        try {
            UserContext userContext = OperationContext.getUserContext();
            result = addChild(type, userContext);            
        } catch (DirectoryEntryCreateException e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }


    /**
     * Checks the caller's write access on this entry, then, if the palette accepts the type,
     * creates the child through DataService with this key as parent. The child's Access is a clone
     * of this entry's with the caller as owner and lock(null) applied, and its key is appended to
     * the child list. A refused type is logged and null returned; create failures propagate and
     * other failures are logged.
     */
    public DirectoryEntry addChild(String type, UserContext userContext) throws DirectoryEntryCreateException {
        DirectoryEntry child = null;
        // Placed outside the try, so a denial reaches the caller instead of being logged.
        getAccessObject().checkWritePermission(userContext.getUserID());
        try {
            if (accepts(type, false)) {
                // A temp parent creates a temp child, which keeps whole temp subtrees in the temp
                // key space.
                if (getTemp()) {
                    child = DataService.getCurrent().createTemp(type, _key, userContext);
                } else {
                    child = DataService.getCurrent().create(type, _key, userContext);
                }
                // copy the access control object from the parent for the new owner
                
            	Access thisAccess = getAccessObject();
            	Access childAccess = (Access)thisAccess.clone();		
            	childAccess.setOwner(userContext.getUserID());
            	childAccess.lock(null);
                ((TransactedDirectoryEntry)child).setAccessObject(childAccess);
                addChildKey(child.getDirectoryEntryKey());
            } else {
                log.error(this.toString() + " does not accept children of type " + type);            
            }
        } catch (DirectoryEntryCreateException e) {
            throw e;            
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return child;
    }



    /**
     * Only the child's key is dropped from the list; the child itself is not deleted.
     */
    public void removeChild(DirectoryEntry child) {
        removeChildKey(child.getDirectoryEntryKey());
    }


    /**
     * Public entry for copying this subtree under newParent. It needs a user context and write
     * access on the destination, and the destination must accept this type unless its key is
     * tagged "temp", which lets compareTo and getBaseline copy into the temporary folder. A
     * refused type is logged and null returned.
     */
    public DirectoryEntry copyTo(DirectoryEntry newParent) throws DriverInterruptedException {
        DirectoryEntry result = null;
        UserContext currentUser = OperationContext.getUserContext();
        if (currentUser != null) {
            Access access = ((TransactedDirectoryEntry)newParent).getAccessObject();
            access.checkWritePermission(currentUser.getUserID());
            if (newParent.getDirectoryEntryKey().getFactoryTag().equals("temp") ||
        	    newParent.accepts(getDirectoryEntryClass(), false)) 
        	    {
        	        result = copyTo(newParent, this);
        	    } else {
        	        log.error(newParent.toString() + " does not accept children of type " + getDirectoryEntryClass().toString());
        	    }
            return result;
        } else {
            throw new AccessViolationException("write access denied: unknown user");
        }   
    }

    
    /**
     * Copies the subtree, then relinks shortcuts. The recursive helper records each copied entry
     * as old key to new key in copyTable and each copied reference as old to new in shortcutTable;
     * the loop below points each new shortcut at the copy of its old target. Example: shortcut S
     * targeting X, both inside the tree, ends as S' targeting X'. A failure is logged and the loop
     * goes on to the next shortcut.
     */
    public DirectoryEntry copyTo(DirectoryEntry newParent, DirectoryEntry originator) throws DriverInterruptedException {
        DirectoryEntry result = null;
    	Hashtable shortcutTable = new Hashtable();
    	Hashtable copyTable = new Hashtable();
    	result = copyTo(newParent, this, copyTable, shortcutTable);
    	Enumeration shortcutKeys = shortcutTable.keys();
    	while (shortcutKeys.hasMoreElements()) {
    	    try {
    		    // once the structure and the access controls are done, update references
                DirectoryEntryKey oldShortcutKey = (DirectoryEntryKey)shortcutKeys.nextElement();
                DirectoryEntryKey newShortcutKey = (DirectoryEntryKey)shortcutTable.get(oldShortcutKey);
                DirectoryEntry oldShortcut = DataService.getCurrent().load(oldShortcutKey);
                DirectoryEntry newShortcut = DataService.getCurrent().load(newShortcutKey);
                DirectoryEntry oldTarget = oldShortcut.dereference();
                DirectoryEntryKey newTargetKey = (DirectoryEntryKey)copyTable.get(oldTarget.getDirectoryEntryKey());
                ((NmlDirectoryEntryReference)newShortcut).setTarget(newTargetKey);
    	    } catch (Exception e) {
    	    	log.error(e.getClass().getName() + ": " + e.getMessage(), e);
    	    }
    	}
    	return result;
    }

    /**
     * Recursive copyTo helper
     * @param newParent DirectoryEntry that will serve as the copy's parent
     * @param copyTable Hashtable that will contain old_key->new_key entries
     * @param shortcutTable Hashtable that will contain old_shortcut->new_shortcut entries
     * @return DirectoryEntry copy
     */
    private DirectoryEntry copyTo(DirectoryEntry newParent, DirectoryEntry originator, Hashtable copyTable, Hashtable shortcutTable) throws DriverInterruptedException {
        DirectoryEntry cloned = null;
        try {
            UserContext  userContext = OperationContext.getUserContext();
            // Checked at every level of the recursion; the exception thrown here is caught below,
            // logged, and null is returned.
            if (userContext == null) {
                throw new AccessViolationException("write access denied: unknown user");
            }
            
            // The clone takes the destination's temp status and access, with the current user as
            // owner.
            cloned  = cloneToParent(newParent, userContext);
            ((TransactedDirectoryEntry)newParent).addChildKey(cloned.getDirectoryEntryKey());
            
            // The copy event carries the clone, this source entry and the top-level originator, so
            // listeners can relate each copy to the operation that caused it.
            NCS.getEventMonitor().sendEvent(new CopyEventImpl(cloned, this, originator, OperationContext.getProgress()));
            
            // Recorded before recursing so that the relinking pass can find this copy when a
            // shortcut elsewhere in the tree targets it.
            copyTable.put(getDirectoryEntryKey(), cloned.getDirectoryEntryKey());
                    
            DirectoryEntryEnumeration children = getChildren();
            while (children.hasMoreElements()) {
                DirectoryEntry child = children.nextElement();
                DirectoryEntry newOne = null;
                // A reference is copied by its own two-argument copyTo and not recursed into; its
                // new key is noted in shortcutTable for relinking.
                if (child.isReference()) {
                    // references are copied through their own copyTo
                	newOne = ((TransactedDirectoryEntry)child).copyTo(cloned, originator);
                	if (newOne != null) {
			            shortcutTable.put(child.getDirectoryEntryKey(), newOne.getDirectoryEntryKey());
                	}
                } else {
        	        // now recurse on the descendents
        	        ((NmlDirectoryEntry)child).copyTo(cloned, originator, copyTable, shortcutTable);
                }
                
            }
        } catch (Exception e) {
            // Any failure, including a missing user context, is logged and the clone made so far,
            // or null, is returned.
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return(cloned);
    }


    public DirectoryEntryPath getFullPath() {
        // The path is computed by DirectoryEntryPathImpl from this entry.
        return new DirectoryEntryPathImpl(this);
    }

    /**
     * Moves this entry under newParent when both are TransactedDirectoryEntry, the current parent
     * is too, the new parent accepts this type and the caller has write access on it. Order: add
     * to the new parent's children, drop from the old, update the parent key, then fire the move
     * event and send the update event. Failed preconditions are logged, except a missing user
     * context, which throws.
     */
    public void moveTo(DirectoryEntry newParent) {
    	
        if ((this instanceof TransactedDirectoryEntry) &&
            (newParent instanceof TransactedDirectoryEntry)) {
        	
            // getParent loads from DataService, so the old parent here is a freshly loaded object.
            DirectoryEntry oldParent = getParent();
            if (oldParent instanceof TransactedDirectoryEntry) {
                DirectoryEntryClass clazz = getDirectoryEntryClass();
                if (newParent.accepts(clazz, false)) {
                    Access access = ((TransactedDirectoryEntry)newParent).getAccessObject();
                    UserContext userContext = OperationContext.getUserContext();
                    if (userContext == null) {
                        throw new AccessViolationException("write permission denied: unknown user");
                    } else {
                        access.checkWritePermission(userContext.getUserID());                        
                    }
                    ((TransactedDirectoryEntry)newParent).addChild(this);
                    ((TransactedDirectoryEntry)oldParent).removeChild(this);
                    this.setParentKey(newParent.getDirectoryEntryKey());

                    NCS.getEventMonitor().sendEvent(new MoveEventImpl(this, oldParent, newParent, OperationContext.getProgress()) );

                    sendDataUpdateEvent();
                } else {
                    log.error(newParent.toString() + " does not accept children of type " + clazz.getName());                
                }            
            } else {
                log.error("object " + oldParent.toString() + " is not transactable");
            }
        } else {
            log.error("objects " + this.toString() + " and " + newParent.toString() + " must both be transactable");
        }
    }

    /**
     * Deletes this entry and its whole subtree. Without a user context the super user is used so
     * system actions can delete. checkDeleteable is true only for interactive calls made outside
     * an event handler and is handed down the recursion.
     */
    public void delete() throws DriverInterruptedException {
        
        
        boolean checkDeleteable = false;
        
        if (OperationContext.isInteractive() && !OperationContext.isInEventHandler()) {
            checkDeleteable = true;
        }
        
        UserContext userContext = OperationContext.getUserContext();
        if (userContext == null) {
            userContext = UserContext.getSuperUserContext();   // system actions: need to override access
        }

        delete(null, new Hashtable(), checkDeleteable, this, null, userContext);      	
    }

    /**
     * Recursive worker. The path table holds the keys on the current descent, and an entry already
     * on it returns at once, which stops a cycle. Core objects throw and other entries need write
     * access; then the entry is flagged deleted, children are deleted depth first, and only after
     * that are the delete event sent, the entry removed from its parent, its relations undone and
     * its key deleted from storage. The finally clause pops the key again.
     */
    private void delete(Progress progress, Hashtable path, boolean checkDeleteable, DirectoryEntry originator, DirectoryEntry replacedBy, UserContext userContext) {
    	
        if (path.get(getDirectoryEntryKey()) != null) {
            return;
        }
    	
        try {
			
            // check to see if we can delete it
			
            if (isCoreObject()) {
                // A core object throws even for the super user, and because this check precedes
                // the child loop, nothing below this entry is deleted in that case.
                throw new AccessViolationException("Could not delete " + this.getName() + ": permission denied");    
            } else {
                this.getAccessObject().checkWritePermission(userContext.getUserID());	    
            }

            // set the deleted flag for this object, then delete each of its descendents
			
            path.put(getDirectoryEntryKey(), getDirectoryEntryKey());
            _deleted = true;
			
            DirectoryEntryEnumeration children = getChildren();
            while (children.hasMoreElements()) {
                DirectoryEntry child = children.nextElement();
                // Children that are not NmlDirectoryEntry are skipped silently; any other
                // exception from a child propagates and stops this entry's deletion.
                try {
                    ((NmlDirectoryEntry)child).delete(progress, path, checkDeleteable, originator, replacedBy, userContext);
                } catch (ClassCastException e) {
                }
            }
			
            // The event goes out first, so listeners see the entry before it is detached and
            // removed from storage; any failure here is logged and rethrown as a RuntimeException
            // with the message only.
            try {
            	NCS.getEventMonitor().sendEvent(new DeleteEventImpl(this, originator, replacedBy, OperationContext.getProgress()));
                DirectoryEntry parent = getParent();
                ((TransactedDirectoryEntry)parent).removeChild(this);
                deleteRelations();
                DataService.getCurrent().delete(_key);
            } catch (Exception e) {
                log.error(e.getClass().getName() + ": " + e.getMessage(), e);
                throw new RuntimeException(e.getMessage());
            }	    
	    
        } finally {
            path.remove(getDirectoryEntryKey());
        }
    }

    /**
     * Replaces the relation cache with an empty list, then asks each related target to drop its
     * inverse relation to this entry. A target that cannot be loaded or unrelated stops the loop
     * with a RuntimeException after logging.
     */
    private void deleteRelations() {
        Vector relations = getRelations();
        _relations = new Vector();
        for (int i = 0; i < relations.size(); i++) {
            Relation r = (Relation)relations.elementAt(i);
            DirectoryEntryKey key = null;
            try {
                key = r.getTarget();
                DirectoryEntry target = DataService.getCurrent().load(key);
                if (target != null) {
                    target.unrelate(this, r.getInverseName());
                }
            } catch (Exception e) {
                log.error(e.getClass().getName() + ": " + e.getMessage(), e);
                throw new RuntimeException(e.getMessage());
            }
        }
    }
    

    /**
     * Only flags the entry; nothing is removed from storage or from the parent.
     */
    protected void remove() {
        _deleted = true;
    }


    public boolean isReference() {
        // A plain entry is never a reference, and dereference accordingly returns the entry
        // itself.
        return false;
    }

    public DirectoryEntry dereference() {
        return this;
    }

    /**
     * Follows the _ReferencedBy_ relations that addReferenceTo records and returns an enumeration
     * over the referencing entries' keys.
     */
    public DirectoryEntryEnumeration getReferences() {
        
        Vector result = new Vector();
        DirectoryEntryEnumeration en = getRelated("_ReferencedBy_");
        while (en.hasMoreElements()) {
            DirectoryEntry shortcut = en.nextElement();
            result.addElement(shortcut.getDirectoryEntryKey());
        }
        return new DirectoryEntryEnumerationImpl(result);
    }

    /**
     * Creates a shortcut to this entry under newParent through DataService, gives it a copy of
     * newParent's Access with the current user as owner, records a _ReferencedBy_ relation from
     * this entry to the shortcut with inverse _Reference_, then fires the create event. Any
     * failure is logged and the shortcut, possibly null, is returned.
     */
    public DirectoryEntry addReferenceTo(DirectoryEntry newParent) {
        DirectoryEntry shortcut = null;                
        try {
            UserContext userContext = OperationContext.getUserContext(); 
            shortcut = DataService.getCurrent().createReference(_key, newParent.getDirectoryEntryKey(), userContext);

            if((shortcut instanceof TransactedDirectoryEntry) && (newParent instanceof TransactedDirectoryEntry)) {
	            Access access = ((TransactedDirectoryEntry)newParent).getAccessObject();
	            if(access != null) {
	                Access newAccess = (Access)access.clone();
	                newAccess.setAccess(access.getAccess());
	                newAccess.setOwner(userContext.getUserID());
	                ((TransactedDirectoryEntry)shortcut).setAccessObject(newAccess);
	            }
            }
            // Only this entry's side of the relation is stored here; getReferences and
            // setNameAndReferenceNames read it.
            this.addRelatedTarget(this.getDirectoryEntryKey(), shortcut.getDirectoryEntryKey(), "_ReferencedBy_", "_Reference_");
            NCS.getEventMonitor().sendEvent(new CreateReferenceEventImpl(shortcut, OperationContext.getProgress()));
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return shortcut;        
    }


    /**
     * Depth-first search from this entry, itself included, collecting the entries the filter
     * accepts in visit order.
     */
    public DirectoryEntryEnumeration find(DirectoryEntryFilter filter) throws DriverInterruptedException {
        Hashtable path = new Hashtable();
        Vector result = new Vector();
        find(result, path, this, filter);
        return new DirectoryEntryEnumerationImpl(result);
    }
    
    /**
     * The path table holds only the keys on the current descent and is popped in finally, so it
     * blocks cycles, yet an entry reachable through two branches is visited, and may be collected,
     * once per branch.
     */
    private void find(Vector result, Hashtable path, DirectoryEntry node, DirectoryEntryFilter filter) throws DriverInterruptedException {
        
        if (path.get(node.getDirectoryEntryKey()) != null) {
            return;
        }
        
        try {
            path.put(node.getDirectoryEntryKey(), node);
            if (filter.accepts(node)) {
                result.addElement(node);
            }
            DirectoryEntryEnumeration children = node.getChildren();
            while (children.hasMoreElements()) {
                DirectoryEntry child = children.nextElement();
                find(result, path, child, filter);
            }            
        } finally {
            path.remove(node.getDirectoryEntryKey());
        }
    }

    /**
     * Same walk, but the children come from predicate.getNext instead of getChildren, so the
     * predicate decides which links are followed.
     */
    public DirectoryEntryEnumeration find(DirectoryEntryFilter filter, SearchPredicate predicate) throws DriverInterruptedException {
        Hashtable path = new Hashtable();
        Vector result = new Vector();
        find(result, path, this, filter, predicate);
        return new DirectoryEntryEnumerationImpl(result);        
    }
    
    private void find(Vector result, Hashtable path, DirectoryEntry node, DirectoryEntryFilter filter, SearchPredicate predicate) {
        
        if (path.get(node.getDirectoryEntryKey()) != null) {
            return;
        }
        
        try {
            path.put(node.getDirectoryEntryKey(), node);
            if (filter.accepts(node)) {
                result.addElement(node);
            }
            DirectoryEntryEnumeration children = predicate.getNext(node);
            while (children.hasMoreElements()) {
                DirectoryEntry child = children.nextElement();
                find(result, path, child, filter, predicate);
            }            
        } finally {
            path.remove(node.getDirectoryEntryKey());
        }
    }


    /**
     * Collects every entry in the subtree whose isa test passes for the given class, again depth
     * first with this entry included.
     */
    public DirectoryEntryEnumeration find(DirectoryEntryClass theClass) throws DriverInterruptedException {
        Hashtable path = new Hashtable();
        Vector result = new Vector();
        find(result, path, this, theClass);
        return new DirectoryEntryEnumerationImpl(result);
    }
    
    private void find(Vector result, Hashtable path, DirectoryEntry node, DirectoryEntryClass theClass) throws DriverInterruptedException {
        
        if (path.get(node.getDirectoryEntryKey()) != null) {
            return;
        }
        
        try {
            path.put(node.getDirectoryEntryKey(), node);
            if (node.isa(theClass)) {
                result.addElement(node);
            }
            DirectoryEntryEnumeration children = node.getChildren();
            while (children.hasMoreElements()) {
                DirectoryEntry child = children.nextElement();
                find(result, path, child, theClass);
            }            
        } finally {
            path.remove(node.getDirectoryEntryKey());
        }        
    }

    public DirectoryEntryEnumeration find(DirectoryEntryClass theClass, QueryConstraint constraint) throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public DirectoryEntryEnumeration find(QueryConstraint constraint) throws DriverInterruptedException {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Class test as above, with the traversal driven by the predicate's getNext.
     */
    public DirectoryEntryEnumeration find(DirectoryEntryClass theClass, SearchPredicate predicate) throws DriverInterruptedException {
        Hashtable path = new Hashtable();
        Vector result = new Vector();
        find(result, path, this, theClass, predicate);
        return new DirectoryEntryEnumerationImpl(result);        

    }
    
    public void find(Vector result, Hashtable path, DirectoryEntry node, DirectoryEntryClass theClass, SearchPredicate predicate) throws DriverInterruptedException {
        
        if (path.get(node.getDirectoryEntryKey()) != null) {
            return;
        }
        
        try {
            path.put(node.getDirectoryEntryKey(), node);
            if (node.isa(theClass)) {
                result.addElement(node);
            }
            DirectoryEntryEnumeration children = predicate.getNext(node);
            while (children.hasMoreElements()) {
                DirectoryEntry child = children.nextElement();
                find(result, path, child, theClass, predicate);
            }            
        } finally {
            path.remove(node.getDirectoryEntryKey());
        }
    }


    /**
     * Reports entries with invalid fields or blank required text fields: this entry alone or, when
     * recursive, its whole subtree in depth-first order.
     */
    public DirectoryEntryEnumeration getInvalidEntries(boolean recursive) throws DriverInterruptedException {
        Hashtable path = new Hashtable();        
        return getInvalidEntries(recursive, path);
    }

    /**
     * Uses the same ancestor-path guard as find; a key already on the path contributes nothing and
     * an empty enumeration comes back.
     */
    private DirectoryEntryEnumeration getInvalidEntries(boolean recursive, Hashtable path) throws DriverInterruptedException {
        Vector result = new Vector();
        try {
            if (path.get(this.getKey()) == null) {
                path.put(this.getKey(), this);
                if (containsInvalidFields()) {
                    result.addElement(this);
                }
                if (recursive) {
                    DirectoryEntryEnumeration children = getChildren();
                    while (children.hasMoreElements()) {
                        try {
                            NmlDirectoryEntry child = (NmlDirectoryEntry)children.nextElement();
                            DirectoryEntryEnumeration childResult = child.getInvalidEntries(true, path);
                            while (childResult.hasMoreElements()) {
                                result.addElement(childResult.nextElement());
                            }
                        } catch (ClassCastException e) {
                            // Children that are not NmlDirectoryEntry are warned about and
                            // skipped.
                            log.warn("mixed data types in invalid entry checks");
                        }
                    }
                }
            }
        } finally {
            path.remove(this.getKey());
        }
        return new DirectoryEntryEnumerationImpl(result);        
    }
    
    /**
     * True as soon as one field fails: a field without the valid flag, or a required text field
     * whose value is null or blank after trim. Indexed attributes are checked in every row of
     * their table. Example: a required text field holding "  " counts as invalid even while
     * flagged valid. Required fields of other kinds are judged by the valid flag alone.
     */
    private boolean containsInvalidFields() {
        
        boolean result = false;
        
        AttributeID [] attrIDs = this.getAttributeIDs();
        for (int i = 0; i < attrIDs.length; i++) {
            if(attrIDs[i] instanceof IndexedAttributeID) {
            TableID tableID = ((IndexedAttributeID)attrIDs[i]).getTableID();
                RowID [] rowIDs = this.getRowIDs(tableID);
                for(int j = 0; j < rowIDs.length; j++) {
                    if (!isAttributeValid((IndexedAttributeID)attrIDs[i], rowIDs[j])) {
                        result = true;
                        return result;
                    } else {
                        if ((isAttributeRequired((IndexedAttributeID)attrIDs[i], rowIDs[j])) &&
                            (attrIDs[i] instanceof IndexedTextAttributeID)) {
                            String value = this.getAttributeValue((IndexedTextAttributeID)attrIDs[i], rowIDs[j]);
                            if (value == null || value.trim().equals("")) {
                                result = true;
                                return result;
                            }
                        }
                    }
                }
            } else {
                if (!isAttributeValid(attrIDs[i])) {
                    result = true;
                    break;
                } else {
                    if ((isAttributeRequired(attrIDs[i])) &&
                        (attrIDs[i] instanceof TextAttributeID)) {
                        String value = this.getAttributeValue((TextAttributeID)attrIDs[i]);
                        if (value == null || value.trim().equals("")) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        
        return result;
    }

	/**
	 * Get the object's type
	 * @return String type
	 */
	public String getTypeName() { return(_typeName); }
	
	public void setTypeName(String typeName) {
	    // Changes only the stored name; _model keeps the model of the earlier type.
	    _typeName = typeName;
	}

	public NmlModel getModel() {return _model;}

	public String getName() {return(_name);}
	
	public Hashtable getPropertyInfo() {return _propertyInfo;}
	public Hashtable getFields() {return(_fields);}
	public void setFields(Hashtable fields) {_fields = fields;}
	public String getAutoName() {return(_autoName);}
	public void setAutoName(String autoName) {_autoName = autoName;}
	public String getIcon() {return(_icon);}
	/**
	 * The rename event receives the new name n and the previous name.
	 */
	public void setName(String n) { 
		String oldName = _name;
		_name = n;
	
		// The rename event is sent on every call, even when the name is unchanged, and is followed
		// by the update event.
		NCS.getEventMonitor()
			.sendEvent(new RenameEventImpl(this, n, oldName, OperationContext.getProgress()));
		
		sendDataUpdateEvent();
	}
	
	/**
	 * Renames this entry, then every entry related to it under _ReferencedBy_, so its shortcuts
	 * show the same name; getRelated throws when there is no user context.
	 */
	public void setNameAndReferenceNames(String n) {
	    setName(n);
		
	    DirectoryEntryEnumeration references = getRelated("_ReferencedBy_");
	    while (references.hasMoreElements()) {
		DirectoryEntry reference = references.nextElement();
		reference.setName(n);
	    }
	}
	
	public void setIcon(String icon) {
	    _icon = icon;
	    
	    sendDataUpdateEvent();
	}
	
	public boolean isa(DirectoryEntryClass entryClass) {
	    
	    // Delegates to the model, so _model must be set, as it is after initializeObject or
	    // instantiate.
	    return (_model.isa(entryClass.toString()));
	}
	
	public boolean isa(String typeName) {
	    return (_model.isa(typeName));
	}
	
	/**
	 * Compares two type names through their models; an unknown derived type is logged and counts
	 * as false.
	 */
	private boolean isa(String derived, String base) {
	    boolean result = false;
	    try {
	        NmlModel model = NmlModelFactory.getCurrent().getModel(derived);
	        result = model.isa(base);
	    } catch (Exception e) {
	        log.error(e.getClass().getName() + ": " + e.getMessage(), e);
	    }
	    return result;
	}

	
	public DirectoryEntryClass getDirectoryEntryClass() {
	    // A new class object is built from the type name on each call.
	    return new DirectoryEntryClassImpl(_typeName);
	}
	
	public void addToPalette(PaletteEntry paletteEntry) {
	    
	    try {
	        
	        // Unlike addAcceptsObject, this sends an update event when it adds, and it detects
	        // duplicates with Vector.contains.
	        if(!_acceptsVector.contains(paletteEntry)) {
	            _acceptsVector.addElement(paletteEntry);	        

			    sendDataUpdateEvent();
		
	        } 
		    
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	}
	
	public void deleteFromPalette(PaletteEntry paletteEntry) {
	    try {
	        // The update event is sent whether or not the entry was present.
	        _acceptsVector.remove(paletteEntry);
			sendDataUpdateEvent();	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	}
	
	public void deleteAllFromPalette() {
	    try {
	        _acceptsVector = new Vector();
			sendDataUpdateEvent();	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	}

	/**
	 * Returns the first palette entry whose class equals the given class exactly; subtypes are not
	 * matched here, unlike in accepts.
	 */
	public PaletteEntry isInPalette(DirectoryEntryClass entryClass) {
	    
	    PaletteEntry result = null;
	    try {
	        for (int i = 0; i < _acceptsVector.size(); i++) {
	            PaletteEntry ao = (PaletteEntry)_acceptsVector.elementAt(i);
	            if (ao.getDirectoryEntryClass().equals(entryClass)) {
	                result = ao;
	                break;
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return result;
	}
	
	
	public PaletteEntry [] getPalette() {
	    // The array is a snapshot, but the palette entries in it are the ones this entry holds.
	    PaletteEntry [] entries = new PaletteEntry[_acceptsVector.size()];
	    for (int i = 0; i < _acceptsVector.size(); i++) {
		PaletteEntry ao = (PaletteEntry)_acceptsVector.elementAt(i);
		entries[i] = ao;
	    }
	    return entries;
	}

	/**
	 * Deletion by user needs flag bit 1 set and bit 32768, the core-object bit, clear. Example:
	 * flags 1 give true, flags 32769 give false, flags 0 give false.
	 */
	public boolean isDeletableByUser() {
	    boolean result = false;
	    if (getFlags().isSet(1L)
	        &&
	        !getFlags().isSet(32768L)) {
	        result = true;
	    }
	    return result;
	}

	public boolean isDeletableByUser(TableID table, RowID row) {
	    boolean result = false;
	    // Row deletability lives on RowIDImpl; a RowID of any other class always reports false.
	    if (row instanceof RowIDImpl) {
		result = ((RowIDImpl)row).isDeletable();
	    }
	    return result;
	}
	
	public boolean isRenamableByUser() {
	    if (getFlags().isSet(2L)) {
	        return true;
	    }
	    return false;
	}
	
    	
    /**
     * Bit 32768 is the one isCoreObject and delete test; once set, delete throws for every user.
     */
    public void setCoreObject(boolean flag) {
	    if (flag) {
	        getFlags().setFlag(32768L);
	    } else {
	        getFlags().unsetFlag(32768L);
	    }
	    
	    sendDataUpdateEvent();

    }
	
    public boolean isCoreObject() {
	    return (getFlags().isSet(32768L));
    }
    
    /**
     * Bit 1 is the one isDeletableByUser requires.
     */
    public void setDeletableByUser(boolean flag) {
	    if (flag) {
	        getFlags().setFlag(1L);
	    } else {
	        getFlags().unsetFlag(1L);
	    }
	    
	    sendDataUpdateEvent();

    }
    
    public void setDeletableByUser(TableID table, RowID row, boolean flag, Justification justification) {
	// The table and justification arguments are not read; the flag is stored on the row id object,
	// and a RowID of another class fails the cast, which is caught and printed.
	try {
	    ((RowIDImpl)row).setDeletable(flag);
	    sendDataUpdateEvent();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
	
    /**
     * Bit 2 is the one isRenamableByUser tests.
     */
    public void setRenamableByUser(boolean flag) {
	    if (flag) {
	        getFlags().setFlag(2L);
	    } else {
	        getFlags().unsetFlag(2L);
	    }
	    
	    sendDataUpdateEvent();

	}
	
    public void addURL(DirectoryEntryURL theURL) {

	// The list is created on first use; a duplicate is not stored twice, but the update event is
	// sent either way.
	if (urls == null) { urls = new Vector(); }
	    if (!urls.contains(theURL)) {
		urls.addElement(theURL);
	    }
	    
	    sendDataUpdateEvent();

    }
    
    public void deleteURL(DirectoryEntryURL theURL) {
	// Without a list nothing happens and no event is sent.
	if (urls == null) { return; }
	    else {
		urls.remove(theURL);

		sendDataUpdateEvent();

	    }	
    }
    
    public  DirectoryEntryURL [] getURLs() {
	DirectoryEntryURL [] answer;

	if (urls == null) { return new DirectoryEntryURL[0]; }
	    else {
		answer = new DirectoryEntryURL[urls.size()];
		// Returns a copy, so callers cannot change the stored list through the array.
		urls.copyInto(answer);
		return answer;
	    }
    }

    public void addApplicationLink(DirectoryEntryAppLink theLink) {

	// Same pattern as addURL: lazy list, no duplicates, event on every call.
	if (links == null) { links = new Vector(); }
	    if (!links.contains(theLink)) {
		links.addElement(theLink);
	    }
	    
	    sendDataUpdateEvent();

    }
    
    public void deleteApplicationLink(DirectoryEntryAppLink theLink) {

	if (links == null) { return; }
	    else {
		links.remove(theLink);

		sendDataUpdateEvent();

	    }	
    }
    
    public  DirectoryEntryAppLink [] getApplicationLinks() {
	DirectoryEntryAppLink [] answer;

	if (links == null) { return new DirectoryEntryAppLink[0]; }
	    else {
		answer = new DirectoryEntryAppLink[links.size()];
		links.copyInto(answer);
		return answer;
	    }
    }

    /**
     * Send a ChangeAttributeEvent to the EventMonitor after changing an attribute.
     * This leaves it to the listeners to commit or rollback this operation.
     */
    private void sendChangeAttributeEvent(AttributeID attributeID, RowID rowID) {
    	// Listeners may answer with a veto through the returned result.
    	ListenerResult lresult = 
    		NCS.getEventMonitor().sendEvent(new ChangeAttributeEventImpl(this, attributeID, rowID, OperationContext.getProgress()));
    	// A veto only flags the operation context for rollback; the field already holds the new
    	// value, nothing here restores it, and no update event is sent.
    	if (lresult == EventListener.VETO) {
    		markContextForRollback();
    	} else {
    		sendDataUpdateEvent();
    	}
    }
    
    /**
     * Send a DataChangeEvent to mark this object dirty
     */
    public void sendDataUpdateEvent() {
    	// The listener result is not inspected here, so this update event cannot veto a change the
    	// way a change-attribute event can.
    	NCS.getEventMonitor().sendEvent(new DataChangeEvent(this, DataChangeEvent.UPDATE));
    }
	
	// The following section implements setAttributeValues
    public void setAttributeValue(TextAttributeID id, String value) {
	    // Write permission is checked before the lookup and a denial propagates. The field key is
	    // the id's text plus ".0"; an unknown key is logged as a warning and nothing changes,
	    // while a field of the wrong class is logged as an error.
	    checkWritePermission();
		try {
	    	PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
        	if (field != null) {
        		field.setFieldValue(value);	    
				
	        	// generate the changeAttributeEvent and allow for rollback if needed
	            sendChangeAttributeEvent(id, null);
	            
        	} else {
    	    	log.warn("no such field: " + id);
        	}
		} catch (ClassCastException e) {
	    	log.error(e.getClass().getName() + ": Not a text attribute: " + id, e);
		}		
    }
	
    public void setAttributeValue(BooleanAttributeID id, boolean value) {
	    checkWritePermission();
		try { 
	    	// Boolean attributes must map to a BooleanPropertyField, otherwise the cast failure is
	    	// logged and the value is not set.
	    	BooleanPropertyField field = (BooleanPropertyField)_fields.get(id.toString() + ".0");
        	if (field != null) {
        		field.setFieldValue(value);
        	
	        	// generate the changeAttributeEvent and allow for rollback if needed
	            sendChangeAttributeEvent(id, null);

        	} else {
    	    	log.warn("no such field: " + id);
        	}
		} catch (ClassCastException e) {
	    	log.error(e.getClass().getName() + ": Not a boolean attribute: " + id, e);
		}		
    }
		
    public void setAttributeValue(IntegralAttributeID id, long value) {
	    checkWritePermission();
		try {
	    	// Numeric attributes must map to a NumericPropertyField; the value goes to the field
	    	// as a long.
	    	NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + ".0");
        	if (field != null) {
        		field.setFieldValue(value);
	        	// generate the changeAttributeEvent and allow for rollback if needed
		        sendChangeAttributeEvent(id, null);

        	} else {
    	    	log.warn("no such field: " + id);
        	}
		} catch (ClassCastException e) {
	    	log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
		}		
    }
		
    public void setAttributeValue(ListAttributeID id, String value) {
	    checkWritePermission();
		try {
	    	// List attributes map to ChoicePropertyField; the value is handed to the field as
	    	// given.
	    	ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + ".0");
        	if (field != null) {
    			field.setFieldValue(value);	    

	        	// generate the changeAttributeEvent and allow for rollback if needed
	            sendChangeAttributeEvent(id, null);
	            
        	} else {
    	    	log.warn("no such field: " + id);
        	}
		} catch (ClassCastException e) {
	    	log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
		}		
    }

    public void setAttributeValue(RadioAttributeID id, String value) {
	    checkWritePermission();
		try {
	    	RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + ".0");
        	if (field != null) {
    			field.setFieldValue(value);	    

	        	// generate the changeAttributeEvent and allow for rollback if needed
	            sendChangeAttributeEvent(id, null);

        	} else {
    	    	log.warn("no such field: " + id);
        	}
		} catch (ClassCastException e) {
	    	log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
		}		
    }

	// The following section implements setAttributeValue for indexed attributes
    public void setAttributeValue(IndexedBooleanAttributeID id, RowID rowID, boolean value) {
	    checkWritePermission();
		try {
	    	// Indexed setters append the row id's text instead of ".0", so each table cell has its
	    	// own field; the row must already exist, for example from insertAttributeRow.
	    	BooleanPropertyField field = (BooleanPropertyField)_fields.get(id.toString() + "." + rowID);
        	if (field != null) {
        		field.setFieldValue(value);
	        	// generate the changeAttributeEvent and allow for rollback if needed
	            sendChangeAttributeEvent(id, rowID);

        	} else {
    	    	log.warn("no such field: " + id + ":" + rowID);
        	}
		} catch (ClassCastException e) {
	    	log.error(e.getClass().getName() + ": Not a boolean attribute: " + id, e);
		}		
    }
		
    public void setAttributeValue(IndexedTextAttributeID id, RowID rowID, String value) {
	    checkWritePermission();
		try {
	    	PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
        	if (field != null) {
        		field.setFieldValue(value);	    
	        	// generate the changeAttributeEvent and allow for rollback if needed
	            sendChangeAttributeEvent(id, rowID);

        	} else {
    	    	log.warn("no such field: " + id + ":" + rowID);
        	}
		} catch (ClassCastException e) {
	    	log.error(e.getClass().getName() + ": Not a text attribute: " + id, e);
		}		
    }
		
    public void setAttributeValue(IndexedIntegralAttributeID id, RowID rowID, long value) {
	    checkWritePermission();
		try {
	    	NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + "." + rowID);
        	if (field != null) {
        		field.setFieldValue(value);	    
	        	// generate the changeAttributeEvent and allow for rollback if needed
	            sendChangeAttributeEvent(id, rowID);
            
        	} else {
    	    	log.warn("no such field: " + id + ":" + rowID);
        	}
		} catch (ClassCastException e) {
	    	log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
		}		
    }
		
    public void setAttributeValue(IndexedListAttributeID id, RowID rowID, String value) {
	    checkWritePermission();
		try {
	    	ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + "." + rowID);
        	if (field != null) {
	    			field.setFieldValue(value);	    
			
		        	// generate the changeAttributeEvent and allow for rollback if needed
		            sendChangeAttributeEvent(id, rowID);
			
			} else {
    	    	log.warn("no such field: " + id + ":" + rowID);
        	}
		} catch (ClassCastException e) {
	    	log.error(e.getClass().getName() + ": Not a choice attribute: " + id, e);
		}		
    }

    public void setAttributeValue(IndexedRadioAttributeID id, RowID rowID, String value) {
	    checkWritePermission();
		try {
	    	ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + "." + rowID);
        	if (field != null) {
	    			field.setFieldValue(value);	    
			
		        	// generate the changeAttributeEvent and allow for rollback if needed
		            sendChangeAttributeEvent(id, rowID);
			
			} else {
    	    	log.warn("no such field: " + id + ":" + rowID);
        	}
		} catch (ClassCastException e) {
	    	log.error(e.getClass().getName() + ": Not a choice attribute: " + id, e);
		}		
    }



    // The following section implements getAttributeValues
    public String getAttributeValueAsString(AttributeID id) {
	// Works for any attribute kind because every field is read through
	// PropertyField.getFieldValue; a missing or unreadable field gives an empty string.
	String value = "";
	try {
	    PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
	    if (field != null) {
		value = field.getFieldValue();
	    } else {
			log.warn("no such field: " + id);
	    }
	} catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a valid attribute: " + id, e);
	}

	return value;
    }

    public String getAttributeValueAsString(IndexedAttributeID id, RowID rowID) {
	    String value = "";
	    try {
		    // Indexed form of the string read, keyed by the row id's text.
		    PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
				value = field.getFieldValue();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a boolean attribute: " + id, e);
	    }
	    return value;
    }


    public String getAttributeValue(TextAttributeID id) {
	// A missing field gives an empty string, the same as a stored empty value.
	String value = "";
	try {
	    PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
	    if (field != null) {
		value = field.getFieldValue();
	    } else {
			log.warn("no such field: " + id);
	    }
	} catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a text attribute: " + id, e);
	}
	return value;
    }


    public boolean getAttributeValue(BooleanAttributeID id) {
	// A missing field gives false.
	boolean value = false;
    	try {
	    BooleanPropertyField field = (BooleanPropertyField)_fields.get(id.toString() + ".0");
	    if (field != null) {
		value = field.getNativeFieldValue();
	    } else {
		log.warn("no such field: " + id);
	    }
	} catch (ClassCastException e) {
	    log.error(e.getClass().getName() + ": Not a boolean attribute: " + id, e);
	}
	return value;
    }

    public long getAttributeValue(IntegralAttributeID id) {
	    // A missing field gives 0, which cannot be told apart from a stored zero.
	    long value = 0;
	    try {
		    NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
    			value = field.getNativeFieldValue();
		    } else {
    			log.warn("no such field: " + id);
		    }
    	
	    } catch (ClassCastException e) {
    	    	log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
	    }
	    return value;
    }

   public String getAttributeValue(ListAttributeID id) {
	String value = "";
	try {
	    ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + ".0");
	    if (field != null) {
		value = field.getFieldValue();
	    } else {
			log.warn("no such field: " + id);
	    }
	} catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
	}
	return value;
    }

  public String getAttributeValue(RadioAttributeID id) {
	    String value = "";
	    try {
		    RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
				value = field.getFieldValue();
		    } else {
				log.warn("no such field: " + id);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
	    }
	    return value;
   }

	/**
	 * Accepts a "table.column" name. Example: "t.c" becomes "t__c" and is read from field
	 * "t__c.0"; an id without a dot is used as it stands, so "t__c" works too. Only the first two
	 * dot-separated tokens are used, so "a.b.c" reads "a__b.0".
	 */
	public String getAttributeValue(String id) {
	    String value = "";
	    try {
	    	// translate a 'table.column' id into the field id form 'table__column'
			if (id.indexOf(".") > -1) {
				StringTokenizer tokenizer = new StringTokenizer(id, ".");
				if (tokenizer.hasMoreTokens()) {
					String col = tokenizer.nextToken();
					if (tokenizer.hasMoreTokens()) {
						String attr = tokenizer.nextToken();
						id = col+"__"+attr;
					}
				}
			}
		    PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
				value = field.getFieldValue();
		    } else {
				log.warn("no such field: " + id);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a Property Field: " + id, e);
	    }
	    return value;
    }

    public boolean getAttributeValue(IndexedBooleanAttributeID id, RowID rowID) {
	    // Indexed getters mirror the plain ones with the row id's text in place of "0".
	    boolean value = false;
	    try {
		    BooleanPropertyField field = (BooleanPropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
				value = field.getNativeFieldValue();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a boolean attribute: " + id, e);
	    }
	    return value;
    }

    public String getAttributeValue(IndexedTextAttributeID id, RowID rowID) {
	    String value = "";
	    try {
		    PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
				value = field.getFieldValue();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a boolean attribute: " + id, e);
	    }
	    return (value);
    }

    public long getAttributeValue(IndexedIntegralAttributeID id, RowID rowID) {
	    long value = 0;
	    try {
		    NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
				value = field.getNativeFieldValue();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
	    }
	    return value;
    }

    public String getAttributeValue(IndexedListAttributeID id, RowID rowID) {
	    String value = "";
	    try {
		    ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
    			    value = field.getFieldValue();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
	    }
	    return value;
    }

    public String getAttributeValue(IndexedRadioAttributeID id, RowID rowID) {
	    String value = "";
	    try {
		    RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
    			    value = field.getFieldValue();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
	    }
	    return value;
    }

    
     // The following section implements previous values	

    public String getPreviousAttributeValue(TextAttributeID id) {
	    // Reads the field's old value rather than its current one; a missing field gives an empty
	    // string.
	    String value = "";
    	PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
    	if (field != null) {
    		value = field.getOldFieldValue();
    	} else {
    		log.warn("no such field: " + id);
    	}
    	return value;
    }

    public boolean getPreviousAttributeValue(BooleanAttributeID id) {
	    boolean value = false;
	    String bString = null;
	    PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
	    if (field != null) {
	        bString = field.getOldFieldValue();
	        // The old text is compared with "true" ignoring case, so "TRUE" and "True" give true
	        // and anything else gives false.
	        if (bString.toLowerCase().equals("true")) {
	            value = true;
	        }
	    } else {
	        log.warn("no such field: " + id);
	    }
	    return value;
    }

	
    /**
     * The old text is parsed in base 10 whatever the field's radix; an unparsable value is warned
     * about and 0 returned. Example: "42" gives 42, "0x2a" gives 0.
     */
    public long getPreviousAttributeValue(IntegralAttributeID id) {
	    long value = 0;
    	String lvalue = null;
    	PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
    	if (field != null) {
    		lvalue = field.getOldFieldValue();
            try {
                value = Long.parseLong(lvalue);
            } catch (NumberFormatException e) {
                log.warn("previous value of integral attribute not a numeric type: " + id);
            }
    	} else {
    		log.warn("no such field: " + id);
    	}
    	return value;
    }

    public String getPreviousAttributeValue(ListAttributeID id) {
	    String value = "";
    	PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
    	if (field != null) {
    		value = field.getOldFieldValue();
    	} else {
    		log.warn("no such field: " + id);
    	}
    	return value;
    }

    public String getPreviousAttributeValue(RadioAttributeID id) {
	    String value = "";
    	PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
    	if (field != null) {
    		value = field.getOldFieldValue();
    	} else {
    		log.warn("no such field: " + id);
    	}
    	return value;
    }

    public boolean getPreviousAttributeValue(IndexedBooleanAttributeID id, RowID rowID) {
        boolean value = false;
        String bString = "";
        try {
            BooleanPropertyField field = (BooleanPropertyField)_fields.get(id.toString() + "." + rowID);
            if (field!= null) {
                bString =  field.getOldFieldValue();
                // A null old value is checked here and gives false.
                if ((bString != null) && (bString.toLowerCase().equals("true"))) {
                    value = true;
                }
            } else {
                log.warn("no such field: " + id + ":" + rowID);
            }
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a boolean attribute: " + id, e);
        }
        return value;
    }

    public String getPreviousAttributeValue(IndexedTextAttributeID id, RowID rowID) {
	    String value = "";
	    try {
		    PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
    			    value = field.getOldFieldValue();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a text attribute: " + id, e);
	    }
	    return value;
    }

    public long getPreviousAttributeValue(IndexedIntegralAttributeID id, RowID rowID) {
	    long value = 0;
	    String svalue = "";
	    try {
		    PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
    			    svalue = field.getOldFieldValue();
			    try {
	                // Parsed in base 10 like the plain form; an unparsable value leaves 0.
	                value = Long.parseLong(svalue);
	            } catch (NumberFormatException e) {
	                log.warn("previous value of integral attribute not a numeric type: " + id);
	            }
		    } else {
    			log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
	    }
	    return value;
    }

    public String getPreviousAttributeValue(IndexedListAttributeID id, RowID rowID) {
	    String value = "";
	    try {
		    PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
    			    value = field.getOldFieldValue();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
	    }
	    return value;
    }

    public String getPreviousAttributeValue(IndexedRadioAttributeID id, RowID rowID) {
	    String value = "";
	    try {
		    PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
    			    value = field.getOldFieldValue();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
	    }
	    return value;
    }

	
    // The following section implements setDefaultAttributeValues
    public void setDefaultAttributeValue(TextAttributeID id, String defaultValue) {
	    // Default values are written without a write-permission check or change event; only the
	    // update event is sent.
	    try {
		    PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
				field.setDefaultFieldValue(defaultValue);
				sendDataUpdateEvent();
		    } else {
				log.warn("no such field: " + id);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a text attribute: " + id, e);
	    }	 
    }

	
    public void setDefaultAttributeValue(BooleanAttributeID id, boolean defaultValue) {
	    try {
    		BooleanPropertyField field = (BooleanPropertyField)_fields.get(id.toString() + ".0");
    		if (field != null) {
    			// Booleans are stored as the strings "true" or "false", which the default getters
    			// compare against.
    			field.setDefaultFieldValue((defaultValue ? "true" : "false"));
    			sendDataUpdateEvent();
    		} else {
    			log.warn("no such field: " + id);
    		}
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a boolean attribute: " + id, e);
	    }	 
    }

    public void setDefaultAttributeValue(IntegralAttributeID id, long defaultValue) {
	    try {
		    NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + ".0");
		    if (field!= null) {
			    // Numeric defaults are handed to the field as longs; the getters below parse them
			    // back in the field's radix.
			    field.setDefaultFieldValue(defaultValue);
			    sendDataUpdateEvent();
		    } else {
    			log.warn("no such field: " + id);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
	    }	
    }

    public void setDefaultAttributeValue(ListAttributeID id, String defaultValue) {
	    try {
		    ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
    			    field.setDefaultFieldValue(defaultValue);
    			    sendDataUpdateEvent();
		    } else {
				log.warn("no such field: " + id);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
	    }	 
    }

    public void setDefaultAttributeValue(RadioAttributeID id, String defaultValue) {
	    try {
		    RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
    			    field.setDefaultFieldValue(defaultValue);
    			    sendDataUpdateEvent();
		    } else {
				log.warn("no such field: " + id);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
	    }	 
    }

    // The following section implements setDefaultAttributeValues for indexed attributes
    public void setDefaultAttributeValue(IndexedBooleanAttributeID id, RowID rowID, boolean defaultValue) {
	    try {
		    BooleanPropertyField field = (BooleanPropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
    			    field.setDefaultFieldValue((defaultValue ? "true" : "false"));
    			    sendDataUpdateEvent();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a boolean attribute: " + id, e);
	    }	 
    }

    public void setDefaultAttributeValue(IndexedTextAttributeID id, RowID rowID, String defaultValue) {
	    try {
		    PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
    			    field.setDefaultFieldValue(defaultValue);
    			    sendDataUpdateEvent();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a text attribute: " + id, e);
	    }	 
    }

    public void setDefaultAttributeValue(IndexedIntegralAttributeID id, RowID rowID, long defaultValue) {
	    try {
			NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + "." + rowID);
			if (field != null) {
    			    field.setDefaultFieldValue(defaultValue);
    			    sendDataUpdateEvent();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
	    }	 
    }

    public void setDefaultAttributeValue(IndexedListAttributeID id, RowID rowID, String defaultValue) {
	    try {
		    ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
    			    field.setDefaultFieldValue(defaultValue);
    			    sendDataUpdateEvent();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
	    }	 
    }

    public void setDefaultAttributeValue(IndexedRadioAttributeID id, RowID rowID, String defaultValue) {
	    try {
		    RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
    			    field.setDefaultFieldValue(defaultValue);
    			    sendDataUpdateEvent();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
	    }	 
    }

	
    // The following section implements getDefaultAttributeValues
    public boolean getDefaultAttributeValue(BooleanAttributeID id) {
	    boolean value = false;
	    try {
		    BooleanPropertyField field = (BooleanPropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
    			    String svalue = field.getDefaultFieldValue();
				// Exact comparison with "true", case-sensitive unlike getPreviousAttributeValue,
				// so "TRUE" gives false.
				if (svalue.equals("true")) {
			    	 value = true;
				}
		    } else {
				log.warn("no such field: " + id);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a boolean attribute: " + id, e);
	    }	 
	    return value;
    }

	
    public String getDefaultAttributeValue(TextAttributeID id) {
	    String value = "";
	    try {
		    PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
    			    value = field.getDefaultFieldValue();
		    } else {
				log.warn("no such field: " + id);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a text attribute: " + id, e);
	    }
	    return value;
    }
    
    public long getDefaultAttributeValue(IntegralAttributeID id) {
	    long value = 0;
	    try {
		    NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
    			String svalue = field.getDefaultFieldValue();
			    // The stored default is parsed in the field's own radix. Example: radix 16 and
			    // default "ff" give 255; a parse failure prints to standard error and returns 0.
			    value = Long.parseLong(svalue, field.getRadix());
		    }
    	    else {
    		    log.warn("no such field: " + id);
		    }
	    }  catch (java.lang.NumberFormatException e) {
		    System.err.println("Invalid numeric default value: " + value);
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
	    }
	    return value;
    }

    public String getDefaultAttributeValue(ListAttributeID id) {
	    String value = "";
	    try {
		    ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
	    	    	value = field.getDefaultFieldValue();
		    } else {
				log.warn("no such field: " + id);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
	    }    
	    return value;
    }

    public String getDefaultAttributeValue(RadioAttributeID id) {
	    String value = "";
	    try {
		    RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
	    	    	value = field.getDefaultFieldValue();
		    } else {
				log.warn("no such field: " + id);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
	    }    
	    return value;
    }

    // The following section implements getDefaultAttributeValues for indexed attributes
    public boolean getDefaultAttributeValue(IndexedBooleanAttributeID id, RowID rowID) {
	boolean value = false;
	    try {
		    BooleanPropertyField field = (BooleanPropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
    			    String svalue = field.getDefaultFieldValue();
				if (svalue.equals("true")) {
			    	 value = true;
				}
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a boolean attribute: " + id, e);
	    }
	    return value;
    }

    public String getDefaultAttributeValue(IndexedTextAttributeID id, RowID rowID) {
    String value = "";
    try {
	    PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
	    if (field != null) {
		value = field.getDefaultFieldValue();
	    } else {
			log.warn("no such field: " + id + ":" + rowID);
	    }
    } catch (ClassCastException e) {
        log.error(e.getClass().getName() + ": Not a text attribute: " + id, e);
    }
    return value;
    }

    public long getDefaultAttributeValue(IndexedIntegralAttributeID id, RowID rowID) {
	    long value = 0;
	    try {
		    NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
				String  svalue = field.getDefaultFieldValue();
				// Same radix-aware parse as the plain form, on the cell's field.
				value = Long.parseLong(svalue, field.getRadix());
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    }  catch (java.lang.NumberFormatException e) {
			System.err.println("Invalid numeric default value: " + value);
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
	    }
	    return value;
    }

    public String getDefaultAttributeValue(IndexedListAttributeID id, RowID rowID) {
	    String value = "";
	    try {
		    ChoicePropertyField field = (ChoicePropertyField) _fields.get(id.toString() + "." + rowID);
		    if (field != null) {
	    	    	value = field.getDefaultFieldValue();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
	    }
        return value;
    }

    public String getDefaultAttributeValue(IndexedRadioAttributeID id, RowID rowID) {
	    String value = "";
	    try {
		    RadioButtonPropertyField field = (RadioButtonPropertyField) _fields.get(id.toString() + "." + rowID);
		    if (field != null) {
	    	    	value = field.getDefaultFieldValue();
		    } else {
				log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
	    }
        return value;
    }


    // Gets the human readable name of the field
    public String getFieldName(AttributeID id) {
	// Reads the display text of a row-0 field only; an unknown id gives an empty string with a
	// warning.
	String result = "";
    	PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
    	if (field != null) {
    	    result = field.getDisplayText();
    	} else {
	    log.warn("attribute not found: " + id.toString());
	}
	return result;
    }

    public long getUserMinimumAttributeRows(TableID id) {
        // -1 marks an unknown table; otherwise the TableInfo minimum is returned.
        long result = -1;
        TableInfo info = (TableInfo)_propertyInfo.get(id.getID());
        if (info != null) {
            result = info.getMinRows();
        }
        return result;
    }

    public long getUserMaximumAttributeRows(TableID id) {
        // -1 for an unknown table, otherwise the maximum of the table's range.
        long result = -1;
        TableInfo info = (TableInfo)_propertyInfo.get(id.getID());
        if (info != null) {
            result = info.getRange().getMax();
        }
        return result;
    }

    /**
     * Snapshot of the table's row ids in TableInfo order. An unknown table gives an empty array
     * with a warning, and an unexpected failure is printed and yields null.
     */
    public RowID[] getRowIDs(TableID id) {
        RowID [] result = null;
        try {
            TableInfo info = (TableInfo)_propertyInfo.get(id.toString());
            if (info != null) {
                Vector rows = info.getRowIDs();
                result = new RowIDImpl[rows.size()];
                for (int i = 0; i < rows.size(); i++) {
                    result[i] = (RowID)rows.elementAt(i);
                }
            } else {
        	log.warn("no such table id: " + id.toString());
        	result = new RowID[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Creates one row's cells by cloning the model fields of the matching table property under
     * keys table__field.row. Example: table t with fields a and b and a row whose text is 3 gives
     * "t__a.3" and "t__b.3". The loop stops at the first property with that id.
     */
    private void populateTableRow(TableID tableId, RowID rowId) {
    	Vector props = _model.getAllProperties();
    	for (int i = 0; i < props.size(); i++) {
    	    Property prop = (Property)props.elementAt(i);
    	    Vector fields = prop.getFields();
    	    if (prop.getId().equals(tableId.getID())) {
	    	    for (int j = 0; j < fields.size(); j++) {
	    	        PropertyField field = (PropertyField)fields.elementAt(j);
	    	        PropertyField newField = (PropertyField)field.clone();
	    	        newField.setId(prop.getId() + "__" + field.getId() + "." + rowId.toString());
	    	        _fields.put(newField.getId(), newField);
	    	    }
	    	    break;
    	    }
       	}
    }

    /**
     * Removes exactly the keys populateTableRow created for this row.
     */
    private void removeTableRow(TableID tableId, RowID rowId) {
    	Vector props = _model.getAllProperties();
    	for (int i = 0; i < props.size(); i++) {
    	    Property prop = (Property)props.elementAt(i);
    	    Vector fields = prop.getFields();
    	    if (prop.getId().equals(tableId.getID())) {
	    	    for (int j = 0; j < fields.size(); j++) {
	    	        PropertyField field = (PropertyField)fields.elementAt(j);
	    	        _fields.remove(prop.getId() + "__" + field.getId() + "." + rowId.toString());
	    	    }
	    	    break;
    	    }
       	}
    }
    
    /**
     * The TableInfo decides the final row id from the requested one; fields are created for the
     * returned id, then a create event and the update event follow. An unknown table returns null
     * with a warning.
     */
    public RowID insertAttributeRow(TableID id, RowID rowID) {
        RowID result = null;
        try {
            TableInfo info = (TableInfo)_propertyInfo.get(id.getID());
            if (info != null) {
                result = info.insertRow(rowID);
            	populateTableRow(id, result);
            	NCS.getEventMonitor().sendEvent(new CreateIndexedAttributeEventImpl(this, id, result, OperationContext.getProgress()));
			    sendDataUpdateEvent();
            } else {
                log.warn("no such table id: " + id.toString());
            }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    public RowID insertAttributeRow(TableID id) {
        RowID result = null;
        try {
            TableInfo info = (TableInfo)_propertyInfo.get(id.getID());
            if (info != null) {
                // The TableInfo picks the new row id; the rest matches the two-argument form.
                result = info.insertRow();
            	populateTableRow(id, result);
        	NCS.getEventMonitor().sendEvent(new CreateIndexedAttributeEventImpl(this, id, result, OperationContext.getProgress()));
	    	sendDataUpdateEvent();

            } else {
                log.warn("no such table id: " + id.toString());
            }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * A RowIDImpl marked not deletable throws before anything changes. A row is deleted only while
     * the table holds more rows than its minimum. Example: minimum 1 with 2 rows deletes; with 1
     * row the call does nothing and reports nothing. The event goes out before the row and its
     * fields are removed.
     */
    public void deleteAttributeRow(TableID id, RowID rowID) {
    	if (rowID instanceof RowIDImpl) {
    	    if (!((RowIDImpl)rowID).isDeletable()) {
    	        throw new AccessViolationException("row cannot be deleted: " + rowID);
    	    }
    	}
        try {
            TableInfo info = (TableInfo)_propertyInfo.get(id.getID());
            if (info != null && (info.rowCount() > info.getMinRows())) {
        	NCS.getEventMonitor().sendEvent(new DeleteIndexedAttributeEventImpl(this, id, rowID, OperationContext.getProgress()));
            info.deleteRow(rowID);
            removeTableRow(id, rowID);
            sendDataUpdateEvent();
            }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Builds one AttributeID per model field, in model order, each field deriving its id from the
     * property id and whether the property is a table. The list comes from the model, not from
     * _fields, so it does not change with the number of table rows. A failure during the model
     * walk is logged and an empty array returned.
     */
    public AttributeID [] getAttributeIDs() {
        Vector temp = new Vector();
        AttributeID [] ids = new AttributeID[0];
        try {
            Vector props = _model.getAllProperties();
            for (int i = 0; i < props.size(); i++) {
                Property prop = (Property)props.elementAt(i);
                Vector fields = prop.getFields();
                for (int j = 0; j < fields.size(); j++) {
                    PropertyField field = (PropertyField)fields.elementAt(j);
                    temp.addElement(field.makeAttributeID(prop.getId(), (prop instanceof TableProperty)));
                }
            }
            ids = new AttributeID[temp.size()];
            for (int i = 0; i < temp.size(); i++) {
                ids[i] = (AttributeID)temp.elementAt(i);
            }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return ids;
    }

    

    /**
     * Anything that is not an NmlDirectoryEntry compares unequal; otherwise the DirectoryEntry
     * overload decides.
     */
    public boolean equals(Object x) {
        try {
            return (equals((NmlDirectoryEntry)x));
        } catch (ClassCastException e) {
            return (false);
        }
    }


    /**
     * Equal when the keys match. Otherwise the target must pass this entry's isa test for the
     * target's class and every attribute must match: indexed attributes compare the whole column
     * row by row, while plain ones are tried as text, integral, boolean, list and radio in turn,
     * the failing casts selecting the kind. The loop stops at the first mismatch.
     */
    public boolean equals(DirectoryEntry target) {
        boolean equiv = true;

        AttributeID [] allIDs = getAttributeIDs();
        
        equiv = isSameObject(target);
        if (equiv){return equiv;}
        
        equiv = (isa(target.getDirectoryEntryClass()));

        for (int i=0; (i < allIDs.length) && equiv;i++)
        {
        	try { // table object vs non-table object
        	    TableID tid = ((IndexedAttributeID)allIDs[i]).getTableID();
        	    equiv = isTableAttributeColumnEqual(this, target, tid, allIDs[i]);
        	} catch (ClassCastException e) {}
        	
        	// This cast only separates indexed ids, already compared above, from plain ones, which
        	// fall into the catch for the value comparison.
        	try // table identifier
        	{
        		IndexedAttributeID temp = (IndexedAttributeID)allIDs[i];
        	}
        	catch (ClassCastException e) // non-table identifier
        	{ 
        		try{
        			equiv = this.getAttributeValue((TextAttributeID)allIDs[i]).equals(target.getAttributeValue((TextAttributeID)allIDs[i]));
        		}
        		catch(ClassCastException e2){
        			
        		try	{
        			equiv = this.getAttributeValue((IntegralAttributeID)allIDs[i]) == target.getAttributeValue((IntegralAttributeID)allIDs[i]);
        		}
        		catch(ClassCastException e3){
        			
        		try	{
        			equiv = getAttributeValue((BooleanAttributeID)allIDs[i]) == target.getAttributeValue((BooleanAttributeID)allIDs[i]);	 
        		}   
        		catch(ClassCastException e4){
        			
        		try	{
        			equiv = this.getAttributeValue((ListAttributeID)allIDs[i]).equals(target.getAttributeValue((ListAttributeID)allIDs[i]));
        		}   
        		catch(ClassCastException e5){
				try	{
				    equiv = this.getAttributeValue((RadioAttributeID)allIDs[i]).equals(target.getAttributeValue((RadioAttributeID)allIDs[i]));
				}   
				catch(ClassCastException e6){
				}
				}
        		}
        		}
        		}
        	 	
        	}
        }
        return (equiv);
    }


    /**
     * Compares one column of a table in two entries by row position, not by row id: the row counts
     * must match, then each pair is compared as the first attribute kind whose cast succeeds.
     * Example: rows [x, y] against [x, z] fail at the second position. An id of no known indexed
     * kind gives false.
     */
    private final boolean isTableAttributeColumnEqual(DirectoryEntry left, DirectoryEntry right,
							      TableID table,
                                                              AttributeID id) {

       RowID [] leftRows = left.getRowIDs(table);
       RowID [] rightRows = right.getRowIDs(table);

       int rowCount = leftRows.length;

       if (leftRows.length != rightRows.length) {
           return false;
       }

       for (int i = 0; i < rowCount; i++) {
           try {
               if (!left.getAttributeValue((IndexedTextAttributeID)id, leftRows[i]).equals(
                    right.getAttributeValue((IndexedTextAttributeID)id, rightRows[i]))) {
                   return false;
               }
           } catch (ClassCastException e) {
               try {
                   if (left.getAttributeValue((IndexedIntegralAttributeID)id,leftRows[i]) !=
                        right.getAttributeValue((IndexedIntegralAttributeID)id, rightRows[i])) {
                       return false;
                   }
               } catch (ClassCastException e1) {
                   try {
                       if (left.getAttributeValue((IndexedBooleanAttributeID)id,leftRows[i]) !=
                            right.getAttributeValue((IndexedBooleanAttributeID)id,rightRows[i])) {
                           return false;
                        }
                   } catch (ClassCastException e2) {
                       try {
                            if (!left.getAttributeValue((IndexedListAttributeID)id, leftRows[i]).equals(
                                right.getAttributeValue((IndexedListAttributeID)id, rightRows[i]))) {
                               return false;
                            }
                       } catch (ClassCastException e3) {
                           try {
                               if (!left.getAttributeValue((IndexedRadioAttributeID)id, leftRows[i]).equals(
                                    right.getAttributeValue((IndexedRadioAttributeID)id, rightRows[i]))) {
                                   return false;
                               }
                           } catch (ClassCastException e4) {
                               return false;                       
                           }
                       }
                   }
               } 
           }
       }
       return true;
    }

/**
 * Compares keys only; a null key on the other entry or a failing lookup is logged and treated as a
 * different object.
 */
public boolean isSameObject(DirectoryEntry entry) {

        boolean	result = false;

        try {
            if (entry.getDirectoryEntryKey().equals(_key)) { // this is the same object
                result = true;
            }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    public boolean isTableOrdered(TableID id) {
        // Whether a table is ordered is decided by the model, not stored per entry.
        return (_model.isTableOrdered(id.toString()));
    }

    /**
     * The field flag getters read row-0 fields and return false with a warning when the field is
     * missing; this one reports bit 1.
     */
    public boolean isAttributeSecret(AttributeID id) {
        boolean result = false;
        try {
            PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
            if (field != null) {
                result = field.getFlags().isSet(1L);
            } else {
		log.warn("Attribute id not found: " + id);
	    }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    public boolean isAttributeVisible(AttributeID id) {
        boolean result = false;
        try {
            PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
            if (field != null) {
                // Visible means bit 8 is set.
                result = field.getFlags().isSet(8L);
            } else {
		log.warn("Attribute id not found: " + id);
	    }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Enabled is the inverse of bit 2, so a field with bit 2 clear is enabled.
     */
    public boolean isAttributeEnabled(AttributeID id) {
        boolean result = false;
        try {
            PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
            if (field != null) {
                result = !field.getFlags().isSet(2L);
            } else {
		log.warn("Attribute id not found: " + id);
	    }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Valid means bit 4 is set; containsInvalidFields relies on this test.
     */
    public boolean isAttributeValid(AttributeID id) {
        boolean result = false;
        try {
            PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
            if (field != null) {
                result = field.getFlags().isSet(4L);
            } else {
		log.warn("Attribute id not found: " + id);
	    }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Required is the inverse of bit 16: a field is required unless bit 16 is set, and a missing
     * field reports false.
     */
    public boolean isAttributeRequired(AttributeID id) {
        boolean result = false;
        try {
            PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
            if (field != null) {
                result = !field.getFlags().isSet(16L);
            } else {
		log.warn("Attribute id not found: " + id);
	    }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * The indexed flag getters read the same bits from the cell keyed by id and row; a missing
     * cell warns and returns false.
     */
    public boolean isAttributeSecret(IndexedAttributeID id, RowID rowID) {
        boolean result = false;
        try {
            PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
            if (field != null) {
                result = field.getFlags().isSet(1L);
            } else {
		log.warn("Attribute id not found: " + id + "." + rowID);
	    }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    public boolean isAttributeVisible(IndexedAttributeID id, RowID rowID) {
        boolean result = false;
        try {
            PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
            if (field != null) {
                result = field.getFlags().isSet(8L);
            } else {
		log.warn("Attribute id not found: " + id + "." + rowID);
	    }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    public boolean isAttributeEnabled(IndexedAttributeID id, RowID rowID) {
        boolean result = false;
        try {
            PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
            if (field != null) {
                result = !field.getFlags().isSet(2L);
            } else {
		log.warn("Attribute id not found: " + id + "." + rowID);
	    }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    public boolean isAttributeValid(IndexedAttributeID id, RowID rowID) {
        boolean result = false;
        try {
            PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
            if (field != null) {
                result = field.getFlags().isSet(4L);
            } else {
		log.warn("Attribute id not found: " + id + "." + rowID);
	    }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    public boolean isAttributeRequired(IndexedAttributeID id, RowID rowID) {
        boolean result = false;
        try {
            PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
            if (field != null) {
                result = !field.getFlags().isSet(16L);
            } else {
		log.warn("Attribute id not found: " + id + "." + rowID);
	    }
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        return result;
    }

    
    /**
     * Enable or disable the attribute
     * @param newState boolean Whether to enable or not
     */
    public void setAttributeEnabled(AttributeID id, boolean newState, Justification justification) {
		try {
	        PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
			// Enabling clears bit 2 and disabling sets it, the encoding isAttributeEnabled reads;
			// the justification is passed to ModelFlags with the change.
			if(newState) {
			    field.getFlags().unsetFlag(2L, justification);
			} else {
			    field.getFlags().setFlag(2L, justification);
			}
        	NCS.getEventMonitor().sendEvent(new ChangeAttributeFlagsEventImpl(this, id, OperationContext.getProgress()));
	    	sendDataUpdateEvent();
	        } else {
	    	    log.warn("Attribute id not found: " + id);
	        }
		} catch (Exception e) {
	    	log.error(e.getClass().getName() + ": " + e.getMessage(), e);
		}
    }
    
    /**
     * Show or hide the attribute
     * @param newState boolean Whether to show or hide
     */
    public void setAttributeVisible(AttributeID id, boolean newState, Justification justification) {
		try {
        	PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
                if (field != null) {
	    			// Showing sets bit 8 and hiding clears it, followed by a flag event and the
	    			// update event.
	    			if(newState) {
	    			    field.getFlags().setFlag(8L, justification);
	        		} else {
	        		    field.getFlags().unsetFlag(8L, justification);
	    			}
        			NCS.getEventMonitor().sendEvent(new ChangeAttributeFlagsEventImpl(this, id, OperationContext.getProgress()));

	        		sendDataUpdateEvent();
            	} else {
		    		log.warn("Attribute id not found: " + id);
    	    	}
		} catch (Exception e) {
	    	log.error(e.getClass().getName() + ": "+  e.getMessage(), e);
		}
    }
    
    /**
     * Mark the attribute valid or invalid
     * @param newState boolean Whether to mark valid or invalid
     */
    public void setAttributeValid(AttributeID id, boolean newState, Justification justification) {
	    try {
	        PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
    			// Marking valid sets bit 4 and marking invalid clears it.
    			if(newState) {
    			    field.getFlags().setFlag(4L, justification);
    			} else {
    			    field.getFlags().unsetFlag(4L, justification);
    			}
    			NCS.getEventMonitor().sendEvent(new ChangeAttributeFlagsEventImpl(this, id, OperationContext.getProgress()));

	        	sendDataUpdateEvent();
	    	} else {
	    		log.warn("Attribute id not found: " + id);
	    	}
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }
    
    /**
     * Set the attribute required or optional
     * @param newState boolean Whether to set required or optional
     */
    public void setAttributeRequired(AttributeID id, boolean newState, Justification justification) {
		try {
	        PropertyField field = (PropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
    			// Required clears bit 16 and optional sets it, the inverse encoding
    			// isAttributeRequired reads.
    			if(newState) {
    			    field.getFlags().unsetFlag(16L, justification);
    			} else {
    			    field.getFlags().setFlag(16L, justification);
    			}
				NCS.getEventMonitor().sendEvent(new ChangeAttributeFlagsEventImpl(this, id, OperationContext.getProgress()));
	        	sendDataUpdateEvent();
	    	} else {
	    		log.warn("Attribute id not found: " + id);
	    	}
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }
    
    /**
     * Enable or disable the attribute value
     * @param newState boolean Whether to enable or not
     */
    public void setAttributeEnabled(IndexedAttributeID id, RowID rowID, boolean newState, Justification justification) {
	try {
	        PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
	        if (field != null) {
			// Same encoding as the plain setter, applied to one cell, with the row carried in the
			// flag event.
			if(newState) {
			    field.getFlags().unsetFlag(2L, justification);
			} else {
			    field.getFlags().setFlag(2L, justification);
			}
			NCS.getEventMonitor().sendEvent(new ChangeAttributeFlagsEventImpl(this, id, rowID, OperationContext.getProgress()));
        	sendDataUpdateEvent();
	    } else {
	    		log.warn("Attribute id not found: " + id + "." + rowID);
	    	}
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Show or hide the attribute value
     * @param newState boolean Whether to show or hide
     */
    public void setAttributeVisible(IndexedAttributeID index, TableID table, boolean newState, Justification justification) {
    	// Applies the visibility to this column in every current row of the table, with one flag
    	// event and one update event per row; a missing cell is warned about and skipped.
    	TableInfo info = (TableInfo)_propertyInfo.get(table.getID());
    	if (info != null) {
    		Vector rowIds = info.getRowIDs();
    		for(int i = 0; i < rowIds.size(); i++) {
    		    RowID row = (RowID)rowIds.elementAt(i);
                PropertyField field = (PropertyField)_fields.get(index.toString() + "." + row);
                if (field != null) {
		    		if (newState) {
		    		    field.getFlags().setFlag(8L, justification);
		    		} else {
		    		    field.getFlags().unsetFlag(8L, justification);
		    		}
        			NCS.getEventMonitor().sendEvent(new ChangeAttributeFlagsEventImpl(this, index, row, OperationContext.getProgress()));
	        		sendDataUpdateEvent();
    			} else {
	    			log.warn("Attribute id not found: " + index + "." + row);
	    		}
    		}
    	} else {
    	    log.warn("Table not found: " + table);
    	}
    }
    
    /**
     * Enable or disable a table row
     * @param newState boolean New state for attributes
     */
    public void setAttributeRowEnabled(TableID table, RowID row, boolean newState, Justification justification) {
        // Sets or clears bit 2 on every column of one row, found through the model's table
        // property. No flag-change event is sent here, only an update event per cell.
        TableInfo info = (TableInfo)_propertyInfo.get(table.getID());
        if (info != null) {
            Vector props = _model.getAllProperties();
            for (int i = 0; i < props.size(); i++) {
                Property prop = (Property)props.elementAt(i);
                if (prop.getId().equals(table.getID())) {
                    Vector fields = prop.getFields();
                    for (int j = 0; j < fields.size(); j++) {
                        PropertyField field = (PropertyField)fields.elementAt(j);
                        PropertyField theField = (PropertyField)_fields.get(table.getID() + "__" + field.getId() + "." + row);
                        if (theField != null) {
    	    		        if (newState) {
    	    		            theField.getFlags().unsetFlag(2L, justification);
    	    		        } else {
    	    		            theField.getFlags().setFlag(2L, justification);
    	    		        }
        		        sendDataUpdateEvent();
    			        } else {
	    			        log.warn("Attribute id not found: " + table.getID() + "__" + field.getId() + "." + row);
	    		        }
                    }
                    break;
                }
            }
        } else {
       	    log.warn("Table not found: " + table);
        }
        
    }


    /**
     * Mark the attribute valid or invalid
     * @param newState boolean Whether to mark valid or invalid
     */
    public void setAttributeValid(IndexedAttributeID id, RowID rowID, boolean newState, Justification justification) {
		try {
	        PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
	        if (field != null) {
    			if(newState) {
    			    // Same bit 4 encoding as the plain setter, on one cell.
    			    field.getFlags().setFlag(4L, justification);
    			} else {
    			    field.getFlags().unsetFlag(4L, justification);
    			}
				NCS.getEventMonitor().sendEvent(new ChangeAttributeFlagsEventImpl(this, id, rowID, OperationContext.getProgress()));
	        	sendDataUpdateEvent();
	    	} else {
	    	    log.warn("Attribute id not found: " + id + "." + rowID);
    		}
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Set the attribute required or optnional
     * @param newState boolean Whether to set required or optional
     */
    public void setAttributeRequired(IndexedAttributeID id, RowID rowID, boolean newState, Justification justification) {
	try {
	        PropertyField field = (PropertyField)_fields.get(id.toString() + "." + rowID);
	        if (field != null) {
    			// Same inverted bit 16 encoding as the plain setter, on one cell.
    			if(newState) {
    			    field.getFlags().unsetFlag(16L, justification);
    			} else {
    			    field.getFlags().setFlag(16L, justification);
    			}
				NCS.getEventMonitor().sendEvent(new ChangeAttributeFlagsEventImpl(this, id, rowID, OperationContext.getProgress()));
	        	sendDataUpdateEvent();
	    	} else {
	    	    log.warn("Attribute id not found: " + id + "." + rowID);
    		}
        } catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }


    public void setAttributeRange(IntegralAttributeID id, AttributeRange range) {
	    try {
		    NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + ".0");
	    	if (field != null) {
				// A range whose minimum exceeds its maximum is rejected with an error log; a
				// minimum equal to the maximum is allowed. The current value is not checked
				// against the new bounds.
				if (range.getMin() <= range.getMax()){
	    			field.setMinMax(range.getMin(), range.getMax());
			    	sendDataUpdateEvent();
				} else {
		    	    log.error("improper range or value: min=" + range.getMin() + " max=" + range.getMax());
				}
			} else {
		        log.warn("no such field: " + id);
      	    }
        } catch (ClassCastException e) {
        	log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
        }
    }

    public void setAttributeRange(IntegralAttributeID id, AttributeRange range, long setValue) {
        try {
    		NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + ".0");
    		if (field != null) {
    			// Applies only when min <= setValue <= max. Example: range 1..10 with value 10
    			// succeeds; value 11 leaves both range and value unchanged.
    			if ((range.getMin() <= range.getMax()) && (setValue >= range.getMin()) && (setValue <= range.getMax())) {
    			    field.setMinMax(range.getMin(), range.getMax());
    			    field.setFieldValue(setValue);
    			    sendDataUpdateEvent();
    			} else {
    	    		log.error("improper range or value: min=" + range.getMin() + " max=" + range.getMax() + " value=" + setValue);
    			}
    		} else {
               log.warn("no such field: " + id);
    		}
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
        }
    }

    public void setAttributeRange(IndexedIntegralAttributeID id, RowID rowID, AttributeRange range) {
		try {
    		NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + "." + rowID);
    		if (field != null) {
                // Indexed form of the range check, without a value.
                if (range.getMin() <= range.getMax()) {
    			field.setMinMax(range.getMin(), range.getMax());
    			sendDataUpdateEvent();
    		    } else {
    	    		log.error("improper range or value: min=" + range.getMin() + " max=" + range.getMax());
    		    }
    		} else {
               log.warn("no such field: " + id + ":" + rowID);
    		}
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
        }
    }

    public void setAttributeRange(IndexedIntegralAttributeID id, RowID rowID, AttributeRange range, long setValue) {
		try {
    		NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + "." + rowID);
    		if (field != null) {
	    		// Same inclusive check as the plain form, applied to one cell.
	    		if ((range.getMin() <= range.getMax()) && (setValue >= range.getMin()) && (setValue <= range.getMax())) {
	    			field.setMinMax(range.getMin(), range.getMax());
		    		field.setFieldValue(setValue);
			    	sendDataUpdateEvent();
				} else {
	    			log.error("improper range or value: min=" + range.getMin() + " max=" + range.getMax() + " value=" + setValue);
				}
			} else {
               log.warn("no such field: " + id + ":" + rowID);
			}
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
        }
    }
    
    
    /**
     * Clamps a range that does not fit an int: a minimum above Integer.MAX_VALUE sets both ends to
     * it, and a maximum above it is lowered to it, writing back into the caller's range object.
     * Then a minimum above the maximum or below 0 is rejected; otherwise both ends are stored as
     * ints. Example: 3..2^40 becomes 3..2147483647 and is stored.
     */
    public void setTableRange(TableID id, TableRange range) {
    	TableInfo info = (TableInfo)_propertyInfo.get(id.getID());
	    if (info != null) {
	    	if (range.getMin() > Integer.MAX_VALUE) {
				range.set(Integer.MAX_VALUE, Integer.MAX_VALUE);
		    	sendDataUpdateEvent();
	    	}
	    	if (range.getMax() > Integer.MAX_VALUE) {
				range.set(range.getMin(), Integer.MAX_VALUE);
		    	sendDataUpdateEvent();
	    	}
	    	if ((range.getMin() > range.getMax()) || (range.getMin() < 0)) {	    			    	    
		        log.error("invalid table range: min=" + range.getMin() + " max=" + range.getMax());
	    	} else {
	    	    info.setMinRows((int)range.getMin());
	    	    info.setMaxRows((int)range.getMax());
		    	sendDataUpdateEvent();
	    	}	    				
		} else {
            log.error("invalid table id: " + id);
	    }
	}
    
    public TableRange getTableRange(TableID id) {
    	TableInfo info = (TableInfo)_propertyInfo.get(id.getID());
    	TableRange range = null;

	    if (info != null) {
	    	// Returns the TableInfo's own range object, or null for an unknown table.
	    	range = info.getRange();
	    }	    				
		return (range);
	}

    public AttributeRange getAttributeRange(IntegralAttributeID id) {
    	Range range = null;
    	try {
	    	NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + ".0");
    		if (field != null) {
				// A new Range is built from the field's current bounds on each call.
				range = new Range(field.getMin(), field.getMax());
    		} else {
	        	log.warn("no such field: " + id);
        	}
    	} catch (ClassCastException e) {
           	log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
    	}
    	return range;
    }

    public AttributeRange getAttributeRange(IndexedIntegralAttributeID id, RowID rowID) {
    	Range range = null;
    	try {
	    	NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + "." + rowID);
    		if (field != null) {
				range = new Range(field.getMin(), field.getMax());
    		} else {
	        	log.warn("no such field: " + id + ":" + rowID);
        	}
    	} catch (ClassCastException e) {
           	log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
    	}
    	return range;
    }

    
    public void setAttributeRadix(IntegralAttributeID id, long radix) {
	    try {
		    NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + ".0");
		    if (field != null) {
				// The radix is narrowed to int before it is stored.
				field.setRadix((int)radix);
		    	sendDataUpdateEvent();
		    } else {
  				log.warn("no such field: " + id);
  		    }
	    } catch (ClassCastException e) {
	        log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
	    }	    				
    }
    
    public long getAttributeRadix(IntegralAttributeID id) {
        // Defaults to 10 when the field is missing or not numeric.
        long result = 10;
	try {
	        NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
			result = field.getRadix();
	        } else {
 		    log.warn("no such field: " + id);
	        }
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
        } 
        return result;
    }
    
    public void setAttributeRadix(IndexedIntegralAttributeID id, RowID rowID, long radix) {
	try {
	    NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + "." + rowID);
	    if (field != null) {
		field.setRadix((int)radix);
    		sendDataUpdateEvent();
	    } else {
		    log.warn("no such field: " + id + ":" + rowID);
   		}
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
        }	    				
    }

    public long getAttributeRadix(IndexedIntegralAttributeID id, RowID rowID) {
        long result = 10;
	try {
            NumericPropertyField field = (NumericPropertyField)_fields.get(id.toString() + "." + rowID);
            if (field != null) {
		    result = field.getRadix();
            } else {
  			log.warn("no such field: " + id + ":" + rowID);
            }
	} catch (ClassCastException e) {
	   log.error(e.getClass().getName() + ": Not a numeric attribute: " + id, e);
	} 
 	return result;
    }

    public void addAttributeChoice(ListAttributeID id, String choice) {
	    try {
	        ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
    			// Choice changes send an update event but no change-attribute event and need no
    			// write permission.
    			field.addChoice(choice);
	        	sendDataUpdateEvent();
	    	} else {
 		    log.warn("no such field: " + id);
	    	}
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
        }		
    }

    public void addAttributeChoice(RadioAttributeID id, String choice) {
	try {
	        RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
			field.addChoice(choice);
	        	sendDataUpdateEvent();
	    	} else {
 		    log.warn("no such field: " + id);
	    	}
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
        }		
    }

    public void removeAttributeChoice(ListAttributeID id, String choice) {
	    try {
	        ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
    			field.removeChoice(choice);
	        	sendDataUpdateEvent();
	    	} else {
 		    log.warn("no such field: " + id);
	    	}
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
        }		
    }

    public void removeAttributeChoice(RadioAttributeID id, String choice) {
	    try {
	        RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
			field.removeChoice(choice);
	        	sendDataUpdateEvent();
	    	} else {
 		    log.warn("no such field: " + id);
	    	}
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
        }		
    }

    public void setAttributeChoices(ListAttributeID id, String [] choices) {
	    try {
	        ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
    			field.setChoices(choices);
	        	sendDataUpdateEvent();
	    	} else {
 		    log.warn("no such field: " + id);
	    	}

        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
        }	
    }


    public void setAttributeChoices(RadioAttributeID id, String [] choices) {
	try {
	        RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
			field.setChoices(choices);
	        	sendDataUpdateEvent();
	    	} else {
 		    log.warn("no such field: " + id);
	    	}

        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
        }	
    }

    public void setAttributeChoices(ListAttributeID id, String [] choices, String setValue) {
	    // Replaces the choices before setting the value, so the value can be one of the new
	    // choices; only the value setter checks write permission.
	    setAttributeChoices(id, choices);
	    setAttributeValue(id, setValue);
    }

    public void setAttributeChoices(RadioAttributeID id, String [] choices, String setValue) {
	    setAttributeChoices(id, choices);
	    setAttributeValue(id, setValue);
    }

    public String [] getAttributeChoices(ListAttributeID id) {
        String [] result = null;
	    try {
	        ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
			result = field.getChoices();
	    	} else {
			log.warn("no such field: " + id);
	    	}
	    } catch (ClassCastException e) {
        		log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
	    }		
	    return result;
    }

    public String [] getAttributeChoices(RadioAttributeID id) {
        String [] result = null;
	    try {
	        RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + ".0");
	        if (field != null) {
			result = field.getChoices();
	    	} else {
			log.warn("no such field: " + id);
	    	}
	    } catch (ClassCastException e) {
        		log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
	    }		
	    return result;
    }

    public void addAttributeChoice(IndexedListAttributeID id, RowID rowID, String choice) {
	    try {
		    // Indexed choice methods act on one cell's field, keyed by the row id's text.
		    ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
			field.addChoice(choice);
	        	sendDataUpdateEvent();
		    } else {
 		    log.warn("no such field: " + id + ":" + rowID);
		    }
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
        }		
    }

    public void addAttributeChoice(IndexedRadioAttributeID id, RowID rowID, String choice) {
	    try {
		    RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
			field.addChoice(choice);
	        	sendDataUpdateEvent();
		    } else {
 		    log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
        }		
    }

    public void removeAttributeChoice(IndexedListAttributeID id, RowID rowID, String choice) {
	    try {
		    ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
			field.removeChoice(choice);
				sendDataUpdateEvent();
		    } else {
 		    log.warn("no such field: " + id + ":" + rowID);
		    }
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
        }		
    }

    public void removeAttributeChoice(IndexedRadioAttributeID id, RowID rowID, String choice) {
	    try {
		    RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
			    field.removeChoice(choice);
	        	sendDataUpdateEvent();
		    } else {
 		    log.warn("no such field: " + id + ":" + rowID);
		    }
	    } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
        }		
    }

    public void setAttributeChoices(IndexedListAttributeID id, RowID rowID, String [] choices) {
	    try {
		    ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + "." + rowID);
		    if (field != null) {
			    field.setChoices(choices);
	        	sendDataUpdateEvent();
		    } else {
 		    log.warn("no such field: " + id + ":" + rowID);
		    }
		    
	    } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
        }	
    }

    public void setAttributeChoices(IndexedRadioAttributeID id, RowID rowID, String [] choices) {
	try {
	        RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + "." + rowID);
	        if (field != null) {
			field.setChoices(choices);
	        	sendDataUpdateEvent();
	    	} else {
 		    log.warn("no such field: " + id + ":" + rowID);
	    	}
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
        }	
    }

    public void setAttributeChoices(IndexedListAttributeID id, RowID rowID, String [] choices, String setValue) {
	setAttributeChoices(id, rowID, choices);
	setAttributeValue(id, rowID, setValue);
    }

    public void setAttributeChoices(IndexedRadioAttributeID id, RowID rowID, String [] choices, String setValue) {
	    setAttributeChoices(id, rowID, choices);
	    setAttributeValue(id, rowID, setValue);
    }

    public String [] getAttributeChoices(IndexedListAttributeID id, RowID rowID) {
        String [] result = null;
        try {
            ChoicePropertyField field = (ChoicePropertyField)_fields.get(id.toString() + "." + rowID);
            if (field != null) {
            	result = field.getChoices();
            } else {
  			log.warn("no such field: " + id + ":" + rowID);
            }
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a list attribute: " + id, e);
        }		
        return result;
    }


    public String [] getAttributeChoices(IndexedRadioAttributeID id, RowID rowID) {
        String [] result = null;
        try {
            RadioButtonPropertyField field = (RadioButtonPropertyField)_fields.get(id.toString() + "." + rowID);
            if (field != null) {
            	result = field.getChoices();
            } else {
  			log.warn("no such field: " + id + ":" + rowID);
            }
        } catch (ClassCastException e) {
            log.error(e.getClass().getName() + ": Not a radio button attribute: " + id, e);
        }		
        return result;
    }


    /**
     * Joins the type name and each signature attribute's value with "-". Example: type T with a
     * text value a and an integral value 5 gives "T-a-5". Attribute kinds outside the five handled
     * ones are skipped.
     */
    public String getSignature() {
        String result = this.getTypeName();
        AttributeID [] ids = this.getSignatureIDs();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] instanceof TextAttributeID) {
                result = result + "-" + getAttributeValue(((TextAttributeID)ids[i]));
            }
            else if (ids[i] instanceof BooleanAttributeID) {
                result = result + "-"  + getAttributeValue(((BooleanAttributeID)ids[i]));
            }
            else if (ids[i] instanceof IntegralAttributeID) {
                result = result + "-"  + getAttributeValue(((IntegralAttributeID)ids[i]));
            }
            else if (ids[i] instanceof ListAttributeID) {
                result = result + "-"  + getAttributeValue(((ListAttributeID)ids[i]));
            }
            else if (ids[i] instanceof RadioAttributeID) {
                result = result + "-"  + getAttributeValue(((RadioAttributeID)ids[i]));
            }
        }
        return result;
    }

    /**
     * Each model signature element has the form "table.column", and the first non-indexed
     * attribute id with that table and column is taken; elements with no match are skipped. A
     * malformed element throws inside the try, the trace is printed, and an empty array results.
     */
    public AttributeID [] getSignatureIDs() {
        Vector resultv = new Vector();
        AttributeID[] result = new AttributeID[0];
        AttributeID [] allids = this.getAttributeIDs();
        try {
            Vector sigElements = _model.getSignature();
            for (int i = 0; i < sigElements.size(); i++) {
                StringTokenizer tokenizer = new StringTokenizer((String)sigElements.elementAt(i), ".");
                String table = tokenizer.nextToken();
                String column = tokenizer.nextToken();
                for (int j=0; j < allids.length; j++) {
                    if (!(allids[j] instanceof IndexedAttributeID)) {
                        if (allids[j].getTable().equals(table) && allids[j].getColumn().equals(column)) {
                            resultv.addElement(allids[j]);
                            break;
                        }
                    }
                }
            }
            result = new AttributeID[resultv.size()];
            for (int i = 0; i < resultv.size(); i++) {
                result[i] = (AttributeID)resultv.elementAt(i);
            }
        } catch (Exception e) {
                e.printStackTrace();
       }
       return result;
    }

    /**
     * Compare this DirectoryTree to another DirectoryTree and return a Comparison object
     * @param targetTree DirectoryTree to which this one is compared
     * @return Comparison object containing the result of the comparison
     * @throws DriverInterruptedException from DirectoryEntry.copyTo
     */
    public Comparison compareTo(DirectoryEntry targetTree) throws DriverInterruptedException {
    	// Uses the progress of the current operation.
    	return compareTo(targetTree, OperationContext.getProgress());
    }

    
    /**
     * Compare this DirectoryTree to another DirectoryTree and return a Comparison object
     * @param targetTree DirectoryTree to which this one is compared
     * @return Comparison object containing the result of the comparison
     */
    public Comparison compareTo(DirectoryEntry targetTree, Progress progress) throws DriverInterruptedException {
        
        // make a copy in the temporary folder before comparison
        
        DirectoryEntry tempFolder = NCS.getTemporaryFolder();
        // Copies this subtree into the temporary folder and diffs the copy, not this entry,
        // against the target; the copy needs a user context and write access like any copyTo.
        DirectoryEntry copy = copyTo(tempFolder);
        
        DiffTree diffTree = new DiffTree();
        diffTree.doDiff(copy, targetTree, progress);
        return (Comparison)diffTree;
    }

    /**
     * Compute the transformation necessary to make this DirectoryTree match the target tree
     * @param targetTree DirectoryTree to which this one is compared
     * @return Comparison object containing the result of the transformation
     */
    public Comparison computeTransformation(DirectoryEntry targetTree) throws DriverInterruptedException {
    	return computeTransformation(targetTree, OperationContext.getProgress());
    }

    /**
     * Compute the transformation necessary to make this DirectoryTree match the target tree
     * @param targetTree DirectoryTree to which this one is compared
     * @return Comparison object containing the result of the transformation
     */
    public Comparison computeTransformation(DirectoryEntry targetTree, Progress progress) throws DriverInterruptedException {
        // Diffs this entry itself against the target, without the temporary copy compareTo makes.
        Comparison result = null;
        DiffTree diffTree = new DiffTree();
        diffTree.doDiff(this, targetTree, progress);
        return (Comparison)diffTree;
    }



    // RELATIONSHIPS
    
    public Vector getRelations() {
        // Loads relations once from DataService; a failure or a null answer leaves an empty list,
        // so this method never returns null.
        if (_relations == null) {
            try {
                _relations = DataService.getCurrent().getRelationships(_key);
            } catch (Exception e) {
                log.error(e.getClass().getName() + ": " + e.getMessage(), e);
            }
            if (_relations == null) {
                _relations = new Vector();
            }
        }
        return _relations;

    }

    public void setRelations(Vector relations) {
        _relations = relations;
    }

    /**
     * Synchronized with unrelate on the same entry. A relation equal to one already held is
     * ignored; a new one is marked with setAdded and stored, then the update event is sent.
     */
    public synchronized void addRelation(Relation r) {
        Vector relations = getRelations();
        int i;
        for (i = 0; i < relations.size(); i++) {
            Relation relation = (Relation)relations.elementAt(i);
            if (r.equals(relation)) {
                break;
            }
        }
        if (i == relations.size()) {
            r.setAdded();
            relations.addElement(r);
            
            sendDataUpdateEvent();

        }
    }
    

    public void addRelatedTarget(DirectoryEntryKey source, DirectoryEntryKey target, 
            				     String name, String inverseName) {
        Relation relation = new Relation(source, target, name, inverseName);
        addRelation(relation);
    }

    
    /**
     * For an NmlDirectoryEntry target both sides are written, the other side with the names
     * swapped: relating A to B as "owns"/"ownedBy" gives A owns B and B ownedBy A. The reference
     * branch writes only this side, and any other target throws.
     */
    public void relate(DirectoryEntry target, String name, String inverseName) { 
        if (target instanceof NmlDirectoryEntry) {
            addRelatedTarget(this.getDirectoryEntryKey(), target.getDirectoryEntryKey(), 
                             name, inverseName);
            ((NmlDirectoryEntry)target).addRelatedTarget(
                    target.getDirectoryEntryKey(), this.getDirectoryEntryKey(), inverseName, name);
        } else if (target instanceof NmlDirectoryEntryReference) {
            addRelatedTarget(this.getDirectoryEntryKey(), target.getDirectoryEntryKey(), 
                    name, inverseName);
        } else {
            throw new RuntimeException("target of relation must be an NmlDirectoryEntry");
        }
    }

    
    public void unrelate(String name) {
        // A null target matches every live relation with this name.
        unrelate(null, name);
    }

    /**
     * Marks each matching live relation deleted, then loads its target and removes the inverse
     * relation there. On each side a relation already marked deleted is not matched again. A
     * target that cannot be loaded is logged, and the local relation stays marked deleted.
     */
    public synchronized void unrelate(DirectoryEntry target, String name) { 
        Vector relations = getRelations();
        for (int i = 0; i < relations.size(); i++) {
            Relation relation = (Relation)relations.elementAt(i);
            if (((target == null) || (relation.getTarget().equals(target.getDirectoryEntryKey()))) &&
                 relation.getName().equals(name) &&
                 !relation.isDeleted()) {
                relation.setDeleted();
		        sendDataUpdateEvent();
		        DirectoryEntryKey key = relation.getTarget();
                try {
                    DirectoryEntry other = DataService.getCurrent().load(key);
                    other.unrelate(this, relation.getInverseName());
                } catch (Exception e) {
                    log.error(e.getClass().getName() + ": " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Loads the live targets of relations with this name for the current user; deleted relations
     * are skipped, and a target that fails to load is logged and left out. A missing user context
     * throws before any target is loaded.
     */
    public DirectoryEntryEnumeration getRelated(String name) { 
        Vector resultv = new Vector();
        DirectoryEntryEnumeration result = new DirectoryEntryEnumerationImpl(resultv);
        Vector relations = getRelations();
        UserContext userContext = OperationContext.getUserContext();
        if (userContext == null) {
            throw new AccessViolationException("Unknown user access denied");
        }
        for (int i = 0; i < relations.size(); i++) {
            Relation relation = (Relation)relations.elementAt(i);
            if (relation.getName().equals(name) && (!relation.isDeleted())) {
                try {
                    resultv.addElement(DataService.getCurrent().load(relation.getTarget(), userContext));
                } catch (Exception e) {
                    log.error(e.getClass().getName() + ": " + e.getMessage(), e);
                }
            }
        }
        result = new DirectoryEntryEnumerationImpl(resultv);
        return result;
    }
    

    //Return the number of children contained in this DirectoryEntry instance.
    public int getChildCount() {return (getChildKeys().size());}

    /**
	 * Get a copy of the baseline for this object
	 * @return DirectoryEntry baseline copy
	 */
	public DirectoryEntry getBaseline() throws DriverInterruptedException {
		// Finds the version tagged "_BaSeLiNe_" for this key and copies it into the temporary
		// folder, so the caller gets a separate tree to work on. No baseline version, or one that
		// loads as null, gives null; any failure is wrapped in a RuntimeException.
		DirectoryEntry result = null;
	    UserContext userContext = OperationContext.getUserContext();
	    if (userContext == null) {
	        throw new AccessViolationException("Read access by unknown user denied: " + getName());
	    }

	    try {
	        DirectoryEntryKey baseKey = Database.getVersion(getDirectoryEntryKey(), "_BaSeLiNe_");
	        if (baseKey != null) {
				DirectoryEntry original = DataService.getCurrent().load(baseKey, userContext);
				if (original != null) {
					DirectoryEntry temp = NCS.getTemporaryFolder();
					result = original.copyTo(temp);
				}
			}

		} catch (Exception e) {
		    throw new RuntimeException(e.toString() + ": " + e.getMessage());
		}
	    
	    return result;
	}

	/**
	 * Establish this object tree as its own baseline
	 */
	public void setBaseline() throws DriverInterruptedException {
		// The baseline version is stamped with the current time in milliseconds; access denials
		// propagate, other failures are only printed.
		GregorianCalendar cal = new GregorianCalendar();
		try {
		    Database.createVersion(this.getDirectoryEntryKey(), cal.getTimeInMillis(), "_BaSeLiNe_", "");
		} catch (AccessViolationException e) {
		    throw e;
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    
	}

	/**
	 * Compare this DirectoryTree to its baseline tree and return a Comparison object
	 * @return Comparison object containing the result of the comparison
	 * @throws DriverInterruptedException
	 */
	public Comparison compareToBaseline() throws DriverInterruptedException {
	    
	    // The stored baseline is the source and this entry the target, so the result describes the
	    // changes from the baseline to the current state.
	    DirectoryEntry baseline = getBaseline();
		if (baseline == null) {
			throw new RuntimeException("No baseline found");
		}
		Comparison result = baseline.computeTransformation(this); // this is the target
		
		return result;
	}

	/**
	 * Compare this DirectoryTree to its baseline tree and return a Comparison object
	 * @return Comparison object containing the result of the comparison
	 * @throws DriverInterruptedException
	 */
	public Comparison compareToBaseline(Progress progress) throws DriverInterruptedException {
		// Same as the other form, with the caller's progress passed to the diff.
		DirectoryEntry baseline = getBaseline();
		if (baseline == null) {
			throw new RuntimeException("No baseline found");
		}
		Comparison result = baseline.computeTransformation(this, progress); // this is the target
		
		return result;
	}

	public void revertToBaseline() throws DriverInterruptedException {
	    
	}

	public boolean accepts (DirectoryEntryClass aClass, boolean asShortcut) {
	    return accepts(aClass.toString(), asShortcut);
	}


	/**
	 * Walks the palette for an entry whose class this type passes isa for. A max of -1 means
	 * unlimited; otherwise children are loaded and counted only when max is not above the child
	 * count, so with fewer children than max the count stays 0. Example: max 2 with children A, A,
	 * B where A matches gives count 2, not below 2, so that palette entry refuses and the loop
	 * tries the next one. asShortcut is not consulted.
	 */
	public boolean accepts(String typeName, boolean asShortcut) {
	    boolean result = false;
	    for (int i = 0; i < _acceptsVector.size(); i++) {
	        PaletteEntry ao = (PaletteEntry)_acceptsVector.elementAt(i);
	        if (isa(typeName, ao.getDirectoryEntryClass().toString())) {	        
	            int max = ao.getMaxEntries();
	            int count = 0;
	            Vector childKeys = this.getChildKeys();
	            if (max > -1 && max <= childKeys.size()) {
	                for (int j = 0; j < childKeys.size(); j++) {
	                    try {
	                        DirectoryEntry child = DataService.getCurrent().load((DirectoryEntryKey)childKeys.elementAt(j));
	                        if (child.isa(ao.getDirectoryEntryClass())) {
	                            count++;
	                        }
	                    } catch (Exception e) {
	                        log.error(e.getClass().getName() + ": " + e.getMessage(), e);
      	                }
	                }
	            }
	            if (max == -1  || count < max) {
	                result = true;
	                break;
	            }
	        }
	    }
	    return result;
	}


    public void lock(boolean recursive) throws DriverInterruptedException {	
    	// Write permission is checked first, then the Access is locked for the current user; there
    	// is no null check on the user context here.
    	checkWritePermission();
    	_access.lock(OperationContext.getUserContext().getUserID());
    }

    public void unlock(boolean recursive) throws DriverInterruptedException {
    	// Write permission is checked before the lock is released.
    	checkWritePermission();	    	
    	_access.unlock();
    }

    public String getFieldHelp (AttributeID id) {
	return ("");
    }

    public void setAccess (int access) {
        // Bit 0x400 is always ORed in before storing. Example: 0x003 is stored as 0x403. With no
        // Access object nothing happens, not even the lazy default.
        access |= 0x400;
        if (_access != null) {
            _access.setAccess(access);

            sendDataUpdateEvent();
        }
    }
    

    public void setAccess (String sector, String operation, String permission) {
        if (_access != null) {
            // Changes one permission, then sends a permissions event followed by the update event;
            // with no Access object the call does nothing.
            _access.setAccess (sector, operation, permission);
            NCS.getEventMonitor().sendEvent(new ChangePermissionsEventImpl(this, OperationContext.getProgress()));

            sendDataUpdateEvent();
        }
    }
    
    public DirectoryEntryKey getDirectoryEntryKey () { return (_key); };

    public String toXML (DirectoryEntryXMLFilter filter) {
        return null;
    }

    /**
     * Serializes through the visitor: an InstanceEncoder walks this entry via visit and
     * getInstance returns the text. Encoding errors are logged and whatever the encoder built is
     * returned, or "" if the encoder was never created.
     */
    public String toXML() {
    	InstanceEncoder encoder = null;
        String result = "";
        try {
            encoder = new InstanceEncoder();
            visit(encoder, null);
    	} catch (Exception e) {
            log.error(e.getClass().getName() + ": " + e.getMessage(), e);
        }
        if (encoder != null) {
            result = encoder.getInstance();
        }
        return result;
    }

	public void markContextForRollback() {
        // The flag is set through OperationContext's static setter, so it marks the current
        // operation rather than this entry.
        OperationContext.setRollback(true);
	}
    
    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
    	// Double dispatch: the visitor's NmlDirectoryEntry callback decides what to do and what to
    	// return.
    	return visitor.visitNmlDirectoryEntry(this, arg);
    }
    
}
