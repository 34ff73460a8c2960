/*
 * Stores a tree of directory entries, their named two-way relations, labelled version snapshots
 * and per-archive file blobs in an embedded Cloudscape database over JDBC. initialize must run
 * first: it boots the database and, when a probe of administrativedata fails, builds the five
 * tables, the type index, the ID counter and the two self-parented holder rows -1 (root) and -2
 * (version copies). Entry IDs come from one counter row that getNextID reads and bumps, and keys
 * pass between callers and SQL as their decimal toString form. Most operations take a fresh
 * connection from the java:cloudscape JNDI data source and release it through close, so no
 * connection is held between calls. ON DELETE CASCADE on directoryentry carries an entry's removal
 * into its children, relations, version rows and files.
 */
package com.tallato.eem.data.storage;

import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.tallato.eem.data.Relation;
import com.tallato.eem.service.logging.EEMLoggerI;
import com.tallato.eem.service.logging.LogService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Implements DatabaseInstance over the schema in _tables; the class keeps no per-call state in
 * fields, and every result comes from a fresh query.
 */
public class Cloudscape implements DatabaseInstance {

	// jdbc Connection
	private String _connectionURL = "jdbc:db2j:csdb";
	/**
	 * Loaded by name in initialize so the embedded driver is registered before DriverManager opens
	 * _connectionURL.
	 */
	private String _jdbcDriver = "com.ibm.db2j.jdbc.DB2jDriver";
	
	/**
	 * Run in array order by initialize, so directoryentry has to come first because every other
	 * table except administrativedata points a foreign key at its entryId. versions cascades only
	 * on versionId, and removeObject deletes rows that match on primaryId itself.
	 */
	private String[] _tables = {
			"CREATE TABLE directoryentry(" +
			"entryId BIGINT, " +
			"parentId BIGINT, " +
			"type VARCHAR(255), " +
			"object LONG VARBINARY, " +
			"flags INT, " +
			"PRIMARY KEY (entryId), " +
			"FOREIGN KEY (parentId) REFERENCES directoryentry(entryId) ON DELETE CASCADE" +
			")",
			"CREATE TABLE relation (" +
			"key1 BIGINT, " +
			"name1 VARCHAR (255), " +
			"key2 BIGINT, " +
			"name2 VARCHAR (255), " +
			"FOREIGN KEY (key1) REFERENCES directoryentry(entryId) ON DELETE CASCADE, " +
			"FOREIGN KEY (key2) REFERENCES directoryentry(entryId) ON DELETE CASCADE" +
			")",
			"CREATE TABLE administrativedata (" +
			"tag VARCHAR(255), " +
			"value VARCHAR(255)" +
			")",
			"CREATE TABLE versions (" +
			"primaryId BIGINT, " +
			"versionId BIGINT, " +
			"time_stamp BIGINT, " +
			"label VARCHAR(255), " +
			"comment VARCHAR(255), " +
			"PRIMARY KEY (versionId), " +
			"FOREIGN KEY (versionId) REFERENCES directoryentry (entryId) ON DELETE CASCADE" +
			")",
			"CREATE TABLE files (" +
			"archiveId BIGINT, " +
			"fileId BIGINT, " +
			"time_stamp BIGINT, " +
			"label VARCHAR(255), " +
			"cmnt VARCHAR(255), " +
			"contents LONG VARBINARY, " +
			"PRIMARY KEY (archiveId, fileId), " +
			"FOREIGN KEY (archiveId) REFERENCES directoryentry (entryId) ON DELETE CASCADE" +
			")" };
	
	/**
	 * typeindex serves the "where type = ?" lookup in searchTypes.
	 */
	private String[] _indexes = {
			"CREATE INDEX typeindex on directoryentry(type)" };
	
	private static EEMLoggerI log = LogService.getCurrentService().getEEMLogger(Cloudscape.class.getName());
	

 /**
  * This method determines whether the database needs to be initialized,
  * and if so, initialize it.
  */	   
  public boolean initialize() {
		// Becomes true only when the probe query succeeds or every schema statement runs without
		// error; the method reports failure through this value and the log, and never throws.
		boolean initialized = false;
		Connection con = null;
		
		//start up cloudscape, creating the database if it doesn't exist yet
		try {     
			// Boots the embedded database with create=true so the database exists before the data
			// source is used; a failure here is only logged, and the second block still runs.
			Class.forName(_jdbcDriver);
			Properties props = new Properties();
			props.put( "create", "true" );
			con = DriverManager.getConnection(_connectionURL  , props);		
			con.close();
		}
	 	catch( ClassNotFoundException e)  {
	 		log.error("" + e.getClass().getName() + ": " + e.getMessage(), e);
		}
      catch( SQLException e) {  
      	log.error("" + e.getClass().getName() + ": " + e.getMessage(), e);
  	   }
		
	 try {
  		
  		// From here on, work goes through the JNDI data source, not DriverManager.
  		con = getConnection();
  		Statement statement = null;
	      	     	 
    	//if we get here, then we were able to connect,  
    	//now check to see if the database is created and ready 
		try {		  					
  			log.info("initializing database");
			statement = con.createStatement();
	              	
		  	//does the database have the admin data we expect?
		  	ResultSet result = statement.executeQuery("SELECT value FROM administrativedata where tag = 'id'");
		  	statement.close();
		  	result.close();
		  	// Any successful run of the probe counts as ready, whatever rows come back; only an
		  	// SQLException, for example a missing table, leads to schema creation.
		  	initialized = true;
		}
		catch (SQLException e) {		
			// Only the failed probe statement is closed; the same connection builds the schema.
			close(statement, null);
			
			log.info("generating schema");
	 		int i = 0;
	 		try {
		  	 	
	 			System.out.println("creating tables");
	 	  	 	// i stays outside the loops so the catch below can name the statement being run.
	 	  	 	for( i = 0; i < _tables.length; i++) {
	 	  	 		Statement s = con.createStatement();
	 		  	 	s.execute(_tables[i]);
	 		  	 	s.close();
	 	  	 	}
	 	  	 	
	 	  	 	log.info("creating indexes");
	 	  	 	for( i = 0; i < _indexes.length; i++) {
	 	  	 		Statement s = con.createStatement();
	 		  	 	s.execute(_indexes[i]);
	 		  	 	s.close();
	 	  	 	}
	 	  	 	
	 	  	 	//initialize the system's next directory entry ID
	 	  	 	statement = con.createStatement();
	 	  	 	// The counter starts at '0'; getNextID increments before it returns, so the first
	 	  	 	// ID handed out is 1.
	 	  	 	statement.execute("INSERT INTO administrativedata (tag, value) VALUES ('id', '0')");
	 	    	
	 	    		//add the root nodes
	 	  	 	statement.execute("insert into directoryentry (entryId, parentId, type, flags) values (-1, -1, 'root', 0)");
	 	  	 	statement.close();	    	
	 			statement = con.createStatement();
	 			statement.execute("INSERT INTO administrativedata (tag, value) VALUES ('id', '0')");
	 	
	 			// Both holder rows name themselves as parent, which satisfies the self-referencing
	 			// foreign key; -1 is the root that getRootKeys lists, and -2 is the parent that
	 			// createVersion gives each version copy.
	 			statement.execute("insert into directoryentry (entryId, parentId, type, flags) values (-2, -2, 'baselines', 0)");
	 	        statement.close();
	 	        initialized = true;
			}
			catch( SQLException ex) {
	   	  		log.error("error creating table: " + _tables[i] + " " + ex.getClass().getName() + ": " + ex.getMessage(), ex);     	  				
	      	}
		}	   								
	 }
	 catch( Exception e ) { 		
	 	log.error("" + e.getClass().getName() + ": " + e.getMessage(), e);
	 }
	finally {		  		
		// Closes the data-source connection on every path; the boot connection was already closed
		// in the first block.
		close(null, con);
	}
			   
	if (!initialized) {
		log.error("failed to initialize database");	   		
	}
	else
	{
		log.info("database initialization complete");
	}
	
	return initialized;	    	   	   		   
  }
  
  /**
   * Opens the shutdown URL on the embedded driver; any exception it raises goes to the caller.
   */
  public void shutdown() throws Exception
  {
 	DriverManager.getConnection("jdbc:db2j:;shutdown=true");  	
  }

  /**
   * Constructs a new key from its string value.
   */
  public DirectoryEntryKey makeKey(String value)
  {
	
	// Expects the decimal form that DatabaseDirectoryEntryKey keys use elsewhere in this class;
	// Long.parseLong throws NumberFormatException on anything else.
	return new DatabaseDirectoryEntryKey(Long.parseLong(value));
  }

  // get the next number in the sequence of IDs    
  private synchronized long getNextID()
  {
	  // -1 is the failure sentinel; callers wrap it in a key without checking it.
	  long id = -1;
	  Connection con = null;
	  PreparedStatement statement = null;
		
	  	try {
  			con = getConnection();

  			if (con != null) {

 				String sqlString = "SELECT value FROM administrativedata where tag = ?";
 				
 				statement = con.prepareStatement(sqlString);
 				statement.setString(1, "id");
 		    	
 				ResultSet resultSet = statement.executeQuery();
 				// When the 'id' row is missing, id stays -1 and no update is made.
 				if (resultSet.next())
 				{
 					String strId = resultSet.getString(1);
 					id = Long.parseLong(strId);
 				}

 				resultSet.close();
 				statement.close();
 				
 				if (id >= 0)
 				{
 					// increment the next ID
 					sqlString = "UPDATE administrativedata SET value = ? WHERE tag = ?" ;
 					statement = con.prepareStatement(sqlString);
 					// Pre-increment: a stored value of 41 is rewritten as 42, and 42 is returned,
 					// so the stored value is always the last ID issued.
 					statement.setString(1, String.valueOf(++id));
 					statement.setString(2, "id");
 					statement.execute();	  										
 				}
 									
  			}
		}
	  	catch( NamingException e)
	  	{
	  		log.error(e.getClass().getName() + ": " + e.getMessage(), e);		  				
		}
	  	catch( SQLException ex) {
			log.error(ex.getClass().getName() + ": " + ex.getMessage(), ex);
			// An SQL failure after the read discards the value read, so a half-done bump never
			// leaks an ID.
			id = -1;
		}
	  	finally {
			close(statement, con);
	  	}
	
	  	return id;
  }
	

  /**
   * Returns the next unique ID for an object.  If you need to
   * save an object, you need an ID first, then when you call
   * createEnty, you must pass in this ID to associate the object
   * with this ID.
   */
  synchronized public DirectoryEntryKey getNextObjectID() {  
  
	// Object and reference keys draw from the same counter, so their IDs never collide; only the
	// key class differs.
	long id = getNextID();				
    return new DatabaseDirectoryEntryKey(id);
  }

  /**
   * Returns the next unique ID for a DirectoryEntryReference 
   * object.  If you need to save an object, you need an ID first,
   * then when you call createEntry, you must pass in this
   * ID to associate the object with this ID.
   */
  synchronized public DirectoryEntryKey getNextReferenceID() {
	// Same counter as getNextObjectID; the DatabaseDirectoryEntryReferenceKey class marks the ID
	// as a reference.
	long id = getNextID();				
    return new DatabaseDirectoryEntryReferenceKey(id);
  }
    
  /**
   * Returns the keys of the entries directly under the root.
   */
  public Vector getRootKeys() {  	
  	try {
			// -1 is the root row written by initialize; any failure is logged and null is returned
			// instead of an exception.
			return getChildKeys(new DatabaseDirectoryEntryKey(-1));
		} 
  	catch (Exception e) {
			log.error(e.getClass().getName() + ": " + e.getMessage(), e);		
			return null;
		}
  }
  
/**
 * Saves a reference in the database
 */  
  public void createReference(DirectoryEntryKey key, DirectoryEntryKey parentKey, DirectoryEntryKey targetKey,
                              String objectType, byte[] objectData) throws Exception {

  	// 0x01 is the reference bit that getChildKeys tests to choose the key class.
  	createObject(key, parentKey, targetKey, objectType, objectData, 0x01);				
  }

  /*
   * Saves an object in the database.
   * 
   * The flags are bit flags, here's what they mean
   * 
   *  0x01 - is reference
   */
  public void createObject(DirectoryEntryKey key, DirectoryEntryKey parentKey, String type, byte[] objectData) throws Exception
  {
  	// A null referenceKey means no shortcut relation is created.
  	createObject(key, parentKey, null, type, objectData, 0x00);
  	
  }
  
  public void createObject(DirectoryEntryKey key, DirectoryEntryKey parentKey, DirectoryEntryKey referenceKey,
                           String type, byte[] objectData, int flags)
    throws Exception
  {
	// Keys are stored as longs parsed from toString, so any key class must print a plain number.
	long keyl = Long.parseLong(key.toString());
	// A null parent puts the entry under the root row -1.
	long parentKeyl = -1;
	
	if (parentKey != null)
		parentKeyl = Long.parseLong(parentKey.toString());
	
	if (referenceKey != null)
	{
		// A target key forces the reference bit even if the caller passed flags without it.
		flags |= 0x01;
	}
	
	Connection con = getConnection();
	
	if (con != null)
	{
		InputStream instream = new ByteArrayInputStream(objectData);		
		PreparedStatement stmt = null;
				
		try {			
			String sqlString = "insert into directoryentry (entryId, parentId, type, object, flags) values (?, ?, ?, ?, ?)";
			stmt = con.prepareStatement(sqlString);
			stmt.setLong(1, keyl);
			stmt.setLong(2, parentKeyl);
			stmt.setString(3, type);
			stmt.setBinaryStream(4, instream, -1);
			stmt.setInt(5, flags);
			stmt.executeUpdate();
		}
		catch (Throwable t) {
			throw t;
		}
		finally {
			close(stmt, con);
		}
		
		// Runs after the insert and its connection are done, because createRelationship opens its
		// own connection and the relation's foreign keys need the new row to exist.
		if (referenceKey != null)	
			createRelationship(key, referenceKey, "shortcut", "shortcutTarget");
		
	}
		
  }
    
  /**
   * Updates an object in the database.
   */
  public void updateObject(DirectoryEntryKey key, DirectoryEntryKey parentKey, String type, byte[] objectData) throws Exception
  {
  	// Plain objects go through the full update with no reference key and zero flags.
  	updateObject(key, parentKey, null, type, objectData, 0x00);
  }

  public void updateObject(DirectoryEntryKey key, DirectoryEntryKey parentKey, DirectoryEntryKey referenceKey, String type, byte[] objectData) throws Exception
  {
  	// Passes 0x01 whether or not referenceKey is null, so an insert through this overload always
  	// stores the reference bit.
  	updateObject(key, parentKey, referenceKey, type, objectData, 0x01);
  }

  
  public void updateObject(DirectoryEntryKey key, DirectoryEntryKey parentKey, DirectoryEntryKey referenceKey,
                           String type, byte[] objectData, int flags)
    throws Exception
  {
		if (referenceKey != null)
		{
			flags |= 0x01;
		}
		
		long keyl = Long.parseLong(key.toString());
		
		long parentKeyl = -1;
		
		if (parentKey != null)
			parentKeyl = Long.parseLong(parentKey.toString());
		
		if (referenceKey != null)
		{
			flags |= 0x01;
		}
		
		Connection con = null;
		con = getConnection();
		
		if (con != null) {
			
			InputStream instream = new ByteArrayInputStream(objectData);		
			PreparedStatement stmt = null;
			int rowCount = 0;		
			
			try {
				// do an update first, if query returns nothing, then insert
				String sqlString = "update directoryentry set object = ?, parentId = ? where entryId = ?" ;				
				// Updates only object and parentId; type and flags of an existing row stay as they
				// were.
				stmt = con.prepareStatement(sqlString);
				stmt.setBinaryStream(1, instream, -1);
				stmt.setLong(2, parentKeyl);
				stmt.setLong(3, keyl);
	
				rowCount = stmt.executeUpdate();
			}
			catch (Throwable t) {
				throw t;
			}
			finally {

				try
				{
					// The byte stream is closed here, and createObject below builds a new stream
					// from objectData.
					instream.close();
				}
				catch(Exception e)
				{}
				
				close(stmt, con);
			}
					
			// Upsert: rowCount 0 means no row has that entryId, so createObject inserts it with
			// the type and flags. For example, updating key 57 when it doesn't exist yet inserts
			// row 57.
			if (rowCount == 0)
				createObject(key, parentKey, referenceKey, type, objectData, flags);		
		}

  }

  /**
   * Returns the key of the version of the object identified by key
   * that has the given label, or null if there is none.
   */
  public DirectoryEntryKey getVersion(DirectoryEntryKey key, String label) throws Exception {
	DirectoryEntryKey result = null;

	long id = -1;
	Connection con = null;
	PreparedStatement statement = null;
	try {
	  con = getConnection();

	  if (con != null) {
		long keyl = Long.parseLong(key.toString());
		String sqlString = "SELECT versionId FROM versions where primaryId = ? and label = ?";			
  		
		statement = con.prepareStatement(sqlString);
		statement.setLong(1, keyl);
		statement.setString(2, label);
		
		ResultSet resultSet = statement.executeQuery();
		// Labels match exactly; if several versions share a label, only the first row returned is
		// used.
		if (resultSet.next())
		{
		  id = resultSet.getLong(1);							
		}
		
		resultSet.close();
	  }
	}
	finally
	{
	  close(statement, con);
	}
	
	// getLong can't return a negative ID for a real version, so -1 cleanly means not found.
	if (id > -1)	  
	  result = new DatabaseDirectoryEntryKey(id);
	
	return result;  
  }

  /*
   * Creates a version of an object
   */
  public DirectoryEntryKey createVersion(DirectoryEntryKey originalKey, long timestamp, String label, String comment) throws Exception
  {	
	PreparedStatement statement = null;
	Connection con = null;
	DirectoryEntryKey result = null;
	
	long newKey = -1;
	try
	{
		// A version with the same label is replaced: removeObject deletes its row, its copied
		// subtree by cascade, and its versions row.
		DirectoryEntryKey old = getVersion(originalKey, label);
		if (old != null)
			removeObject(old);
		
		con = getConnection();

		// Opens and closes its own connection, separate from con.
		newKey = getNextID();
	
		long orgKey = Long.parseLong(originalKey.toString());
	
		String insStr = "insert into directoryentry (entryId, parentId, type, object, flags) select CAST (? AS BIGINT), CAST (? AS BIGINT), type, object, flags from directoryentry where entryId = ?";
	
		// INSERT ... SELECT copies type, object and flags from the original row in one statement;
		// the CASTs give the parameters a type inside the select list, and parent -2 files the
		// copy under the baselines holder.
		statement = con.prepareStatement(insStr);
		statement.setLong(1, newKey);
		statement.setLong(2, -2);
		statement.setLong(3, orgKey);
		int rowCount = statement.executeUpdate();
	
		result = new DatabaseDirectoryEntryKey(newKey);
		
		close(statement, null);		

		String verStr = "insert into versions (primaryId, versionId, time_stamp, label, comment) values (?, ?, ?, ?, ?)";
		// Links the copy to its original under the label; getVersion and removeObject find
		// versions through this row.
		statement = con.prepareStatement(verStr);
		statement.setLong(1, orgKey);
		statement.setLong(2, newKey);
		statement.setLong(3, timestamp);
		statement.setString(4, label);
		statement.setString(5, comment);
			
		rowCount = statement.executeUpdate();	
	}
	finally
	{
		close(statement, con);				
	}
			
	// copy all the original's children under the new version, if it has any
	Vector childKeys = getChildKeys(originalKey);
	
	// Runs after con is closed; each copy call takes its own connections, and a child that fails
	// to copy stops the loop with an exception and leaves the earlier copies in place.
	for (int i = 0; i < childKeys.size(); i++)
	{
		DirectoryEntryKey childKey = (DirectoryEntryKey)childKeys.elementAt(i);			
		copy(childKey, newKey);
	}

	return result;
  }

  /**
   * Depth-first deep copy: clones one directoryentry row under parentKey with a fresh ID, then
   * clones each of its children under that new ID. Relation rows are not copied.
   */
  private void copy(DirectoryEntryKey originalKey, long parentKey) throws Exception
  {
	Connection con = null;
	PreparedStatement statement = null;
	
	try	
	{
		con = getConnection();
	
		long orgKey = Long.parseLong(originalKey.toString());
		// Each node gets its own counter ID, so a subtree of n entries uses n IDs.
		long newKey = getNextID();
	
		String insStr = "insert into directoryentry (entryId, parentId, type, object, flags) select CAST (? AS BIGINT), CAST (? AS BIGINT), type, object, flags from directoryentry where entryId = ?";
	
		statement = con.prepareStatement(insStr);
		statement.setLong(1, newKey);
		statement.setLong(2, parentKey);
		statement.setLong(3, orgKey);
		
		statement.executeUpdate();
	
		// Read before this level's connection closes; getChildKeys uses its own connection.
		Vector childKeys = getChildKeys(originalKey);
		
		// Closing before the recursion keeps a deep tree from holding one open connection per
		// level.
		close(statement, con);
		
		for (int i = 0; i < childKeys.size(); i++)
		{
			DirectoryEntryKey childKey = (DirectoryEntryKey)childKeys.elementAt(i);			
			copy(childKey, newKey);
		}
	}
	catch (Throwable t)
	{
		throw t;
	}
		  	
  }
  
  /**
   * Removes the object/directory entry identified by key from the database
   */
  public void removeObject(DirectoryEntryKey key) throws Exception
  {
	// Parsed before any connection is taken, so a malformed key throws without touching the
	// database.
	long keyl = Long.parseLong(key.toString());
	Connection con = null;
	PreparedStatement  statement = null;
	
	try {
	  con = getConnection();

	  if (con != null) {
		String sqlString = "SELECT versionId FROM versions where primaryId = ?";
  		
		statement = con.prepareStatement(sqlString);
		statement.setLong(1, keyl);
		
		// versions must be deleted indirectly (through calling removeObject), or else the children cannot be deleted!
		ResultSet resultSet = statement.executeQuery();
		Vector vers = new Vector();
		while (resultSet.next())
		{
		  // Version IDs are gathered first, then removed recursively, so each version's own
		  // versions and copied subtree go too.
		  vers.addElement(new DatabaseDirectoryEntryKey(resultSet.getLong(1)));
		}
		
		resultSet.close();
		statement.close();
		// the cursor is closed before the versions go, as each removal deletes the row it stood on
		for (int i = 0; i < vers.size(); i++)
		  removeObject((DirectoryEntryKey)vers.elementAt(i));
  
		sqlString = "delete from directoryentry where entryId = ?";
  		
		// The cascade from this delete also removes child entries, relation rows with this key,
		// files of this archive and versions rows whose versionId is this key.
		statement = con.prepareStatement(sqlString);
		statement.setLong(1, keyl);
		
		int rowCount = statement.executeUpdate();
		statement.close();
		
        //try to delete any versions relationships this key contains
		sqlString = "delete from versions where primaryId = ? or versionId = ?";
  		
		// versions rows where this key is the primaryId aren't covered by the cascade, since
		// versions has a foreign key only on versionId, so they are deleted here.
		statement = con.prepareStatement(sqlString);
		statement.setLong(1, keyl);
		statement.setLong(2, keyl);
		
		rowCount = statement.executeUpdate();
	  }
	}
	finally
	{
	  close(statement, con);
	}  
  }
  
  /**
   * Returns the bytes in the entry identified by the key
   */
  public byte[] getObjectBytes(DirectoryEntryKey key) throws Exception
  {
	// Stays null when no row matches or no connection is returned; the caller can't tell the two
	// apart from the result alone.
	byte[] result = null;
	Connection con = null;
	PreparedStatement statement = null;

	try {
	  con = getConnection();

	  if (con != null) {
		long keyl = Long.parseLong(key.toString());
		String sqlString = "select object from directoryentry where entryId = ?";
				
		statement = con.prepareStatement(sqlString);
		statement.setLong(1, keyl);
		
		ResultSet rs = statement.executeQuery();
		
		if (rs.next()) {
			// A row stored without object data, such as the holder rows, gives null here as well.
			result = rs.getBytes(1);						
		}
		else {
			log.warn("no results directory entry: " + key);
		}
		
		rs.close();
	  }
	  else
	  {
	 	log.error("could not get connection to database");
	  }
	}
	finally
	{
	  close(statement, con);
	}  		
	  
	return result;
  }

  /**
   * Returns the flags of the entry identified by the key
   */
  public int getFlags(DirectoryEntryKey key) throws Exception
  {
	// Missing rows and missing connections both give 0, the same as an entry with no flags set.
	int result = 0;
	Connection con = null;
	PreparedStatement statement = null;

	try {
	  con = getConnection();

	  if (con != null) {
		long keyl = Long.parseLong(key.toString());
		String sqlString = "select flags from directoryentry where entryId = ?";
				
		statement = con.prepareStatement(sqlString);
		statement.setLong(1, keyl);
		
		ResultSet rs = statement.executeQuery();
		
		if (rs.next()) {
			result = rs.getInt(1);						
		}
		else {
			log.warn("no flags for directory entry: " + key);
		}
		
		rs.close();
	  }
	  else
	  {
	 	log.error("could not get connection to database");
	  }
	}
	finally
	{
	  close(statement, con);
	}  		
	  
	return result;
  }
  
  /**
   * Returns the relationships of sourceKey.  The relationName may be 
   * null, indicating that the caller is looking for all 
   * relationships with this object.
   */  
  public Vector getRelationships(DirectoryEntryKey sourceKey, String relationName) throws Exception {
  
  	// Gets all relations already oriented from sourceKey's side, then filters them by getName().
  	Vector relations = getRelationships(sourceKey);
 	
  	if (relationName != null)
  	{
  		for (int i = 0; i < relations.size(); i++)
  		{
  			Relation r = (Relation)relations.elementAt(i);
  			if (!r.getName().equals(relationName))
  			{
  				// Removing shifts the later elements left, so i is stepped back to check the
  				// element that moved into slot i.
  				relations.removeElementAt(i);
  				i--;
  			}
  		}
  	}
  	
  	return relations;   
  }

  /*
   * Returns all relations, relations that reference an object will be
   * set to [this-thing's-relation]. [the-other-guy's-relation]
   * 
   * Relations in which this object is reference will have their
   * names in the form: [other-thing's-relation]. [this-thing's-relation]
   */
  public Vector getRelationships(DirectoryEntryKey key) throws Exception
  {
	// Empty when there are no relations or no connection.
	Vector rels = new Vector();
	Connection con = null;
	PreparedStatement statement = null;

	try {
	  con = getConnection();
	  if (con != null)
	  {
		String sqlString = "select key1, key2, name1, name2 from relation where key1 = ? or key2 = ?";
		
		// Matches rows where the key is on either side of the relation.
		statement = con.prepareStatement(sqlString);
		statement.setLong(1, Long.parseLong(key.toString()));
		statement.setLong(2, Long.parseLong(key.toString()));
		
		ResultSet resultSet = statement.executeQuery();
		while (resultSet.next())
		{
		  long keyl1 = resultSet.getLong(1);
		  long keyl2 = resultSet.getLong(2);
		  String name = resultSet.getString(3);
		  String inverseName = resultSet.getString(4);
		  
		  DirectoryEntryKey key1 = new DatabaseDirectoryEntryKey(keyl1);
		  DirectoryEntryKey key2 = new DatabaseDirectoryEntryKey(keyl2);
		  
		  // Orients each relation so the queried key is first. For example, the row (key1=5, name1
		  // "shortcut", key2=9, name2 "shortcutTarget") read for key 9 gives Relation(9, 5,
		  // "shortcutTarget", "shortcut"). A row whose two keys are equal takes this branch.
		  if (key1.equals(key))
		  {
			rels.addElement( new Relation(key1, key2, name, inverseName));
		  }
		  else
		  {
			rels.addElement( new Relation(key2, key1, inverseName, name));
		  }
 		}
		
		resultSet.close();
	  }
	}
	finally
	{
	  close(statement, con);		
	}
		
	return rels;
  }
    
    /**
     * Returns the names of all relationships from sourceKey to targetKey.
     */
    public String[] getRelationships(DirectoryEntryKey sourceKey, DirectoryEntryKey targetKey) throws Exception {
    
    	Vector rels = new Vector();

    	Connection con = null;
		  	PreparedStatement statement = null;

		  	try {
		  	  con = getConnection();
		  	  
		  	  if (con != null)
		  	  {
		  	  	// Only rows stored with sourceKey as key1 match; a relation stored from
		  	  	// targetKey's side is not found here.
		  	  	String sqlString = "select name1 from relation where key1 = ? and key2 = ?";		  
				statement = con.prepareStatement(sqlString);
				statement.setLong(1, Long.parseLong(sourceKey.toString()));
				statement.setLong(2, Long.parseLong(targetKey.toString()));
				
				ResultSet resultSet = statement.executeQuery();
		  		while (resultSet.next())
		  		{
		  		  String relName = resultSet.getString(1);
		  		  
	  			  rels.addElement( relName );
		  		}
		  		
		  		resultSet.close();
		  	  }
		  	}
		  	finally
		  	{
			  close(statement, con);		
		  	}
		  	
	  	// An empty array, never null, when nothing matches.
	  	String[] result = new String[rels.size()];
	  	rels.copyInto(result);
	  	return result;
    }
  
  /**
   * Creates a relationship.
   */
  public void createRelationship(DirectoryEntryKey reference, DirectoryEntryKey target, 
                            String relationshipName, String reverseName)
    throws Exception
  {
	Connection con = null;
	PreparedStatement statement = null;
	  	  	
	try {
	  con = getConnection();

	  if (con != null)
	  {
	  		// Stays false if the count query returns no row.
	  		boolean exists = false;
	  		
	  		long referenceKey = Long.parseLong(reference.toString());
	  		long targetKey = Long.parseLong(target.toString());
	  		
	  		// see if relationship already exists
	  		String sqlQuery = "select count(*) from relation where (key1 = ? and key2 = ? and name1 = ? and name2 = ?) or (key1 = ? and key2 = ? and name1 = ? and name2 = ?)";
	  		// Looks for the pair in both stored orientations: (reference, target, name, reverse)
	  		// and its mirror (target, reference, reverse, name), so a relation is stored once
	  		// whichever side creates it.
	  		statement = con.prepareStatement(sqlQuery);
			statement.setLong(1, referenceKey);
			statement.setLong(2, targetKey);
			statement.setString(3, relationshipName);
			statement.setString(4, reverseName);
			statement.setLong(5, targetKey);
			statement.setLong(6, referenceKey);
			statement.setString(7, reverseName);
			statement.setString(8, relationshipName);
			
			ResultSet rs = statement.executeQuery();
			if (rs.next())
			{
				int count = rs.getInt(1);
				exists = count > 0;
			}
			
			rs.close();
			statement.close();
			
			// A duplicate call is a silent no-op.
			if (!exists)
			{
				String sqlString = "insert into relation (key1, name1, key2, name2) values (?, ?, ?, ?)";
				
				statement = con.prepareStatement(sqlString);
				statement.setLong(1, referenceKey);
				statement.setString(2, relationshipName);
				statement.setLong(3, targetKey);
				statement.setString(4, reverseName);					
	
				statement.executeUpdate();
			}
	  }
	}
	finally
	{
  	  close(statement, con);		
	}
  }

  /**
   * Deletes the relationship between two objects.
   */
  public void deleteRelationship(DirectoryEntryKey sourceKey, DirectoryEntryKey destKey, String relationshipName, String reverseName)
    throws Exception
  {
	long key1 = Long.parseLong(sourceKey.toString());
	long key2 = Long.parseLong(destKey.toString());	
	
	// The second clause matches the mirror row, where key1 is destKey, name1 is reverseName and
	// name2 is relationshipName, the same two orientations createRelationship checks.
	String sqlQuery = "delete from relation where (key1 = ? and key2 = ? and name1 = ? and name2 = ?) or (key1 = ? and key2 = ? and name2 = ? and name1 = ?)";
	Connection con = null;
	PreparedStatement statement = null;		  	  	
	
	try {
	  con = getConnection();

	  if (con != null)
	  {
	  	statement = con.prepareStatement(sqlQuery);
		statement.setLong(1, key1);
		statement.setLong(2, key2);
		statement.setString(3, relationshipName);
		statement.setString(4, reverseName);
		statement.setLong(5, key2);
		statement.setLong(6, key1);
		statement.setString(7, relationshipName);
		statement.setString(8, reverseName);
		
		statement.executeUpdate();
	  }
	}
	finally
	{
	  close(statement, con);		
	}  	  	
  }

  /**
   * Removes all relationships from the key, by relation name
   */
  private void deleteRelationships(DirectoryEntryKey sourceKey, String relationshipName)
    throws Exception
  {
  	// A null name means every relation of the key.
  	if (relationshipName == null)
  	{
  		deleteRelationships(sourceKey);
  		return;
  	}
  	
	long key = Long.parseLong(sourceKey.toString());
	
	// Removes rows where sourceKey holds relationshipName on its own side, whichever column it was
	// stored in.
	String sqlQuery = "delete from relation where (key1 = ? and name1 = ?) or (key2 = ? and name2 = ?)";
	Connection con = null;
	PreparedStatement statement = null;
	
  	try {
  	  con = getConnection();

  	  if (con != null)
  	  {
  		statement = con.prepareStatement(sqlQuery);
		statement.setLong(1, key);
		statement.setString(2, relationshipName);
		statement.setLong(3, key);
		statement.setString(4, relationshipName);
		statement.executeUpdate();
  	  }
  	}
  	finally
  	{
  	  close(statement, con);		
  	}	  		
  }

  /**
   * Removes all of an object's relationships, without changing parent relationships
   */
  private void deleteRelationships(DirectoryEntryKey sourceKey) 
  	throws Exception
  {
	long key = Long.parseLong(sourceKey.toString());
	
	// Every relation touching the key; directoryentry.parentId is untouched.
	String sqlQuery = "delete from relation where key1 = ? or key2 = ?";
	Connection con = null;
	PreparedStatement statement = null;
	
  	try {
  	  con = getConnection();

  	  if (con != null)
  	  {
  		statement = con.prepareStatement(sqlQuery);
		statement.setLong(1, key);
		statement.setLong(2, key);
		statement.executeUpdate();
  	  }
  	}
  	finally
  	{
  	  close(statement, con);		
  	}	  		
  }
    
  /**
   * Returns the keys of the entries whose parent is parentKey.
   */
  public Vector getChildKeys(DirectoryEntryKey parentKey)
    throws Exception
  {
	Vector result = new Vector();
	Connection con = null;
	PreparedStatement statement = null;	
	
	try {
	  con = getConnection();

	  if (con != null)
	  {
		// Parsed inside the try, so a bad key throws after a connection is taken, and finally
		// still closes it.
		long parentl = Long.parseLong(parentKey.toString());
		String sqlString = "select entryId, flags from directoryentry where parentId = ?";
		
		statement = con.prepareStatement(sqlString);
		statement.setLong(1, parentl);
		
		ResultSet rs = statement.executeQuery();
		while (rs.next())
		{
		  long key = rs.getLong(1);
		  int flags = rs.getInt(2);
		  
		  // Bit 0x01 of flags picks the reference key class; other bits are ignored here.
		  if ((flags & 0x01) > 0)
			result.addElement(new DatabaseDirectoryEntryReferenceKey(key));
		  else
			result.addElement(new DatabaseDirectoryEntryKey(key));						
		}	   	
	  }
	}
	finally
	{
	  close(statement, con);		
	}

	return result;
  }

  /**
   * Searchs types under initialKey by type.  May return an
   * empty vector, but never returns null.
   */
  public Vector searchTypes(String type, DirectoryEntryKey initialKey) {
	Vector result = new Vector();
	   
	Connection con = null;
	PreparedStatement statement = null;	

	try {
	  long initialKeyl = Long.parseLong(initialKey.toString());
	  // Boxed because lineage holds Long objects and Vector.contains compares with equals.
	  Long initialKeyLong = new Long(initialKeyl);

	  con = getConnection();

	  if (con != null)
	  {
		String sqlString = "select entryId from directoryentry where type = ?";
  		
		statement = con.prepareStatement(sqlString);
		statement.setString(1, type);
				
		ResultSet rs = statement.executeQuery();

		while (rs.next())
		{
		  Vector lineage = new Vector();
		  
		  long key = rs.getLong(1);										
		  // Shares this method's connection; lineage gets every ID from the top of the walk down
		  // to key.
		  setLineageToRoot(lineage, key, initialKeyl, con);		  
		  
		  // For example, with entry 12 under 7 under -1 and initialKey 7, the walk stops at 7 and
		  // gives [7, 12], so 12 is kept; with initialKey 3 it runs up to -1 and gives [-1, 7,
		  // 12], so 12 is left out. An entry equal to initialKey is kept as well.
		  if (lineage.contains(initialKeyLong))
		  {
			result.addElement(new DatabaseDirectoryEntryKey(key));
		  }
		}
	  }
	}
	catch( Exception e ) { 		
		// Any failure is logged and the keys found so far are returned.
		log.error(e.getClass().getName() + ": " + e.getMessage(), e);	   	
	}
	finally
	{
	  close(statement, con);		
	}
		
	return result;
  }

  /**
   * Walks parentId links upward from key until it reaches root, a self-parented row or a missing
   * row, and adds the keys on the way back so lineage runs top-down. Errors are logged and stop
   * the walk at that point.
   */
  private void setLineageToRoot(Vector lineage, long key, long root, Connection con) {
	PreparedStatement statement = null;
	   try {
		   // Reaching root ends the walk without a query, so root is the first element added.
		   if (key != root)
		   {
			   // recurse back if not at root
			   String sqlString = "select parentId from directoryentry where entryId = ?";
	  		
			   statement = con.prepareStatement(sqlString);
			   statement.setLong(1, key);
				
			   ResultSet rs = statement.executeQuery();

			   if (rs.next())
			   {
				   long pkey = rs.getLong(1);
				
				   // The root rows (-1 and the baselines holder -2) are their own parents, so
				   // without this check the walk would never end.
				   if (pkey != key)						
				   {
					   // recursively set lineage
					   setLineageToRoot(lineage, pkey, root, con);
				   }					
			   }
		   }
		   
		   // Added after the recursive call returns, so each ancestor comes before its
		   // descendants.
		   lineage.addElement(new Long(key));		   
	   }
	   catch( Exception e ) { 		
		   log.error(e.getClass().getName() + ": " + e.getMessage(), e);	   	
	   }
	   finally
	   {
		   // Only the statement is closed; con belongs to searchTypes and serves every step of the
		   // walk.
		   close(statement, null);		
	   }					
   }


   // get a connection to the database from the data source
  private Connection getConnection() throws NamingException, SQLException {
    
  	// Returns a new pooled connection per call; callers must pass it to close.
  	Connection con = null;
  	
	Context ctx = new InitialContext();  			  	
	// The data source is looked up again on every call; lookup failures surface as
	// NamingException.
	DataSource ds = (DataSource)ctx.lookup("java:cloudscape");
	
	if (ds != null)
	{
		con = ds.getConnection();
	}
	else
	{
  		log.error("Could not find a database connection.");
	}
  	  	
   	return con;
	
  }
  
  // close resources used by database operations
  private void close(Statement stmt, Connection con) {
	// Statement first, then connection; a failure is logged and not rethrown, so cleanup in
	// finally blocks never masks the real result.
	try {
	  if (stmt != null)
		stmt.close();

	  if (con != null)
		con.close();			
	}
	catch( SQLException e) {
	  log.error(e.getClass().getName() + ": " + e.getMessage(), e);			
	}
  }
  

  public void createFile( DirectoryEntryKey archiveKey, long time, String label, String comment, InputStream contents )
  {
  	// fileId is numbered per archive, so the primary key (archiveId, fileId) stays unique within
  	// each archive.
  	String sql = "insert into files (archiveId, fileId, time_stamp, label, cmnt, contents) values (?, ?, ?, ?, ?, ?)";
  	Connection con = null;
  	PreparedStatement statement = null;	
  	
  	try {
  		con = getConnection();
  		long archiveID = Long.parseLong(archiveKey.toString());
 
  		// Uses the same connection as the insert that follows.
  		long fileID = getNextFileID( con, archiveID );
  		
   		statement = con.prepareStatement( sql );
		statement.setLong( 1, archiveID );
		statement.setLong( 2, fileID );
		statement.setLong( 3, time );
		// Null label and comment are stored as empty strings.
		statement.setString( 4, label == null ? "" : label );
		statement.setString( 5, comment == null ? "" : comment );								
		statement.setBinaryStream( 6, contents, -1);
		statement.executeUpdate();
		
		try {
			// The stream is closed only after a successful insert; on failure the catch logs the
			// error and contents is left as it was.
			contents.close();
		}
		catch (IOException ie)
		{}
  	} 
	catch( Exception e ) { 
	  // Errors are logged, not thrown, so the caller can't see that the file wasn't stored.
	  log.error(e.getClass().getName() + ": " + e.getMessage(), e);
	}
	finally
	{
	  close(statement, con);		
    }
  }

  // the connection belongs to the caller and stays open
  private synchronized long getNextFileID(Connection con, long archiveID) {
	String sql = "select max(fileID) from files where archiveId = ?";
	PreparedStatement statement = null;
	ResultSet rs = null;
	// -1 is returned as 0 after the increment if the query fails.
	long biggest = -1;
	
	try {
	statement = con.prepareStatement(sql);
	statement.setLong(1, archiveID);
	rs = statement.executeQuery();

	if (rs.next())
	{
		biggest = rs.getLong(1);
	}
	
	rs.close();
	}
	catch (Exception e ) { 
		log.error(e.getClass().getName() + ": " + e.getMessage(), e);
	}
	finally
	{
		close(statement, null);		
	}
		
	// MAX over no rows gives SQL NULL, which getLong reads as 0, so the first file in an archive
	// gets ID 1; an archive whose largest fileId is 4 gets 5 next.
	return ++biggest;
  }
  
  /**
   * Deleting a fileId that doesn't exist changes nothing; errors are only logged.
   */
  public void deleteFile( DirectoryEntryKey archiveKey, long fileID ) {
  	String sql = "delete from files where archiveId = ? and fileId = ?";
  	Connection con = null;
  	PreparedStatement statement = null;	
  	
  	try	{
  		con = getConnection();
		long archiveID = Long.parseLong(archiveKey.toString());
		statement = con.prepareStatement( sql );
		statement.setLong( 1, archiveID );
		statement.setLong( 2, fileID );  			
		statement.executeUpdate();		
  	}
  	catch (Exception e ) { 		
		log.error(e.getClass().getName() + ": " + e.getMessage(), e);
	}
	finally
	{
	  close(statement, con);		
    }		
  }
  
  /**
   * Loads the whole blob into memory; null means no such file or a logged failure.
   */
  public InputStream getFileContents( DirectoryEntryKey archiveKey, long fileID )
  	throws Exception {
  		
	String sql = "select contents from files where archiveId = ? and fileId = ?";
  	Connection con = null;
  	PreparedStatement statement = null;
  	ResultSet rs = null;
  	
  	try	{
  		con = getConnection();
		long archiveID = Long.parseLong(archiveKey.toString());
		statement = con.prepareStatement( sql );
		statement.setLong( 1, archiveID );
		statement.setLong( 2, fileID );  
		rs = statement.executeQuery();

		if (rs.next())
		{
			// The bytes are copied out before finally closes the statement and connection, so the
			// returned stream stays readable.
			return new ByteArrayInputStream(rs.getBytes(1));
		}  		
  	}
  	catch (Exception e ) { 
  		log.error(e.getClass().getName() + ": " + e.getMessage(), e);
	}
	finally
	{
	  close(statement, con);
    }
	
	// Reached when no row matched or an exception was logged.
	return null;
  }  
}
