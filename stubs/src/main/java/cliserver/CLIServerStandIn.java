/* Stand-in for the CLI server (not rebuilt): speaks the line protocol of garrovo.CLIServer on loopback. */
package cliserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for a CLI*server (alarm and collaboration directory server), written from what
 * garrovo.CLIServer and CLIServerStream send and read. It is not the real product.
 *
 * Line protocol on one TCP port: the server greets with "VALIDATE;", the client answers
 * "USER=u;" (optional) and "PASS=p;", the server replies "OK;" or "DENIED;". Commands end with
 * ';': ALARMLOG (OK; then every alarm raised from now on), LISTACTIVE (OK;, the active alarms,
 * then the connection closes), ACKALARM:/AUTOACKALARM:comp\treason\tuser\tflag, LISTAUTOACK,
 * ALARMNTP=code, LISTHGDS, COLLABUP:name=n\tport=p, COLLABDOWN:port=p, LISTCOLLAB, LEAVE.
 * Alarms are sent as "ALA:" lines and end with a line "ALA:".
 *
 * Alarms come from raiseAlarm (or an alarm file given to main: blocks separated by blank lines,
 * each line "attribute value", with "node" and "component" naming the component). An alarm whose
 * event is "clear" removes the active alarm of the same component.
 *
 * Run: java cliserver.CLIServerStandIn port password [user] [alarmfile]
 */
public class CLIServerStandIn implements Runnable
{
	private ServerSocket serverSocket;
	private String user, password;
	private volatile boolean stopping = false;
	private final List active = new ArrayList();          // of Map
	private final List alarmLogClients = new ArrayList(); // of OutputStream
	private final List autoAck = new ArrayList();         // of String (component)
	private final List acks = new ArrayList();            // of String[] {component, reason, user, flag}
	private final List collabServers = new ArrayList();   // of String[] {name, address, port}
	private final Map faultDescriptions = new LinkedHashMap();

	public CLIServerStandIn(int port, String user, String password) throws IOException
	{
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.user = user;
		this.password = password;
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public void start()
	{
		Thread t = new Thread(this, "CLI server stand-in");
		t.setDaemon(true);
		t.start();
	}

	public void stop()
	{
		stopping = true;
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
		}
		synchronized (alarmLogClients)
		{
			for (int i = 0; i < alarmLogClients.size(); i++)
				try
				{
					((OutputStream) alarmLogClients.get(i)).close();
				}
				catch (IOException e)
				{
				}
			alarmLogClients.clear();
		}
	}

	/** Text returned for ALARMNTP=code (one NTP: line per text line). */
	public void addFaultDescription(String faultCode, String text)
	{
		faultDescriptions.put(faultCode, text);
	}

	/**
	 * Raises an alarm: attributes such as event (set/clear/message), severity, alarmType,
	 * probableCause, faultCode, notificationId, commentData; "node" and "component" name it.
	 */
	public void raiseAlarm(Map alarm)
	{
		Map a = new LinkedHashMap(alarm);
		if (!a.containsKey("time"))
			a.put("time", new SimpleDateFormat("yyyy MM dd HH mm ss").format(new Date()));
		String comp = componentOf(a);
		synchronized (active)
		{
			for (int i = active.size() - 1; i >= 0; i--)
				if (componentOf((Map) active.get(i)).equalsIgnoreCase(comp))
					active.remove(i);
			if (!"clear".equals(a.get("event")))
				active.add(a);
		}
		byte[] text = encode(a).getBytes();
		synchronized (alarmLogClients)
		{
			for (int i = alarmLogClients.size() - 1; i >= 0; i--)
			{
				try
				{
					OutputStream os = (OutputStream) alarmLogClients.get(i);
					os.write(text);
					os.flush();
				}
				catch (IOException e)
				{
					alarmLogClients.remove(i);
				}
			}
		}
	}

	public void raiseAlarm(String node, String component, String event, String severity, String faultCode, String comment)
	{
		Map a = new LinkedHashMap();
		a.put("node", node);
		a.put("component", component);
		a.put("event", event);
		a.put("severity", severity);
		a.put("faultCode", faultCode);
		if (comment != null)
			a.put("commentData", comment);
		raiseAlarm(a);
	}

	/** Acknowledgements received: {component, reason, user, flag}. */
	public List getAcknowledgements()
	{
		synchronized (acks)
		{
			return new ArrayList(acks);
		}
	}

	/** Collaboration servers announced: {name, address, port}. */
	public List getCollaborationServers()
	{
		synchronized (collabServers)
		{
			return new ArrayList(collabServers);
		}
	}

	private static String componentOf(Map a)
	{
		String comp = (String) a.get("component");
		return (a.get("node") + (comp == null || comp.length() == 0 ? "" : " " + comp)).trim();
	}

	/** Writes an alarm in the "ALA:" form the client parses. */
	private static String encode(Map a)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ALA:_obj_id: compId NI EM ").append(componentOf(a)).append('\n');
		sb.append("ALA:_time: ").append(a.get("time")).append('\n');
		for (java.util.Iterator it = a.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			String name = (String) e.getKey();
			if (name.equals("node") || name.equals("component") || name.equals("time") || e.getValue() == null)
				continue;
			String value = e.getValue().toString();
			if (name.equals("commentData"))
			{
				sb.append("ALA:_block: _attr commentData string\n");
				String[] lines = value.split("\n");
				for (int i = 0; i < lines.length; i++)
					sb.append("ALA:").append(lines[i]).append('\n');
				sb.append("ALA:_end_block:\n");
			}
			else
				sb.append("ALA:_attr: ").append(name).append(" string ").append(value).append('\n');
		}
		sb.append("ALA:\n");
		return sb.toString();
	}

	public void run()
	{
		while (!stopping)
		{
			try
			{
				final Socket s = serverSocket.accept();
				Thread t = new Thread(new Runnable()
				{
					public void run()
					{
						serve(s);
					}
				}, "CLI server stand-in client");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				if (stopping)
					return;
			}
		}
	}

	private static String readCommand(InputStream in) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = in.read()) != ';')
		{
			if (c == -1)
				return null;
			sb.append((char) c);
		}
		return sb.toString().trim();
	}

	private static void write(OutputStream out, String s) throws IOException
	{
		out.write(s.getBytes());
		out.flush();
	}

	private void serve(Socket s)
	{
		boolean keepOpen = false;
		try
		{
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			write(out, "VALIDATE;");
			String cmd = readCommand(in), givenUser = "";
			if (cmd != null && cmd.startsWith("USER="))
			{
				givenUser = cmd.substring(5);
				cmd = readCommand(in);
			}
			if (cmd == null || !cmd.startsWith("PASS=") || !cmd.substring(5).equals(password)
					|| (user != null && user.length() > 0 && !user.equals(givenUser)))
			{
				write(out, "DENIED;");
				return;
			}
			write(out, "OK;");
			while ((cmd = readCommand(in)) != null)
			{
				if (cmd.equals("LEAVE"))
					return;
				else if (cmd.equals("ALARMLOG"))
				{
					// registered as the OK goes out, so an alarm raised once the client has it is sent
					synchronized (alarmLogClients)
					{
						write(out, "OK;");
						alarmLogClients.add(out);
					}
					keepOpen = true;
				}
				else if (cmd.equals("LISTACTIVE"))
				{
					write(out, "OK;");
					List list;
					synchronized (active)
					{
						list = new ArrayList(active);
					}
					for (int i = 0; i < list.size(); i++)
						write(out, encode((Map) list.get(i)));
					return;
				}
				else if (cmd.startsWith("ACKALARM:") || cmd.startsWith("AUTOACKALARM:"))
				{
					String[] f = cmd.substring(cmd.indexOf(':') + 1).split("\t");
					String comp = normalize(f[0]);
					if (cmd.startsWith("AUTOACKALARM:"))
					{
						synchronized (autoAck)
						{
							if (f.length > 3 && f[3].equals("true"))
							{
								if (!autoAck.contains(comp))
									autoAck.add(comp);
							}
							else
								autoAck.remove(comp);
						}
					}
					synchronized (acks)
					{
						acks.add(new String[] { comp, f.length > 1 ? f[1].trim() : "", f.length > 2 ? f[2].trim() : "",
								f.length > 3 ? f[3] : "" });
					}
					write(out, "OK;");
				}
				else if (cmd.equals("LISTAUTOACK"))
				{
					synchronized (autoAck)
					{
						for (int i = 0; i < autoAck.size(); i++)
							write(out, "AUTOACK:NI EM " + autoAck.get(i) + "\n");
					}
					write(out, "OK;");
				}
				else if (cmd.startsWith("ALARMNTP="))
				{
					String text = (String) faultDescriptions.get(cmd.substring(9));
					if (text != null)
					{
						String[] lines = text.split("\n");
						for (int i = 0; i < lines.length; i++)
							write(out, "NTP:" + lines[i] + "\n");
					}
					write(out, "OK;");
				}
				else if (cmd.equals("LISTHGDS"))
				{
					StringBuffer sb = new StringBuffer();
					List nodes = new ArrayList();
					synchronized (active)
					{
						for (int i = 0; i < active.size(); i++)
						{
							Object node = ((Map) active.get(i)).get("node");
							if (!nodes.contains(node))
							{
								nodes.add(node);
								sb.append(node).append('|');
							}
						}
					}
					write(out, sb + "OK;");
				}
				else if (cmd.startsWith("COLLABUP:") || cmd.startsWith("COLLABDOWN:"))
				{
					String name = "", port = "";
					String[] f = cmd.substring(cmd.indexOf(':') + 1).split("\t");
					for (int i = 0; i < f.length; i++)
					{
						if (f[i].startsWith("name="))
							name = f[i].substring(5);
						else if (f[i].startsWith("port="))
							port = f[i].substring(5);
					}
					String address = s.getInetAddress().getHostAddress();
					synchronized (collabServers)
					{
						for (int i = collabServers.size() - 1; i >= 0; i--)
						{
							String[] c = (String[]) collabServers.get(i);
							if (c[1].equals(address) && c[2].equals(port))
								collabServers.remove(i);
						}
						if (cmd.startsWith("COLLABUP:"))
							collabServers.add(new String[] { name, address, port });
					}
				}
				else if (cmd.equals("LISTCOLLAB"))
				{
					StringBuffer sb = new StringBuffer();
					synchronized (collabServers)
					{
						for (int i = 0; i < collabServers.size(); i++)
						{
							String[] c = (String[]) collabServers.get(i);
							sb.append(c[0]).append('\t').append(c[1]).append('\t').append(c[2]).append('|');
						}
					}
					write(out, sb.length() == 0 ? "|OK;" : sb + "OK;");
				}
				else
					write(out, "UNKNOWN;");
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (!keepOpen)
				try
				{
					s.close();
				}
				catch (IOException e)
				{
				}
		}
	}

	/** "EM node WORD $ A B " (as the client formats a component) to "node WORD A B". */
	private static String normalize(String comp)
	{
		String[] words = comp.trim().split("\\s+");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < words.length; i++)
		{
			if ((i == 0 && words[i].equals("EM")) || words[i].equals("$"))
				continue;
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(words[i]);
		}
		return sb.toString();
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 2)
		{
			System.err.println("usage: CLIServerStandIn port password [user] [alarmfile]");
			System.exit(1);
		}
		CLIServerStandIn server = new CLIServerStandIn(Integer.parseInt(args[0]), args.length > 2 ? args[2] : "", args[1]);
		if (args.length > 3)
		{
			BufferedReader r = new BufferedReader(new FileReader(new File(args[3])));
			Map alarm = new LinkedHashMap();
			String line;
			while ((line = r.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0)
				{
					if (!alarm.isEmpty())
						server.raiseAlarm(alarm);
					alarm = new LinkedHashMap();
				}
				else if (line.indexOf(' ') != -1)
					alarm.put(line.substring(0, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1).trim());
			}
			if (!alarm.isEmpty())
				server.raiseAlarm(alarm);
			r.close();
		}
		System.out.println("CLI server stand-in listening on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
