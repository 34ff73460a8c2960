/*
 * Builds NML directory entries for the TransactedDataFactory contract. Root entries come from the
 * Database key list and are loaded through the current DataService; new entries, temp entries and
 * references are built in memory, and nothing here stores them. The create overloads chain into
 * the three-argument form, filling in a null parent and the superuser context. Load and
 * initialization failures are rethrown as DirectoryEntryCreateException carrying only the original
 * message.
 */
package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumerationImpl;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.tallato.eem.data.DataService;
import com.tallato.eem.data.DirectoryEntryCreateException;
import com.tallato.eem.data.TransactedDataFactory;
import com.tallato.eem.data.TransactedDirectoryEntry;
import com.tallato.eem.data.storage.Database;
import com.tallato.eem.util.UserContext;

import java.util.Vector;

public class NmlDirectoryEntryFactory implements TransactedDataFactory {

    public DirectoryEntryEnumeration getRootEntries()
	throws DirectoryEntryCreateException {
		Vector entries = new Vector();
		// Each kept key costs one load call, and one failed load aborts the whole listing.
		Vector keys = Database.getRootKeys();

		// negative keys are skipped
		for (int i = 0; i < keys.size(); i++) {
			DirectoryEntryKey key = (DirectoryEntryKey)keys.elementAt(i);
			// The key's text is parsed as a long, so a non-numeric key throws
			// NumberFormatException out of this method; keys 5, -1 and 0 yield entries for 5 and
			// 0.
			if (Long.parseLong(key.toString()) >= 0)
				entries.addElement(load(key));
		}

		return new DirectoryEntryEnumerationImpl(entries);
    }


    /**
     * A null key returns null without touching DataService; the cast is inside the try, so a
     * loaded object of another type also surfaces as DirectoryEntryCreateException.
     */
    public TransactedDirectoryEntry load(DirectoryEntryKey key)
		throws DirectoryEntryCreateException {

        TransactedDirectoryEntry de=null;

		if (key != null) {
			try {
				de = (TransactedDirectoryEntry)DataService.getCurrent().load(key);
			}
			catch(Exception e) {
				throw new DirectoryEntryCreateException(e.getMessage());
			}
		}

		return de;
    }

    public TransactedDirectoryEntry create(String typeName)
		throws DirectoryEntryCreateException {
		return create(typeName, null);
    }


    public TransactedDirectoryEntry create(String typeName, DirectoryEntryKey parentKey)
		throws DirectoryEntryCreateException {
		UserContext uc = UserContext.getSuperUserContext();

		return create(typeName, parentKey, uc);
    }

	/**
	 * The entry is initialized for its type and owner before the parent is set, the same order the
	 * bean's ejbCreate uses; a null parent passes through as is.
	 */
	public TransactedDirectoryEntry create(String typeName, DirectoryEntryKey parentKey,
										   UserContext userContext) throws DirectoryEntryCreateException {

        NmlDirectoryEntry de=null;

        try {
            de = new NmlDirectoryEntry();
            de.initializeObject(typeName, userContext);
            de.setParentKey(parentKey);
        }
        catch (Exception e) {
            throw new DirectoryEntryCreateException(e.getMessage());
        }

        return de;
	}

    /**
     * Built in memory and owned by the user's ID; nothing is loaded or checked, and nothing is
     * wrapped in DirectoryEntryCreateException.
     */
    public TransactedDirectoryEntry createReference(DirectoryEntryKey target, DirectoryEntryKey parent,
													DirectoryEntryKey key, UserContext user) {
		NmlDirectoryEntryReference ref =
			new NmlDirectoryEntryReference(target, parent, key, user.getUserID());
		return ref;
    }
	
    public DirectoryEntry createTemp(String typeName)
		throws DirectoryEntryCreateException {

        NmlDirectoryEntry de=null;

        try {
            de = new NmlDirectoryEntry();
			// The temp flag is set before initializeObject, as in the bean's temp ejbCreate, so
			// initialization already sees it.
			de.setTemp(true);
			de.initializeObject(typeName, UserContext.getSuperUserContext());
        }
        catch(Exception e) {
            throw new DirectoryEntryCreateException(e.getMessage());
        }

        return de;
    }

    /**
     * Like the one-argument form, but the owner comes from the caller and the parent key is set
     * after initialization.
     */
    public DirectoryEntry createTemp(String typeName, DirectoryEntryKey parent, UserContext userContext)
		throws DirectoryEntryCreateException {

        NmlDirectoryEntry de=null;

        try {
            de = new NmlDirectoryEntry();
			de.setTemp(true);
			de.initializeObject(typeName, userContext);
		    de.setParentKey(parent);
        }
        catch(Exception e) {
            throw new DirectoryEntryCreateException(e.getMessage());
        }

        return de;
    }

    public DirectoryEntry createTempFolder()
		throws DirectoryEntryCreateException {
		// A temp entry of the fixed folder type, owned by the superuser context and without a
		// parent.
		return this.createTemp("com.ixrolio.optivity.ncs.drivers.core.model.Folder");
	}

    public void initialize()
		throws DirectoryEntryCreateException {

    }

    public DirectoryEntry getConfigurationDataFolder()
		throws DirectoryEntryCreateException {
		return null;
    }

    public DirectoryEntry getAdminFolder()
		throws DirectoryEntryCreateException {
		return null;
    }

}
