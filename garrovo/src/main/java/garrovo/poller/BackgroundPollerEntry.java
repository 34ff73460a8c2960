package garrovo.poller;

import garrovo.Controller;
import garrovo.FrameManager;
import garrovo.MainOptions;
import garrovo.node.Node;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeInfo;
import garrovo.node.ResponsePrinter;

import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One background polling task: the devices (comma-separated address book names), the commands
 * sent to each, the triggers checked against the results, and its schedule and results profiles.
 */
public class BackgroundPollerEntry {
	public String name;
	public String devices;
	public Vector commands = new Vector();
	public Vector triggers = new Vector();
	public boolean enabled = true;
	public String status = "";
	public String lastPollTime = "";
	public String nextPollTime = "";
	public String scheduleProfileName = ScheduleProfile.CUSTOM_NAME;
	public String resultsProfileName = ResultsProfile.CUSTOM_NAME;
	public ScheduleProfile sprofile = new ScheduleProfile(ScheduleProfile.CUSTOM_NAME);
	public ResultsProfile rprofile = new ResultsProfile(ResultsProfile.CUSTOM_NAME);
	/** Added through the XML socket: polled, but never saved in the settings file. */
	public boolean xmlmode = false;

	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	public BackgroundPollerEntry() {
	}

	public BackgroundPollerEntry(String name, String devices) {
		this.name = name;
		this.devices = devices;
	}

	public BackgroundPollerEntry(String name, String devices, String status) {
		this(name, devices);
		this.status = status;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Writes the entry as a &lt;pollentry&gt; element with its commands and triggers, in the form
	 * PollerContentHandler reads. Custom (unnamed) profiles are written inline.
	 */
	public void saveEntry(PrintStream out, int indent) {
		String pad = "";
		for (int i = 0; i < indent; i++)
			pad += "    ";
		out.print(pad + "<pollentry name=\"" + encode(name) + "\" devices=\"" + encode(devices) + "\" enabled=\"" + enabled + "\"");
		out.print(" scheduleprofile=\"" + quote(sprofile.profileName) + "\" resultsprofile=\"" + quote(rprofile.profileName) + "\"");
		if (sprofile.isCustom())
			sprofile.saveProfileAttributes(out);
		if (rprofile.isCustom())
			rprofile.saveProfileAttributes(out);
		out.println(">");
		for (int i = 0; i < commands.size(); i++) {
			PollCommand command = (PollCommand) commands.get(i);
			out.print(pad + "    <command command=\"" + encode(command.command) + "\"");
			if (command.filter != null)
				out.print(" filter=\"" + encode(command.filter) + "\"");
			out.println(" filtermode=\"" + command.filtermode + "\" enabled=\"" + command.enabled + "\" />");
		}
		for (int i = 0; i < triggers.size(); i++) {
			Trigger trigger = (Trigger) triggers.get(i);
			out.print(pad + "    <trigger attribute=\"" + quote(trigger.attribute) + "\" type=\"" + trigger.triggertype
					+ "\" threshold=\"" + trigger.threshold + "\" thresholdmode=\"" + trigger.thresholdmode
					+ "\" value=\"" + quote(trigger.value) + "\"");
			if (trigger instanceof MDMAlarmTrigger) {
				MDMAlarmTrigger mdm = (MDMAlarmTrigger) trigger;
				out.print(" server=\"" + quote(mdm.server) + "\" faultcode=\"" + quote(mdm.faultcode) + "\" severity=\"" + mdm.severity
						+ "\" event=\"" + mdm.event + "\" state=\"" + mdm.state + "\" comment=\"" + quote(mdm.comment) + "\"");
			}
			out.println(" />");
		}
		out.println(pad + "</pollentry>");
	}

	/**
	 * Polls the entry's devices once, saving nothing. Returns the collected values, or null if none
	 * were collected (status then tells why).
	 */
	public String test(MainOptions options) {
		FrameManager frameManager = new FrameManager();
		frameManager.setOptions(options);
		Controller controller = new Controller(frameManager, new ResponsePrinter());
		Vector samples = new Vector();
		try {
			poll(controller, options, samples);
		} finally {
			controller.nodeManager.hangupFromSelected();
		}
		if (samples.isEmpty())
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < samples.size(); i++) {
			Sample s = (Sample) samples.get(i);
			sb.append(s.device + " " + s.attribute + " = " + s.text + "\n");
		}
		return sb.toString();
	}

	/**
	 * Connects each device through the controller, sends it each enabled command and adds a
	 * sample for each value the command's filter finds in the response. Sets status to "Success" or the error.
	 */
	void poll(Controller controller, MainOptions options, Vector samples) {
		status = "Success";
		StringTokenizer tok = new StringTokenizer(devices == null ? "" : devices, ",");
		if (!tok.hasMoreTokens())
			status = "No devices";
		while (tok.hasMoreTokens()) {
			String device = tok.nextToken().trim();
			NodeInfo ni = options.findNode(device);
			if (ni == null) {
				status = "Unknown device: " + device;
				continue;
			}
			controller.nodeManager.deselectAll();
			String error = controller.connect(new NodeInfo[] { ni }, true, true);
			Node node = controller.nodeManager.getFirstSelectedNode();
			if ((error != null && error.trim().length() > 0) || node == null) {
				status = device + ": " + (error == null ? "Not connected" : error.trim());
				continue;
			}
			for (int i = 0; i < commands.size(); i++) {
				PollCommand command = (PollCommand) commands.get(i);
				if (!command.enabled || command.command == null)
					continue;
				controller.nodeManager.sendToAllActive(command.command);
				command.commandSent();
				try {
					findValues(device, command, node.readFullResponse(30), samples);
				} catch (NodeFailedException e) {
					status = device + ": " + e.getMessage();
					break;
				}
			}
		}
		if (samples.isEmpty() && status.equals("Success"))
			status = "No data found";
	}

	/**
	 * Each line holding the simple filter gives the first number after it; each match of a regex
	 * filter gives its first group (or the whole match). Without a filter the first number of the
	 * response is taken. The attribute is named by the filter, else by the command.
	 */
	static void findValues(String device, PollCommand command, String response, Vector samples) {
		String filter = command.filter == null ? "" : command.filter;
		String attribute = filter.length() > 0 ? filter : command.command;
		Vector found = new Vector();
		if (filter.length() == 0) {
			found.add(response);
		} else if (command.filtermode == PollCommand.REGEXFILTER) {
			Matcher m = Pattern.compile(filter).matcher(response);
			while (m.find())
				found.add(m.groupCount() > 0 && m.group(1) != null ? m.group(1) : m.group());
		} else {
			String[] lines = response.split("\r\n|\r|\n");
			for (int i = 0; i < lines.length; i++)
				if (lines[i].indexOf(filter) != -1)
					found.add(lines[i].substring(lines[i].indexOf(filter) + filter.length()));
		}
		for (int i = 0; i < found.size(); i++) {
			String text = ((String) found.get(i)).trim();
			Matcher m = NUMBER.matcher(text);
			Sample s = new Sample(device, attribute, m.find() ? m.group() : text);
			samples.add(s);
		}
	}

	/** One value found by a poll. */
	static class Sample {
		String device;
		String attribute;
		String text;

		Sample(String device, String attribute, String text) {
			this.device = device;
			this.attribute = attribute;
			this.text = text;
		}

		/** The value as a number, or null when it is not one. */
		Double number() {
			try {
				return new Double(text);
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	static String quote(String s) {
		if (s == null)
			return "";
		return s.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	public String toString() {
		return name;
	}
}
