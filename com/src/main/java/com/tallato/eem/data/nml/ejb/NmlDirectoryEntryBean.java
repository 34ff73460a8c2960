/*
 * Runs an NML directory entry as an entity bean that persists itself: its stored form is text held
 * as bytes in Database under the entry's key. ejbLoad parses those bytes with the inherited SAX
 * reader and an InstanceDecoder that fills this object, and ejbStore encodes the entry with an
 * InstanceEncoder and writes it back with its parent and type. _initialized links the two: it is
 * set only by a successful load, and while it is false, ejbStore writes nothing and the finder
 * reports not found. The container must call setEntityContext first, because activation, loading,
 * removal and rollback all read _ctx.
 */
package com.tallato.eem.data.nml.ejb;

import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.tallato.eem.data.DirectoryEntryCreateException;
import com.tallato.eem.data.nml.InstanceDecoder;
import com.tallato.eem.data.nml.InstanceEncoder;
import com.tallato.eem.data.nml.NmlDirectoryEntry;
import com.tallato.eem.data.nml.NmlModelFactory;
import com.tallato.eem.data.storage.Database;
import com.tallato.eem.util.UserContext;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.xml.sax.InputSource;

/**
 * NML Directory Entry class presented as an Entity Bean.
 */
public class NmlDirectoryEntryBean
	extends NmlDirectoryEntry
	implements EntityBean {

	/**
	 * Returns _key as it stands after initializeObject, and the container takes that value as the
	 * new bean's primary key.
	 */
	public DirectoryEntryKey ejbCreate(String typeName, UserContext ownerContext)
		throws CreateException {
		try {
			initializeObject(typeName, ownerContext);
		}
		catch(DirectoryEntryCreateException e) {
			throw new CreateException(e.getMessage());
		}
		return _key;
	}


	/**
	 * If initializeObject fails, the parent key is never set.
	 */
	public DirectoryEntryKey ejbCreate(String typeName,
									   UserContext ownerContext,
									   DirectoryEntryKey parentKey)
		throws CreateException {
		try {
			initializeObject(typeName, ownerContext);
			setParentKey(parentKey);
		}
		catch(DirectoryEntryCreateException e) {
			throw new CreateException(e.getMessage());
		}
		return _key;
	}


	/**
	 * _temp is set before initializeObject, so initialization already sees it; a true value keeps
	 * ejbStore from writing this entry.
	 */
	public DirectoryEntryKey ejbCreate(String typeName, boolean temp)
		throws CreateException {
		try {
			_temp = temp;
			initializeObject(typeName, UserContext.getSuperUserContext());
		}
		catch(DirectoryEntryCreateException e) {
			throw new CreateException(e.getMessage());
		}
		return _key;
	}
	
	/**
	 * A failure is not propagated; the transaction is marked rollback-only instead, which needs an
	 * entity context to be present.
	 */
	public void remove() {
		try {
			ejbRemove();
		}
		catch(Exception e) {
			markContextForRollback();
		}
	}

	public void ejbPostCreate(String typeName, UserContext ownerContext) {
	}


	public void ejbPostCreate(String typeName,
							  UserContext ownerContext,
                              DirectoryEntryKey parentKey) {
    }


    public void ejbPostCreate(String typeName, boolean temp) {

	}


	/**
	 * The model is rebuilt only when a type name is set. If getModel throws, the trace is printed
	 * and _childKeys keeps its old value, since that step is skipped.
	 */
	public void ejbActivate() {
		_key = (DirectoryEntryKey)_ctx.getPrimaryKey();
		try {
			if (_typeName != null && !_typeName.equals("")) {
				NmlModelFactory factory = NmlModelFactory.getCurrent();
				_model = factory.getModel(_typeName);
			}
			_childKeys = null;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The container's entry point; it loads using the primary key held by the context.
	 */
	public void ejbLoad() {
		DirectoryEntryKey key = (DirectoryEntryKey)_ctx.getPrimaryKey();
		ejbLoad(key);
	}

	/**
	 * State is reset before loading so nothing from a previous identity survives. The key is
	 * returned even when the bytes are missing; a failed read or parse throws.
	 */
	public DirectoryEntryKey ejbLoad(DirectoryEntryKey key) {
		reset();
		_key = key;


        byte[] bytes=null;
        try {
            // Null bytes mean nothing is stored under this key, so _initialized is left unset and
            // ejbFindByPrimaryKey reports not found.
            bytes = Database.getObjectBytes(_key);


            // A null _reader takes the same else branch as missing bytes and logs the same
            // message.
            if (_reader != null && bytes != null) {
                InputSource source = new InputSource(new InputStreamReader(new ByteArrayInputStream(bytes)));
                InstanceDecoder decoder = new InstanceDecoder(this);
                // The handlers are installed and the parse runs under one lock, so another thread
                // locking this reader cannot swap in its decoder mid-parse.
                synchronized (_reader) {
                    _reader.setContentHandler(decoder);
                    _reader.setEntityResolver(decoder);

                    _reader.parse(source);
                }
                // The model is looked up only after decoding, using whatever _typeName the parse
                // left in place.
                NmlModelFactory factory = NmlModelFactory.getCurrent();
                _model = factory.getModel(_typeName);

                _initialized = true;
            }
            else
                System.err.println("could not load directory entry: " + _key);
        }
        catch(Exception e) {
            // Read and parse failures surface as an unchecked EJBException carrying only the
            // message.
            e.printStackTrace();
            throw new EJBException(e.getMessage());
        }
		return key;
    }

	public void ejbPassivate() {
	}

	public void ejbRemove() throws EJBException {
		try {
			System.out.println("in NmlDirectoryEntry.ejbRemove()");
			// The record is removed by the context's primary key, not by _key.
			DirectoryEntryKey key = (DirectoryEntryKey)_ctx.getPrimaryKey();
			Database.removeObject(key);
		}
		catch(Exception e) {
			throw new EJBException(e.getMessage());
		}
	}

	public void ejbStore() throws EJBException {

		System.out.println("in NmlDirectoryEntry.ejbStore(): " + getTypeName());

		if (!_initialized) {
			System.out.println("not initialized");
			return;
		}

		if (!_temp) {
			try {

				InstanceEncoder encoder = new InstanceEncoder();
				visit(encoder, null);
				String value = encoder.getInstance();

				// getBytes uses the default charset, as does the reader in ejbLoad, so stored text
				// reads back the same only if that default doesn't change between store and load.
				byte[] bytes = value.getBytes();
				Database.updateObject(_key, _parentKey, _typeName, bytes);
			}
			catch(Exception e) {
				e.printStackTrace();
				throw new EJBException(e.getMessage());
			}
		}
	}

	
	public void setEntityContext(EntityContext ctx) {
		_ctx = ctx;
	}


	public void unsetEntityContext() {
		_ctx = null;
	}


    /**
     * Finding by key loads the entry; a key without stored data is not found.
     */
    public DirectoryEntryKey ejbFindByPrimaryKey(DirectoryEntryKey key)
		throws FinderException {
		// Loading fills this instance as it runs. Missing data leaves _initialized false, but a
		// read or parse failure escapes as EJBException, not as a FinderException.
		ejbLoad(key);
		if (!_initialized)
			throw new ObjectNotFoundException("could not find directory entry: " + key);
		return key;
    }

	public void markContextForRollback() {
		_ctx.setRollbackOnly();
	}
	
	private EntityContext _ctx = null;
}
