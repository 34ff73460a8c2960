package garrovo.cliscript2;

import garrovo.database.DSHandler;
import garrovo.database.MySQLDB;
import garrovo.database.OracleDB;

import java.sql.SQLException;
import java.util.ArrayList;

import org.mozilla.javascript.ScriptableObject;

/**
 * Represents a database object. This should only respond to valid database
 * calls.
 * 
 */
public class CLIScriptDatabaseObject extends ScriptableObject {
	
	private DSHandler database;
	public static final int DRIVER_TYPE_ORACLE = 0;
	public static final int DRIVER_TYPE_MYSQL = 1;
	
	public static final String DRIVER_NAME_ORACLE = "ORACLE";
	public static final String DRIVER_NAME_MYSQL = "MYSQL";
	
	/**
	 * Static, so every constructor rewrites the same shared table before it is searched.
	 */
	private final static String[] jdbcDrivers = new String[2];
	
	public CLIScriptDatabaseObject(){
		 jdbcDrivers[DRIVER_TYPE_ORACLE] = DRIVER_NAME_ORACLE;
		 jdbcDrivers[DRIVER_TYPE_MYSQL] = DRIVER_NAME_MYSQL;
	}
	
	/**
	 * Creates a new DB object for the JDBC driver name specified
	 * @param jdbcDriver - the name of the database type this object communicates with
	 * @throws Exception - if jdbcDriver is not supported.
	 */
	public CLIScriptDatabaseObject(String jdbcDriver) throws Exception{
		
		 jdbcDrivers[DRIVER_TYPE_ORACLE] = DRIVER_NAME_ORACLE;
		 jdbcDrivers[DRIVER_TYPE_MYSQL] = DRIVER_NAME_MYSQL;

		 // Find DbDriver offset 
		 int driver = 0;
		 // Matching ignores case of the input; with no match driver ends at 2 and the default case
		 // throws. A null name throws NullPointerException.
		 while (driver < jdbcDrivers.length && !(jdbcDrivers[driver].equals(jdbcDriver.toUpperCase()))){
			 driver++;
		 }
		 switch (driver)
		 {
		 case DRIVER_TYPE_ORACLE:
			 database = new OracleDB();
			 break;
		 case DRIVER_TYPE_MYSQL:
			 database = new MySQLDB();
			 break;
		 default:
			 throw new Exception(jdbcDriver + " is an unsupported database driver.");
		 }

	}
	
	 public String getClassName(){
		 return "Database";
	 }
	 
	 /*
	  *  Getter / setter method definitions 
	  */
	 public String jsGet_url(){
		 // These accessors assume the String constructor built database; with the no-argument
		 // constructor it is null.
		 return database.getDbURL();
	 }
	 public void jsSet_url(String tnsdesc){
		 database.setDbURL(tnsdesc);
	 }
	 
	 public String jsGet_user(){
		 return database.getUser();
	 }
	 public void jsSet_user(String user){
		 database.setUser(user);
	 }

	 public String jsGet_password(){
		 return database.getPasswd();
	 }
	 public void jsSet_password(String password){
		 database.setPasswd(password);
	 }
	 
	 /**
	  * Opens a database connection using the defined db object.
	  * @throws Exception
	  */
	public void jsFunction_open() throws Exception{
		 database.open();
	 }
	public void jsFunction_close() throws Exception{
		 database.close();
	 }

	/**
	 * Takes an SQL query string in input and executes it on the 
	 * database; returns an Object of type CLIScriptDatabaseQueryResultObject
	 * which holds the column names and the row data of the result.
	 * @param query - SQL query String to be executed on the database
	 * @return an object with the query result
	 * @throws SQLException - if the query fails
	 */
	 public CLIScriptDatabaseQueryResultObject jsFunction_send(String query) throws SQLException{
		
		ArrayList allRows = new ArrayList();
		
	    allRows = database.sendQuery(query);
	    
		String[] colNames = database.getColumnNames();
		// Rows are expected to be String arrays. An empty result gives an array of length 0.
		CLIScriptDatabaseQueryResultObject result =  new CLIScriptDatabaseQueryResultObject(colNames, (String[][]) allRows.toArray(new String[0][]));
		
		return result;
	}
}
