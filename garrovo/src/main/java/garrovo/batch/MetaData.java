package garrovo.batch;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the value object for the script meta data.
 */
public class MetaData implements Serializable {

	/**
	 * Keep this fixed so serialized instances remain readable after compatible class changes.
	 */
	private static final long serialVersionUID = -4631428487146791948L;
		
	/**
	 * Logging API for this class / package.
	 */
	private static Log _log = LogFactory.getLog(MetaData.class);

	/**
	 * The calendar to be used for converting.
	 */
	static final Calendar CALENDAR = Calendar.getInstance();

	/**
	 * Property change support.
	 */
	private PropertyChangeSupport pcs;

	/**
	 * PROPERTY_NAME_EXPIRYDATE for getters/setters
	 */
	public static final String PROPERTY_NAME_EXPIRYDATE = "expiryDate";
	/**
	 * PROPERTY_NAME_INTERNAL for getters/setters
	 */
	public static final String PROPERTY_NAME_INTERNAL = "internal";
	/**
	 * PROPERTY_NAME_AUTHOR for getters/setters
	 */
	public static final String PROPERTY_NAME_AUTHOR = "author";
	/**
	 * PROPERTY_NAME_VERSION for getters/setters
	 */
	public static final String PROPERTY_NAME_VERSION = "version";
	/**
	 * PROPERTY_NAME_DESCRIPTION for getters/setters
	 */
	public static final String PROPERTY_NAME_DESCRIPTION = "description";
	/**
	 * PROPERTY_NAME_SCRIPTCOLOUR for getters/setters
	 */
	public static final String PROPERTY_NAME_SCRIPTCOLOUR = "scriptColour";

	/**
	 * The default expired year.
	 */
	private static final int DEFAULT_EXPIRED_YEAR = 2107;
	/**
	 * The default expired month.
	 */
	private static final int DEFAULT_EXPIRED_MONTH = 0;
	/**
	 * The default expired date.
	 */
	private static final int DEFAULT_EXPIRED_DATE = 1;

	/**
	 * The default expired hour.
	 */
	private static final int DEFAULT_EXPIRED_HOUR = 0;
	/**
	 * The default expired minute.
	 */
	private static final int DEFAULT_EXPIRED_MINUTE = 0;
	/**
	 * The default expired second.
	 */
	private static final int DEFAULT_EXPIRED_SECOND = 0;
	
	/**
	 * Out of the box: set the expiry far enough in the future!!
	 */
	private Date expiryDate;
	/**
	 * The *Default fields keep the constructor values for the listener to compare against; nothing
	 * changes them after construction.
	 */
	private Date expiryDateDefault;

	/**
	 * Allows "internal" features to run on an external license.
	 */
	private boolean internal;
	private boolean internalDefault;

	/**
	 * The author of the script.
	 */
	private String author;
	private String authorDefault;

	/**
	 * The version of the script.
	 */
	private String version;
	private String versionDefault;

	/**
	 * The description of the script.
	 */
	private String description;
	private String descriptionDefault;

	/**
	 * When the script was last modified.
	 */
	private Date modifiedOnDate;

	/**
	 * A colour which rates the safety level at which the script will be run.
	 */
	private Color scriptColour;
	private Color scriptColourDefault;

	/**
	 * The message digest of the script.
	 */
	private byte[] messageDigest;

	/**
	 * The script file.
	 */
	private File scriptFile;

	/**
	 * Flags that the metadata is in its default state.
	 */
	private boolean defaultMetaData;

	/**
	 * Creates meta data holding the default values.
	 */
	public MetaData() {
		
		// CALENDAR is static and shared by every instance, so it is cleared first; otherwise
		// fields such as milliseconds left from earlier use would leak into the default date.
		CALENDAR.clear();
		// Months are zero-based, so this is 1 January 2107, 00:00:00, in the default time zone.
		CALENDAR.set(DEFAULT_EXPIRED_YEAR, DEFAULT_EXPIRED_MONTH,
				DEFAULT_EXPIRED_DATE, DEFAULT_EXPIRED_HOUR,
				DEFAULT_EXPIRED_MINUTE, DEFAULT_EXPIRED_SECOND);
		// getTime() returns a new Date each time, so the current and default expiry are separate
		// objects.
		expiryDate = CALENDAR.getTime();
		expiryDateDefault = CALENDAR.getTime();

		internal = false;
		internalDefault = false;
		author = "";
		authorDefault = "";
		version = "1.0";
		versionDefault = "1.0";
		description = "";
		descriptionDefault = "";
		modifiedOnDate = new Date();
		scriptColour = Color.YELLOW;
		scriptColourDefault = Color.YELLOW;
		// Starts true; only the listener below changes it, so setting every property back to its
		// default restores true.
		defaultMetaData = true;

		// The listener registered here recomputes defaultMetaData after every fired change.
		// firePropertyChange skips events whose old and new values are equal and non-null, so
		// setting a value to itself re-assesses nothing.
		pcs = new PropertyChangeSupport(this);
		
		// If any property changes then we must re-assess status ...
		pcs.addPropertyChangeListener(new PropertyChangeListener () {
			/**
			 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
			 */
			public void propertyChange(PropertyChangeEvent evt) {
				Calendar ec = Calendar.getInstance();
				ec.setTime(expiryDate);
				int expiredYear = ec.get(Calendar.YEAR);
				// Only the year is checked: any expiry in 2107 or later counts as default, and
				// expiryDateDefault itself is never compared.
				if(expiredYear < DEFAULT_EXPIRED_YEAR) {
					setDefaultMetaData(false);
				} else if(internal != internalDefault) {
					setDefaultMetaData(false);
				} else if(!author.equals(authorDefault)) {
					setDefaultMetaData(false);
				} else if(!version.equals(versionDefault)) {
					setDefaultMetaData(false);
				} else if(!description.equals(descriptionDefault)) {
					setDefaultMetaData(false);
				} else if(!scriptColour.equals(scriptColourDefault)) {
					setDefaultMetaData(false);
				} else {
					setDefaultMetaData(true);
				}
			} 
		});
	}

	/**
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	/**
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * @return the expiryDate
	 */
	public Date getExpiryDate() {
		return expiryDate;
	}

	/**
	 * @param expiryDate
	 *            the expiryDate to set
	 */
	public void setExpiryDate(Date expiryDate) {
		Date oldValue = this.expiryDate;
		Date newValue = expiryDate;
		this.expiryDate = expiryDate;
		pcs.firePropertyChange(PROPERTY_NAME_EXPIRYDATE, oldValue, newValue);
	}

	/**
	 * @return the internal.
	 */
	public boolean isInternal() {
		return internal;
	}

	/**
	 * @param internal
	 *            the internal to set.
	 */
	public void setInternal(boolean internal) {
		boolean oldValue = this.internal;
		boolean newValue = internal;
		this.internal = internal;
		pcs.firePropertyChange(PROPERTY_NAME_INTERNAL, oldValue, newValue);
	}

	/**
	 * @return the author.
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @param author
	 *            the author to set.
	 */
	public void setAuthor(String author) {
		String oldValue = this.author;
		String newValue = author;
		this.author = author;
		pcs.firePropertyChange(PROPERTY_NAME_AUTHOR, oldValue, newValue);
	}

	/**
	 * @return the version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set.
	 */
	public void setVersion(String version) {
		String oldValue = this.version;
		String newValue = version;
		this.version = version;
		pcs.firePropertyChange(PROPERTY_NAME_VERSION, oldValue, newValue);
	}

	/**
	 * @return the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set.
	 */
	public void setDescription(String description) {
		String oldValue = this.description;
		String newValue = description;
		this.description = description;
		pcs.firePropertyChange(PROPERTY_NAME_DESCRIPTION, oldValue, newValue);
	}

	/**
	 * @return the modifiedOnDate.
	 */
	public Date getModifiedOnDate() {
		return modifiedOnDate;
	}

	/**
	 * @return the scriptColour.
	 */
	public Color getScriptColour() {
		return scriptColour;
	}

	/**
	 * @param scriptColour
	 *            the scriptColour to set.
	 */
	public void setScriptColour(Color scriptColour) {
		Color oldValue = this.scriptColour;
		Color newValue = scriptColour;
		this.scriptColour = scriptColour;
		pcs
				.firePropertyChange(PROPERTY_NAME_SCRIPTCOLOUR, oldValue,
						newValue);
	}

	/**
	 * For debugging purposes.
	 * 
	 * @see java.lang.Object#toString() 
	 */
	public String toString() {
		// Printing the byte array shows its type and identity hash, not its contents.
		return "MetaData: ExpiryDate     = " + getExpiryDate() + "\n"
		+ "          Internal       = "+isInternal()+"\n"
		+ "          Author         = "+getAuthor()+"\n"
		+ "          Version        = "+getVersion()+"\n"
		+ "          Description    = "+getDescription()+"\n"
		+ "          ModifiedOnDate = "+getModifiedOnDate()+"\n"
		+ "          ScriptColour   = "+getScriptColour()+"\n"
		+ "          MessageDigest  = "+getMessageDigest()+"\n";
	}

	/**
	 * @return the messageDigest.
	 */
	public byte[] getMessageDigest() {
		return messageDigest;
	}

	/**
	 * @param messageDigest
	 *            the messageDigest to set.
	 */
	public void setMessageDigest(byte[] messageDigest) {
		// The digest, file and modified date fire no change event, so they never affect
		// defaultMetaData.
		this.messageDigest = messageDigest;
	}

	/**
	 * @return the scriptFile.
	 */
	public File getScriptFile() {
		return scriptFile;
	}

	/**
	 * @param scriptFile
	 *            the scriptFile to set.
	 */
	public void setScriptFile(File scriptFile) {
		this.scriptFile = scriptFile;
		// lastModified() returns 0 for a missing or unreadable file, which gives the 1970 epoch; a
		// null file throws NullPointerException.
		modifiedOnDate = new Date(scriptFile.lastModified());
	}
	
	/**
	 * @return true if this is in its default state, false otherwise.
	 */
	public boolean isDefaultMetaData() {
		return defaultMetaData;
	}

	/**
	 * @param value true if the metadata is in its default state.
	 */
	private void setDefaultMetaData(boolean value) {
		defaultMetaData = value;
	}
	
	/**
	 * Helper method to generate the byte[] to be used to create the message
	 * digest of the document part.
	 * 
	 * @param metaData The MetaData object the user entered.
	 * @param script The script the user entered. 
	 * @return the bytes of the document.
	 */
	static byte[] getDocument(MetaData metaData, char[] script) {

		_log.debug("Entering getDocument(MetaData metaData) ...");

		StringBuffer digest = new StringBuffer();

		// The order of the parts must stay fixed so the digest can be
		// recreated.
		_log.debug("Author: " + metaData.getAuthor());
		digest.append(metaData.getAuthor());

		_log.debug("Description: " + metaData.getDescription());
		digest.append(metaData.getDescription());

		_log.debug("Internal: " + metaData.isInternal());
		// The boolean is appended as the text true or false.
		digest.append(metaData.isInternal());

		Calendar my_calendar = Calendar.getInstance();
		my_calendar.clear();
		my_calendar.setTime(metaData.getExpiryDate());

		_log.debug("Expiry Date as String: " + metaData.getExpiryDate());
		// This is in milliseconds
		long gmt_offset = my_calendar.get(Calendar.ZONE_OFFSET);
		_log.debug("GMT offset: " + gmt_offset);
		long gmt_adjusted_time = my_calendar.getTimeInMillis() + gmt_offset;
		_log.debug("Long time after GMT offset: " + gmt_adjusted_time);
		// For the moment using a long so we can consistently recreate the
		// digest.
		digest.append(String.valueOf(gmt_adjusted_time));

		_log.debug("Colour: " + metaData.getScriptColour());
		digest.append(metaData.getScriptColour());

		_log.debug("Version: " + metaData.getVersion());
		digest.append(metaData.getVersion());

		digest.append(script);

		_log.debug("Exiting getDocument(MetaData metaData) ...");

		// getBytes() uses the platform default charset, so a script with non-ASCII characters
		// gives different bytes, and a different digest, under another default charset.
		return digest.toString().getBytes();
	}

}
