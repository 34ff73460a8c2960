/*
 * Holds the connection settings for one remote command server and exchanges semicolon-terminated
 * text commands with it through CLIServerStream. Two long-lived streams are kept in transient
 * fields. alarmStream is opened by openAlarmLog and read by getAlarm and alarmsAvailable.
 * activeAlarmStream is opened by openActiveAlarmList and read by getActiveAlarm. Each stream must
 * be opened before it is read, and the read methods return null or false when it is not. The
 * remaining requests each open a fresh stream of their own for a single exchange, and getAlarm
 * turns a run of "ALA:" lines into a fixed multi-line text block while recording the severity it
 * saw.
 */
package garrovo;

import garrovo.alarm.AlarmNTPDialog;
import garrovo.collab.ServerDetail;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Instances are ordered by compareTo and matched by equals, and they serialize without their open
 * streams or last severity, which are transient.
 */
public class CLIServer implements Comparable, Serializable
{
	static final long serialVersionUID = -4664661427573005482L;
	
	public String name, address;
	/**
	 * Stays -1 when the no-argument constructor is used, until a caller assigns a real port.
	 */
	public int port = -1;
	/**
	 * Constructors that take no username keep it as ""; the no-argument constructor leaves
	 * password null.
	 */
	public String username = "", password;
	/**
	 * These saved flags are the ones identicalTo compares and update copies.
	 */
	public boolean enabled = true, alarmsOn = false, collaboration = true;
	
	/**
	 * Set by getAlarm: 1 for minor or warning, 2 for major, 3 for critical, 4 for cleared and 0
	 * for any other text; being transient, it reads as 0 after deserialization.
	 */
	public transient int lastAlarmSeverity = 0;
	transient CLIServerStream alarmStream = null, activeAlarmStream = null;
	
	public CLIServer()
	{
		username = "";
	} //CLIServer()

	public CLIServer(String name, String address, int port)
	{
		this.name = name;
		this.address = address;
		this.port = port;
		username = "";
		password = "";
	} //CLIServer()

	public CLIServer(String name, String address, int port, String password)
	{
		this.name = name;
		this.address = address;
		this.port = port;
		username = "";
		this.password = password;
	} //CLIServer()

	public CLIServer(String name, String address, int port, String username, String password)
	{
		this.name = name;
		this.address = address;
		this.port = port;
		this.username = username;
		this.password = password;
	} //CLIServer()

	/**
	 * The checks short-circuit left to right, so a null stream is never asked whether it is called
	 * or alive.
	 */
	public boolean isAlarmLogOpen()
	{
		return ((alarmStream != null) && alarmStream.isCalled() && alarmStream.checkAlive());
	} //isAlarmLogOpen()

	/**
	 * Subscribes with "ALARMLOG;" and accepts only the exact reply "OK;"; any other reply leaves
	 * and clears the stream so later getAlarm calls return null.
	 */
	public boolean openAlarmLog()
	{
		try
		{
			alarmStream = new CLIServerStream();

			if (!alarmStream.call(address, port, username, password))
			{
				alarmStream = null;
				return false;
			}

			alarmStream.send("ALARMLOG;");

			String response = alarmStream.getResponse();

			if (response.equals("OK;"))
				return true;
			else
			{
				alarmStream.leave();
				alarmStream = null;
				return false;
			}
		}
		catch (IOException e)
		{
			alarmStream.leave();
			alarmStream = null;
			return false;
		}
	} //openAlarmlog()

	public void closeAlarmLog()
	{
		if (alarmStream != null)
		{
			alarmStream.leave();
			alarmStream = null;
		} //if
	} //closeAlarmLog()

	/**
	 * The IOException from available is caught here, and the stream is hung up and cleared, so the
	 * caller must reopen the log afterwards.
	 */
	public boolean alarmsAvailable() throws IOException
	{
		if ((alarmStream != null) && alarmStream.isCalled())
		{
			try
			{
				return alarmStream.available();
			} //try
			catch (IOException e)
			{
				alarmStream.hangup();
				alarmStream = null;
				return false;
			} //catch
		} //if

		return false;
	} //alarmsAvailable();

	/**
	 * Same handshake as openAlarmLog but with "LISTACTIVE;", storing the stream in
	 * activeAlarmStream.
	 */
	public boolean openActiveAlarmList()
	{
		try
		{
			activeAlarmStream = new CLIServerStream();

			if (!activeAlarmStream.call(address, port, username, password))
			{
				activeAlarmStream = null;
				return false;
			}

			activeAlarmStream.send("LISTACTIVE;");

			if (activeAlarmStream.getResponse().equals("OK;"))
				return true;
			else
			{
				activeAlarmStream.leave();
				activeAlarmStream = null;
				return false;
			}
		}
		catch (IOException e)
		{
			if (activeAlarmStream != null)
				activeAlarmStream.leave();

			activeAlarmStream = null;
			return false;
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		} //try/catch

		return false;
	} //openActiveAlarmLog()

	public void closeActiveAlarmLog()
	{
		try
		{
			activeAlarmStream.leave();
			activeAlarmStream = null;
		} //try
		catch (NullPointerException e)
		{
			e.printStackTrace();
		} //catch
	} //closeActiveAlarmLog()

	/**
	 * Keeps reading while getAlarm returns null, which happens for records without a compId, and
	 * stops on the first formatted block, on the empty string a read timeout yields, or once the
	 * stream is gone or not called.
	 */
	public String getActiveAlarm()
	{
		String alarm = null;

		while ((activeAlarmStream != null) && activeAlarmStream.isCalled() && (alarm == null))
			alarm = getAlarm(activeAlarmStream);

		return alarm;
	} //getActiveAlarm()

	public String getAlarm()
	{
		String alarm = getAlarm(alarmStream);

		return alarm;
	} //getAlarm()

	/**
	 * Returns null when the stream is not open, after a read error, or when no compId arrived;
	 * otherwise returns the formatted block.
	 */
	public String getAlarm(CLIServerStream stream)
	{
		if ((stream != null) && stream.isCalled())
		{
			StringBuffer sb = new StringBuffer();

			String alarmLine, field;

			try
			{
				Hashtable hash = new Hashtable();

				int linestart;

				// Collection ends at the first reply that does not start with "ALA:" or is five
				// characters or shorter, such as a bare "ALA:" terminator.
				while (((alarmLine = stream.getResponse()).startsWith("ALA:")) && (alarmLine.length() > 5))
				{
					if (alarmLine.startsWith("ALA:_obj_id: compId NI EM "))
						hash.put("compId", alarmLine.substring(26));

					else if (alarmLine.startsWith("ALA:_time: "))
						hash.put("time", alarmLine.substring(11));

					else if (alarmLine.startsWith("ALA:_attr: "))
					{
						// For "ALA:_attr: severity X major" the name is "severity" and the value
						// is "major", because the second word is skipped; for compId one more word
						// is dropped from the value.
						String attributeName = alarmLine.substring(11);
						String attributeValue = attributeName.substring(attributeName.indexOf(' ') + 1);
						attributeValue = attributeValue.substring(attributeValue.indexOf(' ') + 1);
							//skip the extra field
						attributeName = attributeName.substring(0, attributeName.indexOf(' '));
						
						if (attributeName.equals("compId"))
							attributeValue = attributeValue.substring(attributeValue.indexOf(' ') + 1);
							
						hash.put(attributeName, attributeValue);
					} //else
					
					else if (alarmLine.startsWith("ALA:_block: _attr "))
					{
						// Lines up to "ALA:_end_block:" lose their four-character prefix and are
						// joined with newlines, so "ALA:a", "ALA:", "ALA:b" give "a\n\nb".
						String attributeName = alarmLine.substring(18);
						attributeName = attributeName.substring(0, attributeName.indexOf(' '));
						String attributeValue = "";
						boolean pastFirstLine = false;

						alarmLine = stream.getResponse();

						while(!alarmLine.startsWith("ALA:_end_block:"))
						{
							if (pastFirstLine)
								attributeValue += "\n";
							
							if (alarmLine.length() > 4)
								attributeValue += alarmLine.substring(4);
							
							alarmLine = stream.getResponse();
							pastFirstLine = true;
						} //while
						
						hash.put(attributeName, attributeValue);
					} //else
				} //while

				// A value like "standbyHot" becomes "hot", and "empty" in any case becomes
				// "notSet".
				if ((field = (String)hash.get("standbyStatus")) != null)
				{
					if (field.startsWith("standby"))
						field = field.substring(7).toLowerCase();
					
					if (field.equalsIgnoreCase("empty"))
						field = "notSet";

					hash.put("standbyStatus", field);
				} //if

				if ((field = (String)hash.get("usageState")) != null)
				{
					if (field.startsWith("usage"))
						field = field.substring(5);
						
					hash.put("usageState", field.toLowerCase());
				} //if

				if ((field = (String)hash.get("alarmStatus")) != null)
				{
					if (field.startsWith("alarmStatus"))
						field = field.substring(11);
					
					hash.put("alarmStatus", field.toLowerCase());
				} //if

				// The three known events map to fixed codes; any other event is cut to its first
				// three letters in upper case.
				if ((field = (String)hash.get("event")) != null)
				{
					if (field.equals("clear"))
						field = "CLR";
					else if (field.equals("message"))
						field = "MSG";
					else if (field.equals("set"))
						field = "SET";
					else
						field = field.substring(0,3).toUpperCase();
					
					hash.put("event", field);
				} //if

				// A decimal value such as "255" is shown in hex as "FF"; a value that does not
				// parse is kept but upper-cased.
				if ((field = (String)hash.get("notificationId")) != null)
				{
					if (field.startsWith("notificationId"))
						field = field.substring(11);
						
					try
					{
						field = Integer.toHexString(Integer.parseInt(field));
					} //try
					catch (NumberFormatException e)
					{
					} //catch
						
					hash.put("notificationId", field.toUpperCase());
				} //if

				if ((field = (String)hash.get("unknownStatus")) != null)
				{
					field = field.toLowerCase();
					hash.put("unknownStatus", field.toLowerCase());
				} //if

				// Each newline becomes a space and each pair of spaces becomes one; the text is
				// then wrapped near 70 columns by turning a space into a newline plus a four-space
				// indent that lines up under the "    Com: " label.
				if ((field = (String)hash.get("commentData")) != null)
				{
					field = field.replace('\n', ' ').replaceAll("  ", " ");

					linestart = 0;

					while (field.length() - linestart > 70)
					{
						int linebegin = linestart;
						linestart += 70;

						if (linestart > field.length())
							linestart = field.length() - 1;

						// This walks back to the nearest space at or before the 70-column mark. If
						// no space is found, linestart reaches the start of the line and the loop
						// stops, so a single long word is left unwrapped.
						while ((linestart > linebegin) && (field.charAt(linestart) != ' '))
							linestart--;

						if (linestart > linebegin)
							field = field.substring(0, linestart) + '\n' + "    " + field.substring(linestart + 1);
						else
							break;

						// Skips past the inserted newline and indent so the next 70-column step is
						// measured from the start of the new line.
						linestart += 5;
					} //while

					hash.put("commentData", field);
				} //if

				// A value of at least 19 characters in the form "YYYY MM DD hh mm ss" becomes
				// "YYYY-MM-DD hh:mm:ss": spaces in the first ten characters turn into dashes and
				// spaces from index 11 on into colons.
				if (((field = (String)hash.get("time"))) != null)
				{
					if (field.length() >= 19)
					{
						field = field.substring(0,10).replace(' ','-') + ' ' + field.substring(11).replace(' ',':');
						hash.put("time",field);
					}  //if
				} //if

				if ((field = (String)hash.get("compId")) != null)
					hash.put("compId", gmdrUnformat(field));

				// Records with no component are discarded by returning null, which makes
				// getActiveAlarm read on to the next one.
				if ((hash.get("compId") == null))
					return null;

				// The block has a component-and-time line, then an event line whose first part is
				// padded to 69 columns before the fault code, three state rows with 14-column
				// fields, and id, comment and internal-detail lines.
				sb.append("    ");
				sb.append(checkNull(hash.get("compId")) + "; ");
				sb.append(checkNull(hash.get("time")) + "\n");

				String linetwo = checkNull(hash.get("event")) + " " + checkNull(hash.get("severity") + " ") +
					checkNull(hash.get("alarmType") + " ") + checkNull(hash.get("probableCause"));

				linetwo = pad(linetwo, 69);
				linetwo += checkNull(hash.get("faultCode")) + "\n";
				sb.append(linetwo);

				sb.append("    ADMIN: ");
				sb.append(pad(hash.get("administrativeState"), 14));
				sb.append("OPER: ");
				sb.append(pad(hash.get("operationalState"), 14));
				sb.append("USAGE: ");
				sb.append(checkNull(hash.get("usageState")) + "\n");

				sb.append("    AVAIL: ");
				sb.append(pad(hash.get("availabilityStatus"), 14));
				sb.append("PROC: ");
				sb.append(pad(hash.get("proceduralStatus"), 14));
				sb.append("CNTRL: ");
				sb.append(checkNull(hash.get("controlStatus")) + "\n");

				sb.append("    ALARM: ");
				sb.append(pad(hash.get("alarmStatus"), 14));
				sb.append("STBY: ");
				sb.append(pad(hash.get("standbyStatus"), 14));
				sb.append("UNKNW: ");
				sb.append(checkNull(hash.get("unknownStatus")) + "\n");

				sb.append("    Id: ");
				sb.append(pad(hash.get("notificationId"),10));
				sb.append("Rel: ");
				sb.append(checkNull(hash.get("relatedComponents")) + "\n");

				sb.append("    Com: ");
				sb.append(checkNull(hash.get("commentData")) + "\n");

				sb.append("    Int: ");

				sb.append(checkNull(hash.get("processId")) + "; ");
				sb.append(checkNull(hash.get("fileName")) + "; ");
				sb.append(checkNull(hash.get("fileLineNumber")) + "; ");
				sb.append(checkNull(hash.get("fileVersion")) + "\n");

				// A record without a severity attribute leaves lastAlarmSeverity at its previous
				// value.
				if (hash.get("severity") != null)
				{
					String severity = hash.get("severity").toString();

					if (severity.equals("major"))
						lastAlarmSeverity = 2;
					else if (severity.equals("critical"))
						lastAlarmSeverity = 3;
					else if (severity.equals("minor"))
						lastAlarmSeverity = 1;
					else if (severity.equals("warning"))
						lastAlarmSeverity = 1;
					else if (severity.equals("cleared"))
						lastAlarmSeverity = 4;
					else
						lastAlarmSeverity = 0;
				} //if
			} //try
			catch (SocketTimeoutException e)
			{
				// Nothing is appended to sb until every line has been read, so a timeout always
				// returns an empty string rather than a partial block.
				return sb.toString();
			} //catch
			catch (IOException e)
			{
				// Any other read error hangs up the stream and yields null.
				stream.hangup();
				stream = null;
				return null;
			} //catch

			return sb.toString();
		} //if

		return null;
	} //getAlarm()

	/**
	 * For a reply "a|b|c|OK;" the trailing "|OK;" is removed and the rest is split on '|', giving
	 * {"a", "b", "c"}; a reply without that ending returns null.
	 */
	public String[] getNodesFromHGDS()
	{
		CLIServerStream hgdsStream = new CLIServerStream();

		if (!hgdsStream.call(address, port, username, password))
		{
			hgdsStream = null;
			return null;
		} //if

		try
		{
			hgdsStream.send("LISTHGDS;");

			String response = hgdsStream.getResponse();
			
			if (!response.endsWith("|OK;"))
				return null;
			
			hgdsStream.leave();
			response = response.substring(0, response.length() - 4);
			
			String elements[] = response.split("\\|");
			
			return elements;
		} //try
		catch (IOException e)
		{
			e.printStackTrace();
			hgdsStream.leave();
			hgdsStream = null;
		} //catch

		return null;
	} //getNodesFromHGDS()

	/**
	 * Each "NTP:" line is added to the dialog without its prefix as it arrives, so a reply of one
	 * or two lines still shows its text even though the method returns false.
	 */
	public boolean getAlarmNTP(AlarmNTPDialog d, String faultcode)
	{
		CLIServerStream ntpStream = new CLIServerStream();

		if (!ntpStream.call(address, port, username, password))
			return false;

		try
		{
			ntpStream.send("ALARMNTP=" + faultcode + ';');
			String ntpLine;
			int linecount = 0;

			while ((ntpLine = ntpStream.getResponse()).startsWith("NTP:"))
			{
				d.addText(ntpLine.substring(4) + '\n');
				linecount++;
			} //while

			ntpStream.leave();
			return (linecount > 2);
		} //try
		catch (IOException e)
		{
			e.printStackTrace();
			ntpStream.leave();
		} //catch

		return false;
	} //getAlarmNTP()

	/**
	 * Sends "COLLABUP:name=<collabname>\tport=<collabport>;" and leaves without reading any reply;
	 * nothing is sent if the call fails.
	 */
	public void sendCollaborationServerUp(String collabname, int collabport)
	{
		CLIServerStream stream = new CLIServerStream();
		
		if (stream.call(address, port, username, password))
 		{
			try
			{
				stream.send("COLLABUP:" + "name=" + collabname + "\t" + "port=" + collabport + ';');
				stream.leave();
			} //try
			catch (IOException e)
			{
				stream.leave();
				e.printStackTrace();
			} //catch
		} //if
	} //sendCollaborationServerUp()
	
	/**
	 * Announces removal by port only, with no reply read; errors are dropped silently.
	 */
	public void sendCollaborationServerDown(int collabport)
	{
		CLIServerStream stream = new CLIServerStream();

		if (stream.call(address, port, username, password))
		{
			try
			{
				stream.send("COLLABDOWN:" + "port=" + collabport + ';');
				stream.leave();
			} //try
			catch (IOException e)
			{
				stream.leave();
			} //catch
		} //if
	} //sendCollaborationServerDown()

	/**
	 * Entries are split on '|' and their fields on tabs, and only entries with at least three
	 * fields, a numeric third field and a valid ServerDetail are kept; this drops the trailing
	 * "OK;" entry, so the array may be empty.
	 */
	public ServerDetail[] getCollaborationServerList()
	{
		Vector serverlist = new Vector();
		CLIServerStream stream = new CLIServerStream();

		if (stream.call(address, port, username, password))
		{
			try
			{
				stream.send("LISTCOLLAB;");
				
				String response = stream.getResponse();

				if (!response.endsWith("|OK;"))
				{
					stream.leave();
					return null;
				} //if
				
				stream.leave();

				String[] entries = response.split("\\|");
				String[] fields;
					
				for (int i = 0; i < entries.length; i++)
				{
					fields = entries[i].split("\t");
					
					if (fields.length >= 3)
					{
						try
						{
							ServerDetail detail = new ServerDetail(fields[0], fields[1], Integer.parseInt(fields[2]));
								
							if (detail.isValid())
								serverlist.add(detail);
						} //try
						catch (NumberFormatException e)
						{
						} //catch
					} //if
				} //for
			} //try
			catch (IOException e)
			{
				stream.leave();
				return null;
			} //catch
			
			return (ServerDetail[])serverlist.toArray(new ServerDetail[0]);
		} //if
		
		return null;
	} //getCollaborationServerList()

	/**
	 * Passes when a call can be placed; no command is sent before leaving.
	 */
	public boolean test()
	{
		boolean passed = false;
		CLIServerStream stream = new CLIServerStream();
		
		if (stream.call(address, port, username, password))
		{
			stream.leave();
			passed = true;
		} //if
		
		return passed;
	} //test()

	/**
	 * Turns null into "" so missing attributes print as blanks.
	 */
	private Object checkNull(Object s)
	{
		if (s == null)
			return "";
		else
			return s;
	} //checkNull()

	/**
	 * pad(null, 3) gives three spaces; a value already at or past the length comes back unchanged
	 * and pushes later columns right.
	 */
	private String pad(Object s, int length)
	{
		if (s == null)
			s = "";

		String padded = s.toString();

		for (int i = padded.length(); i < length; i++)
			padded += ' ';

		return padded;
	} //pad()

	/**
	 * Equality looks only at name, case-sensitively, while compareTo also uses address and port
	 * and ignores case, so the two can disagree.
	 */
	public boolean equals(Object o)
	{
		if (o.getClass() != getClass())
			return false;

		return name.equals(((CLIServer)o).name);
	} //equals()

	public String toString()
	{
		return name;
	} //toString()

	/**
	 * Orders by name ignoring case, then address ignoring case, then port numerically; an object
	 * of another class compares as 0.
	 */
	public int compareTo(Object o)
	{
		if (o.getClass() != getClass())
			return 0;

		int result = name.compareToIgnoreCase(((CLIServer)o).name);

		if (result == 0)
			result = address.compareToIgnoreCase(((CLIServer)o).address);

		if (result == 0)
		{
			if (port > ((CLIServer)o).port)
				result = 1;
			else if (port < ((CLIServer)o).port)
				result = -1;
		} //if

		return result;
	} //compareTo()

	/**
	 * Compares the same settings that update copies, with every string comparison case-sensitive.
	 */
	public boolean identicalTo(CLIServer o)
	{
		return (name.equals(o.name) && address.equals(o.address) && (port == o.port) &&
			password.equals(o.password) && (enabled == o.enabled) && (alarmsOn == o.alarmsOn) &&
			(collaboration == o.collaboration));
	} //identicalTo()

	/**
	 * Copies the saved settings in place, keeping this object's username, open streams and last
	 * severity.
	 */
	public void update(CLIServer s)
	{
		name = s.name;
		address = s.address;
		port = s.port;
		password = s.password;
		enabled = s.enabled;
		alarmsOn = s.alarmsOn;
		collaboration = s.collaboration;
	} //update()

	/**
	 * A component "shelf/1 card" on node "n1" is sent as "EM n1 SHELF 1 CARD $ ": a word with a
	 * slash becomes a name and value pair, and a word without one gets a "$" placeholder, the form
	 * gmdrUnformat reverses.
	 */
	public void ackAlarms(String nodename, String component, String reason, int ackType)
	{
		CLIServerStream ackStream = new CLIServerStream();

		try
		{
			if (ackStream.call(address, port, username, password))
			{
				String userid = System.getProperty("user.name").trim();

				// Empty reasons and user ids are replaced by a single space so that none of the
				// tab-separated fields is empty.
				if ((reason == null) || reason.equals(""))
					reason = " ";

				if ((userid == null) || userid.equals(""))
					userid = " ";

				String formattedComponent = "EM " + nodename + " ";

				if (component != null)
				{
					String[] words = component.toUpperCase().split(" ");

					for (int i = 0; i < words.length; i++)
					{
						if (words[i].indexOf('/') == -1)
							formattedComponent += words[i] + " $ ";
						else
							formattedComponent += words[i].substring(0, words[i].indexOf('/')) + ' ' +
								words[i].substring(words[i].indexOf('/') + 1) + ' ';
					} //for
				} //if

				// Types 0 and 1 send ACKALARM with a flag that is true only for 0; any other type
				// sends AUTOACKALARM with a flag that is true only for 2.
				if ((ackType == 0) || (ackType == 1))
					ackStream.send("ACKALARM:" + formattedComponent + "\t" + reason + "\t" + userid + "\t" + (ackType == 0) + ';');
				else
					ackStream.send("AUTOACKALARM:" + formattedComponent + "\t" + reason + "\t" + userid + "\t" + (ackType == 2) + ';');

				// The reply is read and discarded before leaving.
				ackStream.getResponse();
				ackStream.leave();
			} //if
		} //try
		catch (IOException e)
		{
			e.printStackTrace();
			ackStream.leave();
		} //catch
	} //ackAlarms()

	
	/**
	 * Collects each "AUTOACK:" reply longer than eight characters, strips the "AUTOACK:NI EM "
	 * prefix when it is present and converts the rest with gmdrUnformat; an empty array means none
	 * were listed or the call failed.
	 */
	public String[] listAutoAckAlarms()
	{
		String line;
		Vector list = new Vector();
		CLIServerStream ackStream = new CLIServerStream();

		try
		{
			if (ackStream.call(address, port, username, password))
			{
				ackStream.send("LISTAUTOACK;");

				while(((line = ackStream.getResponse()).startsWith("AUTOACK:")) && (line.length() > 8))
				{
					if (line.startsWith("AUTOACK:NI EM "))
						line = line.substring(14);

					list.add(gmdrUnformat(line));
				} //while
			} //if
		} //try
		catch (IOException e)
		{
			e.printStackTrace();
			ackStream.leave();
			return null;
		} //catch

		ackStream.leave();

		return (String[])list.toArray(new String[0]);
	} //listAutoAckAlarms()


	/**
	 * Skips the first word and then walks the spaces: a space followed by "$" is removed together
	 * with the "$", and the other spaces alternate between becoming '/' and staying spaces. For "N
	 * A 1 B $", the space after A becomes '/', the space after 1 stays, and " $" is dropped,
	 * giving "N A/1 B".
	 */
	public String gmdrUnformat(String field)
	{
		int i, len;
		boolean slashLast = false;


		for (i = field.indexOf(' ') + 1; i < (len = field.length()); i++)
		{
			if (field.charAt(i) == ' ')
			{
				if (i < (len -1))
				{
					if (field.charAt(i + 1)== '$')
					{
						field = field.substring(0, i) + field.substring(i + 2);
						i += 2;
						slashLast = false;
					} //if
					else if (slashLast == false)
					{
						field = field.substring(0, i) + '/' + field.substring(i + 1);
						slashLast = true;
					} //if
					else
						slashLast = false;
				} //if
			} //if
		} //for

		return field;
	} //gmdrUnformat()
} //CLIServer
