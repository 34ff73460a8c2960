package garrovo.upgrade;

import garrovo.MainOptions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class UpgradeComponent {

	/** The download url. */
	URL downloadurl = null;

	/** The component size in bytes. */
	int size = -1;

	/** The MD5 checksum of the downloaded component. */
	String md5checksum = null;

	/** The temporary file. */
	private File tempfile = null;

	/** The MD5 checksum of the installed file. */
	String localFileChecksum = null;

	/** The os (mac, etc) */
	String os = null;

	/** The architecture (ppc, intel, etc) */
	String arch = null;

	/** A flag indicating whether or not the component is the JRE. */
	private boolean isJRE = false;

	public UpgradeComponent(){
		
	}
	/**
	 * Create a new UpgradeComponent from the specified URL, size, and checksum
	 * 
	 * @param downloadurl
	 * @param size
	 * @param md5checksum
	 */
	public UpgradeComponent(URL downloadurl, int size, String md5checksum) {
		this.downloadurl = downloadurl;
		this.size = size;
		this.md5checksum = md5checksum;
	}

	public void setURL(String s) throws MalformedURLException{
		downloadurl = new URL(s);
	}
	/**
	 *  Set whether or not the component is a JRE.
	 */
	public void setJRE(boolean state) {
		isJRE = state;
	}

	/**
	 * Get a flag indicating whether or not the component is a JRE.
	 * @return True if the component is a JRE.
	 */
	public boolean isJRE() {
		return isJRE;
	}

	/**
	 * Get the name of the component.
	 */
	public String getName() {
		if (downloadurl == null) {
			return null;
		}
		String name = downloadurl.getPath();
		// Only the last path segment is kept. For example, "/dl/lib/core.jar" gives "core.jar".
		int slashindex = name.lastIndexOf("/");
		if (slashindex != -1) {
			name = name.substring(slashindex + 1);
		}
		return name;
	}

	/**
	 * Get the installed file corresponding to this component.
	 * @return The file.
	 */
	public File getFile() {
		String name = getName();
		if (name == null) {
			return null;
		}
		// The file is looked up in the working directory, not in any directory taken from the URL.
		return new File(MainOptions.workingDirectory, name);
	}

	/**
	 * Checks to see if the installed file exists.
	 * @return true if the installed component exists.
	 */
	public boolean exists() {
		return getFile().exists();
	}

	/**
	 * Compare the MD5 hash for the installed file to the known MD5 has for the module.
	 * @return true if the file hashes to the value given in this module.
	 */
	public boolean checkInstalledFile() {
		localFileChecksum = getChecksum(getFile());
		if (localFileChecksum != null) {
			// Case is ignored because the local digest is lower-case hex and the expected value
			// may not be. A null md5checksum compares as false.
			return localFileChecksum.equalsIgnoreCase(md5checksum);
		}
		return false;
	}

	/**
	 * Analyzes a file and calculates its MD5 hash.
	 * @return The file's MD5 hash.
	 */
	public static String getChecksum(File f) {
		try {

			// Open the file
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));

			// Digest the file
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Reading in 1 KB blocks keeps memory use fixed whatever the file size.
			byte buffer[] = new byte[1024];
			int readcount;
			while ((readcount = in.read(buffer)) != -1) {
				md5.update(buffer, 0, readcount);
			}
			in.close();

			// Return the checksum.
			return getChecksum(md5.digest());
		}
		catch (Exception e) {
			// Any failure, such as a missing or unreadable file, yields null, and
			// checkInstalledFile then reports false.
			return null;
		}
	}

	/**
	 * Converts a 16-byte MD5 hash to a 32-character string.
	 * @param b The hash.
	 * @return The MD5 hash as a string.
	 */
	public static String getChecksum(byte b[]) {

		// Go through each byte, converting it to 2 hex characters.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so a
			// leading zero survives. The mask turns a negative byte into 0..255. For example, 0x0A
			// gives 266, then "10a", then "0a". -1 gives 511, then "1ff", then "ff". Sixteen bytes
			// give 32 characters.
			sb.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
		}

		return sb.toString();
	}
}
