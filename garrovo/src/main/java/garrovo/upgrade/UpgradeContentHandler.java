/*
 * Reads an upgrade catalog as SAX events and collects the version entries that apply to the
 * installed version of one requested package. A package element sets the current package name and
 * post URL, which later version elements copy. A multipartversion element inside the requested
 * package starts a candidate in foundVersion, and its component elements add the parts that must
 * be downloaded. Other elements and text inside a candidate are copied into its notes, and the
 * closing version tag decides whether the candidate is kept. Callbacks share fromPackage, posturl
 * and foundVersion, so they rely on arriving in document order.
 */
package garrovo.upgrade;

import garrovo.licensing.License;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.XMLFilterImpl;

public class UpgradeContentHandler extends XMLFilterImpl
{
	String requestedPackage = null;
	String fromPackage = null;
	String posturl = null;
	/**
	 * When true, beta candidates pass only if the installed version is also beta, and a
	 * same-version entry is never offered just for missing components.
	 */
	boolean betaCheck = false;

	UpgradeVersion fromVersion;

	UpgradeVersion foundVersion;
	/**
	 * Maps a local File to its computed checksum, so a file named by several components is hashed
	 * once per handler; null checksums are not stored and are computed again.
	 */
	Hashtable filesignatures = new Hashtable();
	private int attrsLength;

	/**
	 * Accepted versions, in the order their end tags arrive until getVersions sorts them.
	 */
	private Vector versions = new Vector();

	public UpgradeContentHandler( String requestedPackage, String version, boolean betaCheck )
	{
		this.requestedPackage = requestedPackage;
		fromVersion = new UpgradeVersion(version);
		this.betaCheck = betaCheck;
	}

	public UpgradeVersion[] getVersions()
	{
		// Sorts the stored Vector in place by UpgradeVersion's natural order; the array is empty
		// when nothing was accepted.
		Collections.sort(versions);
		return (UpgradeVersion[]) versions.toArray(new UpgradeVersion[0]);
	}





	 /**
	  * Elements are matched case-insensitively by localName, which SAX parsers fill only when
	  * namespace processing is on.
	  */
	 public void startElement (String namespaceURI, String localName,
							   String qName, Attributes attributes)
	{
		// A package without a name attribute leaves fromPackage null, so none of its versions
		// become candidates.
		if (localName.equalsIgnoreCase("package"))
		{
			for (int x = 0, len = attrsLength=attributes.getLength(); x < len; x++)
			{
				if (attributes.getLocalName(x).equalsIgnoreCase("name"))
				{
					fromPackage = attributes.getValue(x);
				}
				if (attributes.getLocalName(x).equalsIgnoreCase("posturl"))
				{
					posturl = attributes.getValue(x);
				}
			}
		}
		else if (localName.equalsIgnoreCase("multipartversion"))
		{
			if ((fromPackage != null) && fromPackage.equals(requestedPackage))
			{
				foundVersion = new UpgradeVersion();
				foundVersion.packageName = fromPackage;
				foundVersion.posturl = posturl;
				for (int x = 0, len = attrsLength=attributes.getLength(); x < len; x++)
				{
					if (attributes.getLocalName(x).equalsIgnoreCase("name"))
					{
						foundVersion.setVersion(attributes.getValue(x));
					}
					else if (attributes.getLocalName(x).equalsIgnoreCase("url"))
					{
						foundVersion.url = attributes.getValue(x);
					}
					else if (attributes.getLocalName(x).equalsIgnoreCase("status"))
					{
						foundVersion.status = attributes.getValue(x);
					}
					else if (attributes.getLocalName(x).equalsIgnoreCase("size"))
					{
						// A non-numeric size throws NumberFormatException out of the handler.
						foundVersion.size = Integer.parseInt(attributes.getValue(x));
					}
					else if (attributes.getLocalName(x).equalsIgnoreCase("date"))
					{
						foundVersion.date = attributes.getValue(x);
					}
					else if (attributes.getLocalName(x).equalsIgnoreCase("minfrom"))
					{
						foundVersion.minimumFromVersion = new UpgradeVersion(attributes.getValue(x));
					}
					else if (attributes.getLocalName(x).equalsIgnoreCase("maxfrom"))
					{
						foundVersion.maximumFromVersion = new UpgradeVersion(attributes.getValue(x));
					}
					else if (attributes.getLocalName(x).equalsIgnoreCase("requiredvm"))
					{
						foundVersion.requiredVM = new UpgradeVersion(attributes.getValue(x));
					}
					else if (attributes.getLocalName(x).equalsIgnoreCase("recommendedvm"))
					{
						foundVersion.recommendedVM = new UpgradeVersion(attributes.getValue(x));
					}
					else if (attributes.getLocalName(x).equalsIgnoreCase("classpath"))
					{
						// For example "a.jar;b.jar" becomes "a.jar;b.jar;Plugin;lax.jar", and
						// becomes "a.jar:b.jar:Plugin:lax.jar" when the running class path
						// contains no ';'.
						foundVersion.multipartClasspath = attributes.getValue(x);
						if (!foundVersion.multipartClasspath.endsWith(";"))
						{
							foundVersion.multipartClasspath += ";";
						}
						foundVersion.multipartClasspath += "Plugin;lax.jar";

						//kind of a hack to figure out if the classpath delimiter is : or ;
						if (System.getProperty("java.class.path").indexOf(';') == -1)
						{
							foundVersion.multipartClasspath = foundVersion.multipartClasspath.replace(';', ':');
						}

					}
					else if (attributes.getLocalName(x).equalsIgnoreCase("usergroup"))
					{
						foundVersion.setUserGroup(attributes.getValue(x));
					}
				}
				// Dropping the candidate here makes the component and notes branches skip
				// everything until the next version.
				if (((foundVersion.minimumFromVersion != null) && fromVersion.olderThan(foundVersion.minimumFromVersion)) ||
				    ((foundVersion.maximumFromVersion != null) && fromVersion.newerThan(foundVersion.maximumFromVersion)))
				{
					foundVersion = null;
				}
			}
		}
		else if (localName.equalsIgnoreCase("component") &&
		         (foundVersion != null) &&
		         !foundVersion.olderThan(fromVersion))
		{
			UpgradeComponent comp = new UpgradeComponent();
			String os = null;
			String arch = null;
			String url = "";
			for (int x = 0, len = attrsLength=attributes.getLength(); x < len; x++)
			{
				if (attributes.getLocalName(x).equalsIgnoreCase("url"))
				{
					try
					{
						url = attributes.getValue(x);
						comp.setURL(url);
					}
					catch (MalformedURLException e)
					{}
				}
				else if (attributes.getLocalName(x).equalsIgnoreCase("size"))
				{
					comp.size = Integer.parseInt(attributes.getValue(x));
				}
				else if (attributes.getLocalName(x).equalsIgnoreCase("checksum"))
				{
					comp.md5checksum = attributes.getValue(x);
				}
				else if (attributes.getLocalName(x).equalsIgnoreCase("os"))
				{
					os = attributes.getValue(x);
					comp.os = os;
				}
				else if (attributes.getLocalName(x).equalsIgnoreCase("arch"))
				{
					arch = attributes.getValue(x);
					comp.arch = arch;
				}
			}

			boolean skipComponent = false;

			//check os
			if (comp.os != null)
			{
				// The os attribute matches as a substring of os.name, so "win" matches "windows
				// 10"; arch is matched the same way against os.arch.
				if ((System.getProperty("os.name").toLowerCase().indexOf(comp.os.toLowerCase()) == -1))
				{
					skipComponent = true;
				}
			}

			//check arch
			if (comp.arch != null)
			{
				if ((System.getProperty("os.arch").toLowerCase().indexOf(comp.arch.toLowerCase()) == -1))
				{
					skipComponent = true;
				}
			}

			boolean isJREComponent = false;
			// A URL ending in "/jre/" names a directory; the file is picked by OS below and no
			// checksum is compared.
			if (url.endsWith("/jre/"))
			{
				isJREComponent = true;
			}

			if (!skipComponent)
			{
				if (!isJREComponent)
				{
					// A component with no local file is never added.
					File f = comp.getFile();

					if (f != null)
					{
						String checksum = (String) filesignatures.get(f);
						if (checksum == null)
						{
							checksum = UpgradeComponent.getChecksum(f);
							if (checksum != null)
							{
								filesignatures.put(f, checksum);
							}
						}

						// only download files whose local checksum is unknown or differs
						if (checksum == null || !checksum.equalsIgnoreCase(comp.md5checksum))
						{
							// foundVersion.size starts from the version's size attribute and grows
							// only by parts that need download.
							foundVersion.addComponent(comp);
							foundVersion.size += comp.size;
						}
					}
				}
			}

			if (isJREComponent)
			{
				// An unknown OS shows an error dialog and returns without adding a JRE, leaving
				// the candidate otherwise intact.
				String osname = System.getProperty("os.name").toLowerCase();

				try
				{
					if (osname.indexOf("windows") != -1)
					{
						comp.setURL(url.concat("jre6_windows.zip"));
						foundVersion.size += 28206233;
					}
					else if (osname.indexOf("solaris") != -1)
					{
						comp.setURL(url.concat("jre6_solaris.zip"));
						foundVersion.size += 0;
					}
					else if (osname.indexOf("linux") != -1)
					{
						comp.setURL(url.concat("jre6_linux.zip"));
						foundVersion.size += 0;
					}
					else
					{
						JOptionPane.showMessageDialog(null,"No known Operating System match for JRE. OS Name = " + osname, "Unknown Operating System", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				catch (MalformedURLException e1)
				{
					e1.printStackTrace();
					return;
				}

				comp.setJRE(true);
				foundVersion.addComponent(comp);
				foundVersion.setNewJRE(true);
			}
		}
		else if (foundVersion != null)
		{
			// Other elements are rebuilt as opening tags so the notes keep their markup, e.g. <b
			// class="x">.
			foundVersion.notes += "<" + localName;
			for (int x = 0, len = attrsLength=attributes.getLength(); x < len; x++)
			{
				foundVersion.notes += " " + attributes.getLocalName(x) + "=\"" + attributes.getValue(x) + "\"";
			}
			foundVersion.notes += ">";
		}
	}

	 public void characters (char ch[], int start, int length)
	{
		if (foundVersion != null)
		{
			// All character data inside a candidate is appended, whitespace included.
			foundVersion.notes += new String(ch, start, length);
		}
	}

	 public void endElement (String namespaceURI, String localName,
							 String qName)
	{
		if (localName.equalsIgnoreCase("package"))
		{
			// Cleared so version elements after this package no longer match the requested name.
			fromPackage = null;
			posturl = null;
		}
		else if (
			localName.equalsIgnoreCase("version") ||
			localName.equalsIgnoreCase("multipartversion") ||
			localName.equalsIgnoreCase("upgradeversion"))
		{
			// Kept if newer than installed, the same version but a test build, or (without
			// betaCheck) the same version with components to download; the flag is assigned only
			// when the first two tests fail. Example: installed 2.0 and a 2.0 entry with one
			// changed jar sets the flag and passes.
			if (
				(foundVersion != null) &&
				(
					(foundVersion.newerThan(fromVersion)) ||
					(foundVersion.equals(fromVersion) && foundVersion.isTestVersion()) ||
					(foundVersion.isCurrentVersionButMissingComponents =
					 !betaCheck && foundVersion.equals(fromVersion) && !foundVersion.subcomponents.isEmpty())))
			{
				// Unlike the start-tag check, this treats minfrom as an inclusive bound again
				// before acceptance.
				if ((foundVersion.minimumFromVersion == null) ||
					(fromVersion.newerThan(foundVersion.minimumFromVersion)) ||
					(fromVersion.equals(foundVersion.minimumFromVersion))
					)
				{
					if (!betaCheck || fromVersion.isBeta() || !foundVersion.isBeta())
					{
						if (foundVersion.hasUserGroup())
						{
							// A group-limited version is kept only when the license's samid
							// property is in its group.
							String licUserID = (String) License.getProperty("license.samid");

							if (foundVersion.hasUserInUserGroup(licUserID))
							{
								versions.add(foundVersion);
								foundVersion.accepted = true;
							}
						}
						else
						{
							versions.add(foundVersion);
							foundVersion.accepted = true;
						}
					}
				}
			}
			// Cleared for every version end tag, kept or not, so the next version starts fresh.
			foundVersion = null;
		}
		else if (!localName.equalsIgnoreCase("component") && (foundVersion != null))
		{
			foundVersion.notes += "</" + localName + ">";
		}
	}
}
