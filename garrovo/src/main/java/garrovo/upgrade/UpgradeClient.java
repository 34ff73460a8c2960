package garrovo.upgrade;

import garrovo.MainOptions;
import garrovo.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UpgradeClient {

	/** The resource name. */
	String resourcename;

	/** The socket. */
	Socket socket;

	/** The in buffered reader. */
	BufferedReader in;

	/** The out print writer. */
	PrintWriter out;

	/** The last response. */
	String lastResponse;

	/** The upgrade listeners. */
	private Vector<UpgradeListener> upgradeListeners = new Vector<UpgradeListener>();

	/** The server socket. */
	ServerSocket serverSocket = null;

	/** The server address. */
	InetAddress serverAddress;

	/** The server. */
	Socket server;

	/** The downloaded components jars */
	private Vector<File> downloadedComponentfiles = new Vector<File>();

	/** A flag indicating that a new java runtime is available. */
	public static boolean NEW_JRE = false;

	/** The new classpath. */
	String newclasspath = null;

	/**
	 * The UpgradeClient with the given resource name. The resource name can
	 * either be a filename or a url.
	 * 
	 * @param resourcename
	 *            The resource name
	 */
	public UpgradeClient(String resourcename) {
		this.resourcename = resourcename;
	}

	public UpgradeVersion[] getVersions(String packageName, String version, boolean betaCheck) throws UpgradeException {
		InputStream instream = null;
		InputSource is = null;
		UpgradeContentHandler handler = new UpgradeContentHandler(packageName, version, betaCheck);
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// Do not resolve external entities from the upgrade document.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			xmlReader.setContentHandler(handler);
			try {
				instream = new URL(resourcename).openStream();
			}
			catch (MalformedURLException e) {
				instream = new FileInputStream(resourcename);
			}
			is = new InputSource(instream);
			xmlReader.parse(is);
		}
		catch (Exception e) {
			throw new UpgradeException("Unable to read the upgrade versions: " + e.getMessage());
		}
		return handler.getVersions();
	}

	/**
	 * Add an UpgradeListener.
	 * 
	 * @param ul
	 *            The UpgradeListener.
	 */
	public void addUpgradeListener(UpgradeListener ul) {
		upgradeListeners.add(ul);
	}

	/**
	 * Remove all upgrade listeners.
	 */
	public void clearUpgradeListeners() {
		upgradeListeners.clear();
	}

	/**
	 * Get the upgraded version represented by the given upgrade version.
	 * 
	 * @param uv
	 *            The upgrade version.
	 * @throws UpgradeException
	 */
	public void getUpgrade(UpgradeVersion uv, String postdata) throws UpgradeException {

		try {
			int bytes = 0;
			int bufLen = 0;
			byte buf[] = new byte[10000];

			// for checksum
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			newclasspath = uv.multipartClasspath;

			Vector <File> files = downloadedComponentfiles;
			// Download all the components
			for (int i = 0; i < uv.subcomponents.size(); i++) {
				UpgradeComponent comp = (UpgradeComponent) uv.subcomponents.get(i);

				System.out.println("OS=" + System.getProperty("os.name"));
				System.out.println("JAVA=" + System.getProperty("java.home"));
				System.out.println("COMP_NAME=" + comp.getName());

				setUpgradeMessage("Downloading " + comp.getName() + "...");

				File tempfile = File.createTempFile("cliupgrade_" + comp.getName() + "_", ".tmp");
				tempfile.deleteOnExit();

				// open up any input stream to the file
				BufferedInputStream bis = new BufferedInputStream(comp.downloadurl.openStream());

				DataOutputStream d = new DataOutputStream(new FileOutputStream(tempfile));

				// read the file
				bufLen = 0;
				while (bufLen != -1) {
					bytes += (bufLen = bis.read(buf));
					if (bufLen != -1) {
						md5.update(buf, 0, bufLen);
						d.write(buf, 0, bufLen);
						setUpgradeProgress(bytes);
					}
				}

				// close
				d.flush();
				d.close();
				bis.close();

				// JRE components are not checksum-verified
				if (comp.isJRE()) {
					UpgradeClient.NEW_JRE = true;
					files.add(tempfile);
					md5.reset();
				}
				else {
					files.add(tempfile);
					if (!UpgradeComponent.getChecksum(md5.digest()).equalsIgnoreCase(comp.md5checksum)) {
						throw new UpgradeException("Invalid checksum for upgrade component " + comp.getName());
					}
					md5.reset();
				}
			}

			// Now download the Jar file
			setUpgradeMessage("Downloading the GarroVo.jar file...");

			String safePackageName = new String(uv.packageName);
			while (safePackageName.indexOf("*") != -1)
				safePackageName = safePackageName.substring(0, safePackageName.indexOf("*"))
						+ safePackageName.substring(safePackageName.indexOf("*") + 1);
			getJarFile(uv, "version=" + uv.versionString + "&" + postdata + "&sendfile=" + 0, safePackageName);

			setUpgradeMessage("Downloading the CLIHelp.jar file...");
			safePackageName = safePackageName.replaceFirst("GarroVo", "CLIHelp");
			getJarFile(uv, "version=" + uv.versionString + "&" + postdata + "&sendfile=" + 1, safePackageName);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new UpgradeException("Upgrade Failed: " + e.getMessage());
		}
	}

	/**
	 * Get the upgraded version represented by the given upgrade version.
	 * 
	 * @param uv
	 *            The upgrade version.
	 * @param postString
	 *            url form parameters
	 * @param tempFileName
	 *            target save file name
	 * @throws UpgradeException
	 */
	private void getJarFile(UpgradeVersion uv, String postString, String tempFileName) throws UpgradeException {

		byte buf[] = new byte[10000];
		File file = null;

		BufferedInputStream bis = null;

		try {
			if (uv.url != null) {
				// fetch the file via a GET
				URL url = new URL(uv.url);
				// open up any input stream to the file
				bis = new BufferedInputStream(url.openStream());
			}
			else if (uv.posturl != null) {
				// fetch the file via a POST with the postString data.
				URL url = new URL(uv.posturl);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Length", "" + postString.length());
				conn.setDoOutput(true);

				// Write the data
				OutputStream os = conn.getOutputStream();
				os.write(postString.getBytes());
				os.flush();

				int responseCode = conn.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					throw new UpgradeException(conn.getResponseMessage());
				}
				bis = new BufferedInputStream(conn.getInputStream());
			}
			else {
				throw new UpgradeException("No upgrade URL known for " + uv.versionString);
			}

			// Download the file into a temp file.
			File destinationFile = new File(new File(MainOptions.workingDirectory), tempFileName + "_upgrade.tmp");
			destinationFile.deleteOnExit();
			DataOutputStream d = new DataOutputStream(new FileOutputStream(destinationFile));

			int bufLen = 0;
			int bytes = 0;
			while (bufLen != -1) {
				bytes += (bufLen = bis.read(buf));
				if (bufLen != -1) {
					d.write(buf, 0, bufLen);
					setUpgradeProgress(bytes);
				}
			}

			// Close the output stream.
			d.flush();
			d.close();

			if (bytes < 0) {
				bytes = 0;
			}
			if (bytes < 100000) {
				// The file must be at least 100000 bytes.
				throw new UpgradeException("Invalid upgrade file (" + bytes + " bytes)");
			}

			setUpgradeMessage("Extracting main application file...");

			// Now decode the temp file with java.util.zip
			final int BUFFER = 2048;
			BufferedOutputStream dest = null;
			BufferedInputStream is = null;
			ZipEntry entry;
			ZipFile zipfile = new ZipFile(destinationFile);
			int entryCount = 0;
			for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
				@SuppressWarnings("unused")
				ZipEntry def = (ZipEntry) e.nextElement();
				entryCount++;
			}
			int entryIndex = 0;
			for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
				entry = (ZipEntry) e.nextElement();

				// file input stream
				is = new BufferedInputStream(zipfile.getInputStream(entry));

				byte[] data = new byte[BUFFER];
				File destfile = null;

				//temporary file
				destfile = File.createTempFile("cliupgrade_" + entry.getName() + "_", ".tmp");
				destfile.deleteOnExit();

				dest = new BufferedOutputStream(new FileOutputStream(destfile), BUFFER);

				// while there is more data in the entry
				int count;
				while ((count = is.read(data, 0, BUFFER)) != -1) {
					dest.write(data, 0, count);
				}

				// close the stream
				dest.flush();
				dest.close();
				is.close();
				file = destfile;
			}
			entryIndex++;

			// delete temp jar file after extracting
			destinationFile.delete();

			downloadedComponentfiles.add(file);
		}
		catch (Exception e) {
			e.printStackTrace();
			if (downloadedComponentfiles != null) {
				try {
					downloadedComponentfiles.remove(file);
				}
				catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			throw new UpgradeException("Upgrade Failed: " + e.getMessage());
		}
	}

	/**
	 * Install the new version over the current version.
	 * 
	 * @return True if the install was successful.
	 */
	boolean installComponents() {

		try {

			for (File f : downloadedComponentfiles) {
				String targetname = f.getName();
				targetname = targetname.substring(targetname.indexOf("_") + 1);
				targetname = targetname.substring(0, targetname.lastIndexOf("_"));

				if (targetname.endsWith(".zip")) {

					final int BUFFER = 2048;
					BufferedOutputStream dest = null;
					BufferedInputStream is = null;
					ZipEntry entry;

					ZipFile zipfile = new ZipFile(f);

					int entryCount = 0;
					for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
						@SuppressWarnings("unused")
						ZipEntry def = (ZipEntry) e.nextElement();
						entryCount++;
					}
					for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
						entry = (ZipEntry) e.nextElement();

						// reject entries that would land outside the working directory
						File target = new File(MainOptions.workingDirectory + System.getProperty("file.separator"),
								entry.getName());
						if (!target.getCanonicalPath().startsWith(
								new File(MainOptions.workingDirectory).getCanonicalPath() + File.separator)) {
							throw new IOException("Invalid zip entry: " + entry.getName());
						}

						// file input stream
						is = new BufferedInputStream(zipfile.getInputStream(entry));

						byte[] data = new byte[BUFFER];

						File destfile = null;
						// files are extracted, directories are created
						if (!entry.isDirectory()) {

							destfile = new File(MainOptions.workingDirectory + System.getProperty("file.separator"),
									entry.getName());
							destfile.createNewFile();

							dest = new BufferedOutputStream(new FileOutputStream(destfile), BUFFER);

							// while there is more data in the entry
							int count;
							while ((count = is.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, count);
							}

							// close the stream
							dest.flush();
							dest.close();
							is.close();
						}
						else {
							destfile = new File(MainOptions.workingDirectory + System.getProperty("file.separator"),
									entry.getName());
							destfile.mkdirs();
						}

					}
				}
				else {
					Utils.copyFile(f, new File(MainOptions.workingDirectory, targetname));
				}
				f.delete();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Fire a progress event to the listeners.
	 * 
	 * @param bytes
	 *            The number of bytes complete.
	 */
	protected void setUpgradeProgress(int bytes) {
		for (int i = 0; i < upgradeListeners.size(); i++) {
			UpgradeListener ul = upgradeListeners.get(i);
			ul.upgradeProgress(bytes);
		}
	}

	/**
	 * Fire an upgrade message event to the listeners.
	 * 
	 * @param s
	 *            The message.
	 */
	public void setUpgradeMessage(String s) {
		for (int i = 0; i < upgradeListeners.size(); i++) {
			UpgradeListener ul = upgradeListeners.get(i);
			ul.setMessage(s);
		}
	}

	/**
	 * Check whether the upgrade server is available.
	 * 
	 * @param resourcename
	 *            The URL of the upgrade server.
	 * @return True if the upgrade server is available.
	 */
	public static boolean isServerAvailable(String resourcename) {
		try {
			URL url = new URL(resourcename);

			// Determine if DNS is working.
			InetAddress.getByName(url.getHost());
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
}
