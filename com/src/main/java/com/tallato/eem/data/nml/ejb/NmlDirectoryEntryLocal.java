/*
 * Local view of the directory entry bean. Besides the TransactedDirectoryEntry operations, it
 * exposes setters for the parent key, auto name, temp flag, flags, accepts vector, property info,
 * fields and owner ID, so local callers can change an entry in place.
 */
package com.tallato.eem.data.nml.ejb;

import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.tallato.eem.data.TransactedDirectoryEntry;
import com.tallato.eem.util.UserID;

import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.EJBLocalObject;

public interface NmlDirectoryEntryLocal
	extends EJBLocalObject, TransactedDirectoryEntry {

	public void setParentKey(DirectoryEntryKey value);
	public void setAutoName(String value);
	public void setTemp(boolean value);
	public void setFlags(long value);
    public void setAcceptsVector(Vector value) ;
	public void setPropertyInfo(Hashtable value);
	public void setFields(Hashtable value);
	public void setOwnerID(UserID id);

}
