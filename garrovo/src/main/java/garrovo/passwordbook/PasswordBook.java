package garrovo.passwordbook;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This handles userID and password vector storage in one object that can be passed
 * around within the framework as a whole.
 */
public class PasswordBook implements Serializable, Cloneable
{
	static final long    serialVersionUID = 6172982190406459100L;
	
	private Vector<PasswordRecord>          passwordBook          = new Vector<PasswordRecord>();
	private int                             defaultPasswordRecord = -1;
	
	

	/**
	 * This creates a new passwordBook entry and adds it to the internal vector.
	 * @throws Exception This is thrown if a duplicate record is added. 
	 */
	public int  addUserAndPassword(String user, String password) throws Exception
	{
		if(user == null)
		    user = "";
		
		if(password == null)
			password = "";
		
		PasswordRecord record = new PasswordRecord();
		record.userID   = user;
		record.password = password;

		// Duplicates follow PasswordRecord.equals, which compares only the userID and treats a
		// record equal to one with an empty userID and empty password as never equal.
		if(passwordBook.contains(record))
			throw new Exception("Duplicate record.");
			
		passwordBook.add(record);

		// The record was just appended, so its index is the last position in the vector.
		return passwordBook.size() - 1;
	}
	
	/**
	 * This removes one or more passwordRecords from the vector.
	 * @param indices  (The indices of the records to remove from the vector.)
	 */
	public void removeRecords(int[] indices)
	{
		// Removing from the highest position first keeps lower indices valid, but only when
		// indices are given in ascending order.
		for(int i = indices.length-1; i >= 0; i--)
		{
			passwordBook.remove(indices[i]);

			if(indices[i] < defaultPasswordRecord)
				defaultPasswordRecord--;
		}

		if(passwordBook.isEmpty())
			defaultPasswordRecord = -1;
		else if(defaultPasswordRecord >= passwordBook.size())
				defaultPasswordRecord  = 0;
	}

	public void setDefaultPasswordRecord(int index)
	{
		// Indices out of range are ignored, leaving the previous default unchanged.
		if((0 <= index) && (index < passwordBook.size()))
			defaultPasswordRecord = index;
	}
	
	public int getDefaultPasswordRecord()
	{
		return defaultPasswordRecord;
	}
	
	public int getPasswordRecordIndex(String userID, String password)
	{
		PasswordRecord pr = new PasswordRecord();
		
		pr.userID   = userID;
		pr.password = password;
		
		return passwordBook.indexOf(pr);		
	}
	
	public String getUserID(int index)
	{
		String userID = "";
		
		try 
		{
			userID = passwordBook.get(index).userID;
		}
		catch(ArrayIndexOutOfBoundsException e) { /* No op. */ }
		
		return userID;
	}
		
	/**
	 * This sets the user ID at the specified index to the given userID.
	 * @param index  (The password book's matrix index for the specified userID.)
	 * @param userID (The new userID to assign.)
	 * @throws Exception (If the newly added record is a duplicate...)
	 */
	public void setUserIDAt(int index, String userID) throws Exception
	{
		if(userID == null)
		    userID = "";
		
		/*
		 * If the record didn't exist, just create it here...
		 */
		if(index < passwordBook.size())
		{
			PasswordRecord oldRecord = passwordBook.get(index);
			PasswordRecord newRecord = new PasswordRecord();
			newRecord.userID   = userID;
			newRecord.password = oldRecord.password;
	
			// The old record itself matches when the userID is unchanged, so setting the same
			// userID throws a duplicate exception.
			if(passwordBook.contains(newRecord))
				throw new Exception("Duplicate record.");
			
			passwordBook.set(index, newRecord);
		}	
		else
			addUserAndPassword(userID, "");
	}
	
	/**
	 * This sets the password at the specified index to the given password.
	 * @param index    (The password book's matrix index for the specified password.)
	 * @param password (The new password to assign.)
	 * @throws Exception (If the newly-added password record is a duplicate...)
	 */
	public void setPasswordAt(int index, String password) throws Exception
	{
		if(password == null)
			password = "";
		
		/*
		 * If the record didn't exist, just create it here...
		 */
		if(index < passwordBook.size())
			passwordBook.get(index).password = password;
		else
			addUserAndPassword("", password);
	}
	
	/**
	 * This permits retreival of the password when given the row
	 * in which the password is being requested.
	 * @param index (The row to find the password in.)
	 * @return String (The password at the specified row.)
	 */
	public String getPassword(int index)
	{
		return passwordBook.get(index).password;
	}
		
	/**
	 * This permits retreival of the password of the first record with the given userID.
	 * @param userID (The userID to find the password for.)
	 * @return String (The password for the userID, else null if it is not found.)
	 */
	public String getPassword(String userID)
	{
		String              password = null;
		PasswordRecord record   = null;

		if(userID != null)
		{
			Iterator<PasswordRecord> i = passwordBook.iterator();
			
			while(i.hasNext())
			{
				record = i.next();
				
				if(record.userID != null)
				{
					if(record.userID.equals(userID))
					{
						password = record.password;
						break;
					}
				}
			}
		}
		
		return password;
	}
		
	/**
	 * This permits the password book to be used just like a vector.
	 * @return int (The number of records in the password book.) 
	 */
	public int size()
	{
		return passwordBook.size();
	}
		
	/**
	 * This permits the password book to be used just like a vector.
	 * @return boolean (True if the password book contains no records, else false.)
	 */
	public boolean isEmpty()
	{
		return passwordBook.isEmpty();
	}

	/**
	 * This returns the index of the record where the userID is assigned.  
	 * It returns -1 if it is not found.
	 * param userID (The userID to get the index for.)
	 * @return int(the index of the record, else -1 if the userID is not being tracked by the passwordBook.)
	 */
	public int getUserIDIndex(String userID)
	{
		int index = -1;
		
		if(userID != null)
		{
			for(int i = 0; i < passwordBook.size(); i++)
			{
				// A null userID on a record would throw here; the add and set methods store empty
				// strings instead of null.
				if((passwordBook.get(i)).userID.equals(userID))
				{
					index = i;
					break;
				}
			}
		}
		
		return index;
	}

	/**
	 * This returns true if the record where the userID is assigned exists.
	 * param userID (The userID to look for.)
	 * @return boolean (true if the userID is being tracked by the passwordBook, else false.)
	 */
	public boolean userIDExists(String userID)
	{
		boolean exists = false;
		
		if(userID != null)
		{
			int idx = getUserIDIndex(userID);
			
			if(idx != -1)
				exists = true;
		}
		
		return exists;
	}
	
    /**
     * Override Object's clone method to return a PasswordBook type.
     * this is necessary here because Vector's clone does not clone the Object.
     */
    public Object clone()
    { 
    	PasswordBook pb = new PasswordBook(); 
    	
    	// The new vector holds copies of the PasswordRecord objects, so changes on a clone
    	// do not affect the original.
    	pb.passwordBook = new Vector<PasswordRecord>(this.passwordBook.size());
    	for(PasswordRecord r : this.passwordBook)
    	{
    		PasswordRecord copy = pb.new PasswordRecord();
    		copy.userID   = r.userID;
    		copy.password = r.password;
    		pb.passwordBook.add(copy);
    	}
    	pb.defaultPasswordRecord = this.defaultPasswordRecord;
    	
    	return pb;
    }
	
    /**
     * Override Object's equals method to permit this class to be compared
     * equivalently.
     */
    public boolean equals(Object o)
    {
    	if(o instanceof PasswordBook)
    		return ((PasswordBook) o).passwordBook.equals(this.passwordBook);
    	else
    		return false;
    }
    
    private class PasswordRecord implements Serializable, Cloneable
    {
    	static final long serialVersionUID = -452686284606333867L;
    	
		public String userID   = "";
		public String password = "";

		
		public boolean equals(Object o)
		{
			boolean equals = false;
			
			// Equality compares only userIDs, and an argument with both fields empty never equals
			// anything, itself included.
			if(
			    (o instanceof PasswordRecord) &&
			    ((PasswordRecord) o).userID.equals(this.userID) &&
			    !(
			       ((PasswordRecord) o).userID.equals("") &&
			       ((PasswordRecord) o).password.equals("")
			     )
			   )
				equals = true;
			
			return equals;
		}

		public String toString()
		{
			return "userID = " + this.userID + ", password = " + this.password;
		}
		
        /**
         * Override Object's clone method to return a deep copy of 
         * the object requested to be cloned.
         */
        public Object clone()
        {
        	PasswordRecord record = new PasswordRecord();
        	
        	record.userID   = new String(this.userID);
        	record.password = new String(this.password);
        	
        	return record;
        }

    }
}
