/*
 * Local home for the directory entry bean. Each create overload maps to the NmlDirectoryEntryBean
 * ejbCreate with the same parameters, and findByPrimaryKey fails with an ObjectNotFoundException,
 * a FinderException, when nothing is stored for the key.
 */
package com.tallato.eem.data.nml.ejb;

import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.tallato.eem.util.UserContext;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface NmlDirectoryEntryLocalHome
	extends EJBLocalHome {
	
	public NmlDirectoryEntryLocal create(String typeName, UserContext ownerContext)
		throws CreateException;

	public NmlDirectoryEntryLocal create(String typeName,
									UserContext ownerContext,
									DirectoryEntryKey parentKey)
		throws CreateException;

	public NmlDirectoryEntryLocal create(String typeName, boolean temp)
		throws CreateException;
	
    public NmlDirectoryEntryLocal findByPrimaryKey(DirectoryEntryKey key)
		throws FinderException;

}
