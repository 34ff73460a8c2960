/*
 * Loads two property sets, defaults and user entries, from files under the working directory's
 * Data folder or from a classpath resource, and keeps them in one shared instance built on the
 * first getInstance call. Reads go through getProperty, DefaultProperty or get; writes go through
 * put, remove and removeLike, and save writes back only the user set. Each load method replaces
 * its Properties object before reading, so a repeated load discards earlier entries rather than
 * merging them.
 */
package garrovo.msat;

import garrovo.MainOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Class for maintaining application user preferences.
 * <p>
 * This class will check to see if an alternate 
 * properties file is to be used.
 */

public class Preferences
{


  /**
   * Classpath location for the bundled defaults; the no-argument constructor repeats this literal
   * rather than reading the constant.
   */
  public static final String MSAT_PROP_FILE_PATH_DEFAULT = 
	      "/garrovo/msat/MSAT.prop";

  /**
   * Both paths are fixed when the class initializes, from MainOptions.workingDirectory at that
   * moment; a working directory /opt/app gives /opt/app/Data/MSAT.prop with a Unix separator.
   */
  public static final String MSAT_PROP_FILE_PATH = 
	      MainOptions.workingDirectory + File.separator
	      + "Data" + File.separator +"MSAT.prop";
  
  public static final String USER_PROP_FILE_PATH = 
	      MainOptions.workingDirectory + File.separator
	      + "Data" + File.separator + "User.prop";

  public static final String MSAT_PREFIX = "msat";
  public static final String CLLI_SUFFIX = "clli";
  public static final String JALNOVEL_ID_SUFFIX = "jalnovelId";
  public static final String SITE_NAME_SUFFIX = "siteName";
  public static final String SITE_NAME_QUERY_PROPERTY = "HttpSearch.NARS.SiteNameLookupQuery";
  public static final String MISC_INFO_QUERY_PROPERTY = "HttpSearch.NARS.MiscInfoLookupQuery";
  public static final String DATA_LINE_QUERY_PROPERTY = "HttpSearch.NARS.DataLineLookupQuery";
  public static final String CONTACTS_QUERY_PROPERTY = "HttpSearch.NARS.ContactsLookupQuery";
  public static final String WEB_QUERY_ADDRESS_PROPERTY = "WebQueryserver.address";
  /**
   * Built from MSAT_PREFIX, so this key reads msat.ScpSocketServer.
   */
  public static final String SCP_SOCKET_SERVER_PROPERTY = MSAT_PREFIX + ".ScpSocketServer";
  public static final String SCP_SOCKET_SERVER_PORT_PROPERTY = MSAT_PREFIX + ".ScpSocketServerPort";
  public static final String SCP_REGION_PROPERTY= MSAT_PREFIX + ".ScpRegion";
  private static Preferences preferences = null;
  Properties userProperties;
  String userPath;
  Properties defaultProperties;
  String defaultPath;
  /**
   * Starts at OK and changes only to NO_PROPERTIES when a load fails; nothing resets it, so one
   * failure stays visible through getError.
   */
  int  errorNum = OK;
  String errorText;
  
  public static final int NO_PROPERTIES = 1;
  public static final int OK = 0;

  
  /*---------------------------------------------------------------------------------
   * Constructor
   */
  public Preferences (String defaultPath, String userPath) throws IOException
  {
	  // Stores both paths, then loads defaults before user entries; an IOException from either
	  // leaves the constructor.
	  load(defaultPath, userPath);
  }
  
  public Preferences ()
  { 
	File msatPropFile = new File(MSAT_PROP_FILE_PATH);
	File userPropFile = new File(USER_PROP_FILE_PATH);
	InputStream is;
	userProperties = new Properties();
	defaultProperties = new Properties();
	try {
		// A file on disk takes precedence over the bundled resource for defaults, while the user
		// file is optional. An IOException is swallowed here, leaving errorNum at NO_PROPERTIES
		// and the failed set empty.
		if (msatPropFile.exists()) {
			loadDefaultPreferences(MSAT_PROP_FILE_PATH);
		} else {
			is=Preferences.class.getResourceAsStream("/garrovo/msat/MSAT.prop");
			loadDefaultPreferences(is);
		}
		if (userPropFile.exists()) {
			loadUserPreferences(USER_PROP_FILE_PATH);
		}
	} catch (IOException e) {
  	}
  }
  /**
   * Singleton creator
   * @return the shared instance
   */
  public static Preferences getInstance()
  {
	 // Lazily creates the shared instance with the no-argument constructor, so the first caller
	 // triggers reading both files.
	 if (preferences == null) {
		 preferences = new Preferences();
	 }
	 return preferences;
  }
  
  /*---------------------------------------------------------------------------------
   * void load(String defaultPath, String userPath)
   */
  public void load (String defaultPath, String userPath) throws IOException
  {
	  this.defaultPath = defaultPath;
	  this.userPath = userPath;
	  loadDefaultPreferences(defaultPath);
	  loadUserPreferences(userPath);
  }

  /*---------------------------------------------------------------------------------
   * void loadUserPreferences(InputStream in)
   */
  public void loadUserPreferences(InputStream propFile) throws IOException
  {
	  // Replaces the user set before reading; on failure the set stays empty, errorNum becomes
	  // NO_PROPERTIES, and a new IOException carrying only the original's text is thrown.
	  userProperties = new Properties();
	  try{
		  userProperties.load(propFile);
	  }catch (IOException ioe){
	    errorNum = NO_PROPERTIES;
	    throw new IOException(ioe.toString());
	  }    
  }
  
  /*---------------------------------------------------------------------------------
   * void loadUserPreferences(String userPath)
   */
  public void loadUserPreferences(String userPath) throws IOException
  {
	  userProperties = new Properties();
	  FileInputStream propFile;
	  try{
		  propFile = new FileInputStream(userPath);
		  loadUserPreferences(propFile);
	  }catch (IOException ioe){
	    errorNum = NO_PROPERTIES;
	    throw new IOException(ioe.toString());
	  }    
	  propFile.close();
  }
 
  /*---------------------------------------------------------------------------------
   * void loadDefaultPreferences(InputStream in)
   */
  public void loadDefaultPreferences(InputStream propFile) throws IOException
  {
	  defaultProperties = new Properties();
	  try{
		  defaultProperties.load(propFile);
	  }catch (IOException ioe){
	    errorNum = NO_PROPERTIES;
	    throw new IOException(ioe.toString());
	  }    
  }
  
  /*---------------------------------------------------------------------------------
   * void loadDefaultPreferences(String defaultPath)
   */
  public void loadDefaultPreferences(String defaultPath) throws IOException
  {
	  defaultProperties = new Properties();
	  FileInputStream propFile;
	  try{
		  propFile = new FileInputStream(defaultPath);
		  loadDefaultPreferences(propFile);
	  }catch (IOException ioe){
	    errorNum = NO_PROPERTIES;
	    throw new IOException(ioe.toString());
	  }    
	  propFile.close();
  }
 
  /*---------------------------------------------------------------------------------
   * String DefaultProperty (String key, String def)
   */
  public String DefaultProperty (String key, String def)
  {
    // Looks the key up in the user set only, returning def when the key is absent.
    return userProperties.getProperty(key, def);
  }  
  
  /*---------------------------------------------------------------------------------
   * Object get (String key)
   */
  public Object get (String key)
  {
    return userProperties.getProperty(key);
  }  
  
  /*---------------------------------------------------------------------------------
   * String getProperty (String key)
   */
  public String getProperty (String key)
  {
    String v = "";
    // Reads the default set whenever it is non-null, which it is after either constructor, so
    // entries added with put are not seen here; a missing key yields null, not the empty string.
    if ( defaultProperties != null )
      v = defaultProperties.getProperty(key);
    else if ( userProperties != null )
      v = userProperties.getProperty(key);
    return v;
  }
  
  /*---------------------------------------------------------------------------------
   * void put (String key, String val)
   */
  public void put (String key, String val)
  {
    // Changes only the in-memory user set; nothing reaches disk until save.
    userProperties.put (key,val);
  }
  
  /*---------------------------------------------------------------------------------
   * void save()
   */
  public void save() throws IOException
  {
    // Always writes the user set to USER_PROP_FILE_PATH, even when load was given another
    // userPath; default entries are never written, and an existing file is overwritten.
    FileOutputStream fos = new FileOutputStream(USER_PROP_FILE_PATH);
    
    userProperties.getProperty("msat.sessions");
    userProperties.save (fos,"");
    
    fos.flush();
    fos.close();
  }
  
  /*---------------------------------------------------------------------------------
   * remove(String key) 
   */
  public void remove(String key) {
    userProperties.remove(key);
  }
							      
  //---------------------------------------------------------
  // Remove all of the properties like string on the hashtable.
  public void removeLike(String key) {
    // Removes every user key beginning with the given text, so removeLike("msat.") drops
    // msat.ScpRegion and msat.ScpSocketServer but keeps WebQueryserver.address.
    Enumeration en = userProperties.keys();
    String prospect;
    while (en.hasMoreElements()) {
      prospect = (String) en.nextElement();
      if ( prospect.startsWith(key) )
	userProperties.remove( prospect );
    }
  }


  /*---------------------------------------------------------------------------------
   * Properties getUserProperties()
   */
  public Properties getUserProperties()
  {
    // Returns the live user set, so changes made through it show up in later get and save calls.
    return userProperties;
  }
  
  /*--------------------------------------------------------------------------------*
   * Error Fetch *
   *--------------------------------------------------------------------------------*/
  public int getError ()
  { 
    return errorNum;
  } 

  /*---------------------------------------------------------------------------------
   * String encrypt(String s)
   */
  public String encrypt(String s) {
    // Shifts each byte of the platform-default encoding down by two, so "c" becomes "a"; decrypt
    // adds two back, so decrypt(encrypt(s)) returns s for plain ASCII text.
    byte[] bytes=s.getBytes();
    byte[] bytes2=s.getBytes();
    for(int i=0;i<s.length();i++) {
      bytes2[i]=(byte)(bytes[i]-2);
    }
    return new String(bytes2);
  }

  /*---------------------------------------------------------------------------------
   * String decrypt(String s)
   */
  public String decrypt(String s) {
    byte[] bytes=s.getBytes();
    byte[] bytes2=s.getBytes();
    for(int i=0;i<s.length();i++) {
      bytes2[i]=(byte)(bytes[i]+2);
    }
    return new String(bytes2);
  }
}
