package garrovo.poller;

import garrovo.Controller;
import garrovo.FileServerProfile;
import garrovo.FrameManager;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.node.ResponsePrinter;
import garrovo.watch.GraphInfo;
import garrovo.watch.WatchCommand;
import garrovo.watch.WatchGraphPanel;
import garrovo.watch.WatchGraphSeries;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The polling loop of the background poller (CLIPoller). It loads the entries of the poller
 * settings file, polls each enabled entry on its schedule through a controller of its own,
 * writes the values found to the entry's WAT and/or CSV file (in the data folder unless the
 * results profile names a CSV file or folder), fires the triggers whose condition the values
 * meet, and tells its listeners of each entry's status.
 */
public class BackgroundPoller implements Runnable {
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	public static String[] intervalNames = { "seconds", "minutes", "hours", "days", "weeks" };
	public static long[] intervalUnitMultipliers = { 1000L, 60000L, 3600000L, 86400000L, 604800000L };

	public Vector entries = new Vector();

	private MainOptions options;
	private File configFile = null;
	private Vector listeners = new Vector();
	private Thread thread = null;
	private volatile boolean stopping = false;
	/** Per entry: its controller, schedule state and previous values. */
	private Hashtable states = new Hashtable();

	private static class EntryState {
		Controller controller;
		long start = -1;
		long next = -1;
		Hashtable previous = new Hashtable(); // attribute key -> double[] {value, time}
		Vector series = new Vector(); // keys of the WAT series, in series order
	}

	/**
	 * The poller's controllers need the address books and log manager, so the options are
	 * initialized here (CLIPoller only loads the configuration).
	 */
	public BackgroundPoller(MainOptions options) {
		this.options = options;
		options.initialize();
	}

	public void addPollerListener(PollerListener listener) {
		listeners.add(listener);
	}

	public void setConfigFile(File configFile) {
		this.configFile = configFile;
		updateFromConfig();
	}

	/**
	 * Reloads the entries from the settings file. Entries added through the XML socket stay.
	 */
	public synchronized void updateFromConfig() {
		Vector loaded = PollerContentHandler.loadSettings(configFile, options.getPreferences());
		for (int i = 0; i < entries.size(); i++) {
			BackgroundPollerEntry entry = (BackgroundPollerEntry) entries.get(i);
			if (entry.xmlmode)
				loaded.add(entry);
			else
				hangup(entry);
		}
		entries = loaded;
		for (int i = 0; i < entries.size(); i++)
			fireEntryUpdated((BackgroundPollerEntry) entries.get(i));
	}

	/**
	 * Adds an entry polled every interval seconds, with its values saved as WAT.
	 */
	public synchronized void addXMLSocketEntry(String name, String target, String command, int interval) {
		BackgroundPollerEntry entry = new BackgroundPollerEntry(name, target);
		entry.xmlmode = true;
		entry.commands.add(new PollCommand(command, null, PollCommand.SIMPLEFILTER));
		entry.sprofile.pollInterval = interval;
		entry.sprofile.pollIntervalUnits = 0;
		entries.add(entry);
		fireEntryUpdated(entry);
	}

	public void start() {
		stopping = false;
		thread = new Thread(this, "Background poller");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		stopping = true;
		if (thread != null && thread != Thread.currentThread())
			thread.interrupt();
		synchronized (this) {
			for (int i = 0; i < entries.size(); i++)
				hangup((BackgroundPollerEntry) entries.get(i));
		}
		for (int i = 0; i < listeners.size(); i++)
			((PollerListener) listeners.get(i)).pollerStopped();
	}

	public void run() {
		while (!stopping) {
			Vector current;
			synchronized (this) {
				current = new Vector(entries);
			}
			long now = System.currentTimeMillis();
			for (int i = 0; i < current.size() && !stopping; i++) {
				BackgroundPollerEntry entry = (BackgroundPollerEntry) current.get(i);
				if (!entry.enabled)
					continue;
				EntryState state = getState(entry);
				if (state.next < 0)
					schedule(entry, state, now);
				if (state.next >= 0 && state.next <= now) {
					pollEntry(entry, state);
					schedule(entry, state, System.currentTimeMillis());
					fireEntryUpdated(entry);
				}
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
	}

	private synchronized EntryState getState(BackgroundPollerEntry entry) {
		EntryState state = (EntryState) states.get(entry);
		if (state == null)
			states.put(entry, state = new EntryState());
		return state;
	}

	/**
	 * Works out the next poll time: the start time (now when starting now), then every interval
	 * until the auto stop time, then, if repeating, the next start (on a chosen weekday for daily
	 * repeats). No next poll (-1 is kept out) once an auto-stopped schedule does not repeat.
	 */
	private void schedule(BackgroundPollerEntry entry, EntryState state, long now) {
		ScheduleProfile sp = entry.sprofile;
		long interval = Math.max(1, sp.pollInterval) * intervalUnitMultipliers[sp.pollIntervalUnits];
		if (state.start < 0) {
			state.start = sp.startNow || sp.startTime == null ? now : sp.startTime.getTime();
			state.next = state.start;
		} else {
			state.next += interval;
			if (state.next < now)
				state.next = now;
		}
		if (sp.autoStop && state.next > state.start + sp.stopAfter * intervalUnitMultipliers[sp.stopAfterUnits]) {
			if (!sp.repeat) {
				state.next = Long.MAX_VALUE;
				entry.nextPollTime = "";
				entry.status = "Stopped";
				return;
			}
			long start = state.start;
			do {
				start += Math.max(1, sp.repeatInterval) * intervalUnitMultipliers[sp.repeatUnits == 3 ? 3 : sp.repeatUnits];
				if (sp.repeatUnits == 3) {
					Calendar c = Calendar.getInstance();
					for (int d = 0; d < 7; d++) {
						c.setTimeInMillis(start);
						if (sp.repeatDays[c.get(Calendar.DAY_OF_WEEK) - 1])
							break;
						start += intervalUnitMultipliers[3];
					}
				}
			} while (start < now);
			state.start = state.next = start;
		}
		entry.nextPollTime = dateFormat.format(new Date(state.next));
	}

	private void pollEntry(BackgroundPollerEntry entry, EntryState state) {
		try {
			if (state.controller == null) {
				FrameManager frameManager = new FrameManager();
				frameManager.setOptions(options);
				state.controller = new Controller(frameManager, new ResponsePrinter());
			}
			Vector samples = new Vector();
			entry.poll(state.controller, options, samples);
			long time = System.currentTimeMillis();
			entry.lastPollTime = dateFormat.format(new Date(time));
			saveResults(entry, state, samples, time);
			checkTriggers(entry, state, samples, time);
			for (int i = 0; i < samples.size(); i++) {
				BackgroundPollerEntry.Sample s = (BackgroundPollerEntry.Sample) samples.get(i);
				Double value = s.number();
				if (value != null)
					state.previous.put(s.device + "\t" + s.attribute, new double[] { value.doubleValue(), time });
			}
			if (entry.sprofile.logoutBetween)
				hangup(entry);
		} catch (Exception e) {
			entry.status = "Error: " + e.getMessage();
		}
	}

	/** Change per second since the previous poll, or -999 when there is none. */
	private static float rate(EntryState state, BackgroundPollerEntry.Sample s, double value, long time) {
		double[] prev = (double[]) state.previous.get(s.device + "\t" + s.attribute);
		if (prev == null || time <= prev[1])
			return -999.0F;
		return (float) ((value - prev[0]) * 1000.0 / (time - prev[1]));
	}

	private void saveResults(BackgroundPollerEntry entry, EntryState state, Vector samples, long time) throws IOException {
		ResultsProfile rp = entry.rprofile;
		String base = Utils.cleanupFilename(entry.name);
		if (rp.saveAsCSV) {
			File csv;
			File named = new File(rp.csvFilename);
			if (rp.csvFilename.length() == 0)
				csv = new File(MainOptions.getDataFolder(), base + ".csv");
			else if (rp.autoCsvFilename || named.isDirectory())
				csv = new File(named, base + ".csv");
			else
				csv = named;
			boolean header = !csv.exists();
			PrintWriter out = new PrintWriter(new FileWriter(csv, true));
			if (header)
				out.println("Time,Device,Attribute," + (rp.ratemode ? "Rate" : "Value"));
			for (int i = 0; i < samples.size(); i++) {
				BackgroundPollerEntry.Sample s = (BackgroundPollerEntry.Sample) samples.get(i);
				String value = s.text;
				Double number = s.number();
				if (rp.ratemode) {
					float r = number == null ? -999.0F : rate(state, s, number.doubleValue(), time);
					value = r == -999.0F ? "" : Float.toString(r);
				}
				out.println(dateFormat.format(new Date(time)) + "," + s.device + "," + s.attribute + "," + value);
			}
			out.close();
		}
		if (rp.saveAsWAT)
			saveWAT(new File(MainOptions.getDataFolder(), base + ".wat"), entry, state, samples, time);
	}

	/**
	 * Appends the numeric samples to a watch file (28-byte records followed by the GraphInfo
	 * footer and its offset, as the log viewer's watch graph reads it), rewriting the footer.
	 */
	private void saveWAT(File f, BackgroundPollerEntry entry, EntryState state, Vector samples, long time) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		try {
			long dataLength = 0;
			if (raf.length() > 8) {
				raf.seek(raf.length() - 8);
				dataLength = raf.readLong();
				// the first poll since the start goes on with the series of the file's footer
				if (state.series.size() == 0) {
					try {
						byte[] footer = new byte[(int) (raf.length() - dataLength)];
						raf.seek(dataLength);
						raf.readFully(footer);
						GraphInfo old = (GraphInfo) FileServerProfile.openObjectStream(new ByteArrayInputStream(footer),
								FileServerProfile.OBJECT_CLASSES + "|java\\.util\\.Hashtable").readObject();
						for (int i = 0; i < old.seriesInfo.size(); i++)
							state.series.add(((WatchGraphSeries) old.seriesInfo.get(i)).name);
					} catch (Exception e) {
						state.series.clear();
						dataLength = 0;
					}
				}
			}
			raf.setLength(dataLength);
			raf.seek(dataLength);
			ByteArrayOutputStream records = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(records);
			for (int i = 0; i < samples.size(); i++) {
				BackgroundPollerEntry.Sample s = (BackgroundPollerEntry.Sample) samples.get(i);
				Double number = s.number();
				if (number == null)
					continue;
				String key = s.device + " " + s.attribute;
				if (!state.series.contains(key))
					state.series.add(key);
				out.writeInt(state.series.size());
				out.writeInt(state.series.indexOf(key));
				out.writeLong(time);
				out.writeLong(number.longValue());
				out.writeFloat(rate(state, s, number.doubleValue(), time));
			}
			out.close();
			raf.write(records.toByteArray());
			dataLength += records.size();

			GraphInfo graphInfo = new GraphInfo();
			for (int i = 0; i < state.series.size(); i++) {
				String key = (String) state.series.get(i);
				WatchCommand wc = new WatchCommand(entry.name, new String[] { key.substring(0, key.indexOf(' ')) });
				graphInfo.addSeries(new WatchGraphSeries(wc, key, i, WatchGraphPanel.getColor(i), 0));
				if (!graphInfo.watchCommands.contains(wc))
					graphInfo.addWatchCommand(wc);
			}
			graphInfo.initialValues = new Hashtable();
			ByteArrayOutputStream footer = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(footer);
			objOut.writeObject(graphInfo);
			objOut.writeLong(dataLength);
			objOut.close();
			raf.write(footer.toByteArray());
		} finally {
			raf.close();
		}
	}

	/**
	 * Fires each trigger whose attribute matches a sample and whose condition the sample's rate
	 * (rate mode) or value meets.
	 */
	private void checkTriggers(BackgroundPollerEntry entry, EntryState state, Vector samples, long time) {
		for (int t = 0; t < entry.triggers.size(); t++) {
			Trigger trigger = (Trigger) entry.triggers.get(t);
			for (int i = 0; i < samples.size(); i++) {
				BackgroundPollerEntry.Sample s = (BackgroundPollerEntry.Sample) samples.get(i);
				if (trigger.attribute == null || !trigger.attribute.equalsIgnoreCase(s.attribute))
					continue;
				String text = s.text;
				Double number = s.number();
				if (trigger.thresholdmode == Trigger.RATEMODE && number != null) {
					float r = rate(state, s, number.doubleValue(), time);
					if (r == -999.0F)
						continue;
					number = new Double(r);
					text = Float.toString(r);
				}
				if (meets(trigger, text, number) && trigger instanceof MDMAlarmTrigger
						&& !((MDMAlarmTrigger) trigger).fire(s.device, null, s.attribute, text))
					entry.status = "Trigger failed: " + trigger.actionName;
			}
		}
	}

	static boolean meets(Trigger trigger, String text, Double number) {
		switch (trigger.triggertype) {
		case Trigger.GREATERTHAN_TYPE:
			return number != null && number.doubleValue() > trigger.threshold;
		case Trigger.LESSTHAN_TYPE:
			return number != null && number.doubleValue() < trigger.threshold;
		case Trigger.EQUALTO_TYPE:
			return text.equals(trigger.value);
		case Trigger.NOTEQUALTO_TYPE:
			return !text.equals(trigger.value);
		case Trigger.ONEOF_TYPE:
		case Trigger.NOTONEOF_TYPE:
			boolean found = false;
			String[] values = trigger.value.split(",");
			for (int i = 0; i < values.length; i++)
				if (values[i].trim().equals(text))
					found = true;
			return found == (trigger.triggertype == Trigger.ONEOF_TYPE);
		}
		return false;
	}

	private void hangup(BackgroundPollerEntry entry) {
		EntryState state = (EntryState) states.get(entry);
		if (state != null && state.controller != null) {
			try {
				state.controller.nodeManager.hangupFromSelected();
			} catch (Exception e) {
			}
		}
	}

	private void fireEntryUpdated(BackgroundPollerEntry entry) {
		for (int i = 0; i < listeners.size(); i++)
			((PollerListener) listeners.get(i)).entryUpdated(entry);
	}
}
