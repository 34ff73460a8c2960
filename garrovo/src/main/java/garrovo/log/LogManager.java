/*
 * Manages the program's log files: it picks and creates the log directory, keeps one alarm log per
 * day, and tracks open logs so that registered Observers hear about changes. A background "Alarm
 * Server" thread polls the enabled CLI servers. It writes each alarm to the global alarm log and
 * forwards it to AlarmServerListeners, and when no server is streaming it pulls active alarm lists
 * and reopens alarm streams. Observer registrations live in observedLogFiles, apart from
 * activeLogs, so they can be reattached when a matching log opens later. Static helpers build
 * unique log names and gzip and upload finished logs, while background threads prune old files and
 * compress earlier alarm logs.
 */
package garrovo.log;

import garrovo.ArrayRunnable;
import garrovo.CLIServer;
import garrovo.Controller;
import garrovo.FileServerProfile;
import garrovo.MainOptions;
import garrovo.UniqueFile;
import garrovo.Utils;
import garrovo.alarm.AlarmPanel;
import garrovo.alarm.AlarmServerListener;
import garrovo.node.NodeInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observer;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.LogFactory;

public class LogManager {
	
	/**
	 * The current day's alarm log, shared by the alarm thread, compressAlarmFiles and
	 * addToGlobalAlarmLog; setupAlarmLogFile replaces it on each day change.
	 */
	public static Log globalAlarmLog = null;
	
	private MainOptions options;
	
	private boolean stopping = false;
	private File logdir = null;
	private Preferences prefs;
	private AlarmPanel alarmPanel = null;
	
	/**
	 * Day of month when globalAlarmLog was opened; when it differs from today's day, the log rolls
	 * over to a new file.
	 */
	private int dayOfMonth = 0;
	
	/**
	 * Logs currently open; observer attachment and change notices find their Log here by file.
	 */
	private Vector activeLogs = new Vector();
	
	public static LogUploadQueue uploadQueue;
	
	/**
	 * Set once by startAlarmServers so a second call starts no new thread; while it is true,
	 * addToGlobalAlarmLog writes nothing because the thread owns the alarm log.
	 */
	private boolean alarmServerThreadEnabled = false;
	private Thread alarmServerThread = null;
	private Vector alarmServerListeners = null;
	/**
	 * Comma-separated names of servers whose alarm stream opened on the last reconnect pass; each
	 * newly added listener receives it.
	 */
	private String alarmserverlist = "";
	private boolean alarmserversactive = false;
	
	/**
	 * LogObserver pairs, kept even when no matching log is open so that logFileOpened and
	 * setupAlarmLogFile can attach them later.
	 */
	private Vector observedLogFiles = new Vector();
	
	/**
	 * Stays null unless log4j.xml exists in the working directory, so every use below checks it
	 * first.
	 */
	private static org.apache.commons.logging.Log _log = null;

	public LogManager(MainOptions options) {
		this.options = options;
		this.prefs = options.getPreferences();
		logDirectoryChanged();
		// uploadQueue is static, so each LogManager constructed replaces the queue used by the
		// static upload helpers.
		uploadQueue = new LogUploadQueue();
		if (new File(MainOptions.workingDirectory, "log4j.xml").exists()) {
			_log = LogFactory.getLog(LogManager.class);
			System.setProperty("log4j.configuration", "log4j.xml");
		}
	}
	
	public void stop() {
		// The alarm loop sees this flag after its current pass, and the interrupt cuts its sleep
		// short; if no thread was started, the failed interrupt call is swallowed.
		stopping = true;
		try {
			alarmServerThread.interrupt();
		} catch (Exception exc) {}
	}
	
	public void addAlarmServerListener(AlarmServerListener asl) {
		if (alarmServerListeners == null) alarmServerListeners = new Vector();
		// A new listener gets the current server list and active state before it is added, so it
		// starts in step with the thread.
		asl.setInfoString(alarmserverlist);
		asl.serversAreActive(alarmserversactive);
		alarmServerListeners.add(asl);
	}
	
	public void removeAlarmServerListener(AlarmServerListener asl) {
		if (alarmServerListeners != null) {
			alarmServerListeners.remove(asl);
		}
	}
	
	public void startAlarmServers() {
		// Starts at most one alarm thread, and only when the alarm window is set to be always
		// enabled.
		if (alarmServerThreadEnabled || !options.alarmWindowAlwaysEnabled) return; 
		alarmServerThreadEnabled = true;
		alarmServerThread = new Thread(new Runnable() {
			public void run() {
				int serversSendingAlarms = 0;
				int lastserversSendingAlarms = 0;
				int sleepAmount = 1000;
				// Opens today's alarm log before the first poll, so logAlarm has a file to write
				// to.
				setupAlarmLogFile();
				while (alarmServerThreadEnabled && !stopping) {
					serversSendingAlarms = 0;
					int index;
					// First pass: drain alarms from servers whose stream is already open. An entry
					// is skipped when an earlier enabled, alarm-on entry has the same address and
					// port, so with entries A:23, B:23, A:23 the third is not read.
					for (index = 0; index < options.cliServers.size(); index++) {
						CLIServer server = (CLIServer)options.cliServers.get(index);
						boolean duplicate = false;
						for (int j = 0; j < index; j++) {
							CLIServer server2 = (CLIServer)options.cliServers.get(j);
							if (server2.address.equals(server.address) &&
									server2.port == server.port &&
									server2.enabled && server2.alarmsOn) {
								duplicate = true;
								break;
							}
						}
						if (duplicate || !server.enabled || !server.alarmsOn) continue;
						if (server.isAlarmLogOpen()) {
							serversSendingAlarms++;
						}
						try {
							while (server.alarmsAvailable()) {
								String alarm = server.getAlarm();
								if (alarm != null) {
									logAlarm(globalAlarmLog, alarm, true);
									fireAlarmReceivedFromServer(server.lastAlarmSeverity,
												alarm, false);
								}
							}
						} catch (IOException exc) {
							// A read failure means the stream broke: undo its count and close it
							// so the reconnect pass can reopen it.
							serversSendingAlarms--;
							server.closeAlarmLog();
						}
					}
					// Reconnect pass, run only when no server is streaming alarms.
					if (serversSendingAlarms == 0) {
						if (serversSendingAlarms == 0) {
							fireServersAreActive(alarmserversactive = false);
						}
						alarmserverlist = "";
						for (int i = 0; i < options.cliServers.size(); i++) {
							CLIServer server = (CLIServer)options.cliServers.get(i);
							boolean duplicate = false;
							for (int j = 0; j < index; j++) {
								CLIServer server2 = (CLIServer)options.cliServers.get(j);
								if (server2.address.equals(server.address) &&
										server2.port == server.port &&
										server2.enabled && server2.alarmsOn) {
									duplicate = true;
									break;
								}
							}
							// For each enabled alarm server without an open stream, the active
							// alarm list is pulled first and then the live alarm stream is opened;
							// servers that open count as sending.
							if (server.enabled && server.alarmsOn && !server.isAlarmLogOpen()) {
								if (server.openActiveAlarmList()) {
									fireStartingActiveAlarmPull(server.name);
									// Resetting scanIndex to 0 makes logAlarm scan the day's file
									// from its start, so active alarms already recorded are not
									// written again.
									if (globalAlarmLog != null) globalAlarmLog.scanIndex = 0;
									String alarm;
									while ((alarm = server.getActiveAlarm()) != null) {
										logAlarm(globalAlarmLog, alarm, true);
										fireAlarmReceivedFromServer(server.lastAlarmSeverity,
												alarm, true);
									}
									server.closeActiveAlarmLog();
									fireActiveAlarmPullFinished();
								}
								if (server.openAlarmLog()) {
									serversSendingAlarms++;
									fireServersAreActive(alarmserversactive = true);
									if (alarmserverlist.length() > 0) alarmserverlist += ",";
									alarmserverlist += server.name;
									setAlarmInfoString(alarmserverlist);
								}
							}
							if (!alarmServerThreadEnabled) break;
						}
						// Back off to a 10 second poll while no server connects, and 1 second
						// otherwise.
						if (serversSendingAlarms == 0) {
							sleepAmount = 10000;
						} else {
							sleepAmount = 1000;
						}
					}
					// Listeners hear of the active state here only when the sending count differs
					// from the previous pass.
					if (serversSendingAlarms != lastserversSendingAlarms) {
						fireServersAreActive(alarmserversactive = (serversSendingAlarms > 0));
					}
					lastserversSendingAlarms = serversSendingAlarms;
					try {
						Thread.sleep(sleepAmount);
					} catch (InterruptedException exc) {}
					// Day rollover: observers receive -1 before the new day's file replaces the
					// old one.
					if (dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
						globalAlarmLog.notifyObservers(new Long(-1));
						setupAlarmLogFile();
					}
				}
				// On exit, every open alarm stream is closed and listeners are told servers are
				// inactive.
				for (int i = 0; i < options.cliServers.size(); i++) {
					CLIServer server = (CLIServer)options.cliServers.get(i);
					if (server.isAlarmLogOpen()) server.closeAlarmLog();
				}
				fireServersAreActive(alarmserversactive = false);
			}
		},"Alarm Server");
		alarmServerThread.start();
	}
	
	public void addToGlobalAlarmLog(String alarmText) {
		// Only for use while the alarm thread is not running; opens the log or rolls it over by
		// day lazily, as the thread would.
		if (alarmServerThreadEnabled) return;
		if (globalAlarmLog == null) {
			setupAlarmLogFile();
		} else if (dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
			globalAlarmLog.notifyObservers(new Long(-1));
			setupAlarmLogFile();
		}
		logAlarm(globalAlarmLog, alarmText, true);
	}
	
	public void setAlarmInfoString(String infoString) {
		// Each fire and set method here returns at once when no listener has ever been added.
		if (alarmServerListeners == null) return;
		for (int i = 0; i < alarmServerListeners.size(); i++) {
			((AlarmServerListener)alarmServerListeners.get(i)).setInfoString(infoString);
		}
	}
	
	public void fireServersAreActive(boolean active) {
		if (alarmServerListeners == null) return;
		for (int i = 0; i < alarmServerListeners.size(); i++) {
			((AlarmServerListener)alarmServerListeners.get(i)).serversAreActive(active);
		}
	}
	
	public void fireStartingActiveAlarmPull(String servername) {
		if (alarmServerListeners == null) return;
		for (int i = 0; i < alarmServerListeners.size(); i++) {
			((AlarmServerListener)alarmServerListeners.get(i)).startingActiveAlarmPull(servername);
		}
	}
	
	public void fireActiveAlarmPullFinished() {
		if (alarmServerListeners == null) return;
		for (int i = 0; i < alarmServerListeners.size(); i++) {
			((AlarmServerListener)alarmServerListeners.get(i)).activeAlarmPullFinished();
		}
	}
	
	public void fireAlarmReceivedFromServer(int severity, String text,
			boolean checkforduplicates) {
		if (alarmServerListeners == null) return;
		for (int i = 0; i < alarmServerListeners.size(); i++) {
			((AlarmServerListener)alarmServerListeners.get(i)).alarmReceivedFromServer(
					severity,text,checkforduplicates);
		}
	}
	
	/**
	 * Reads the directory preference, refuses a filesystem root, creates the directory if it is
	 * missing and falls back to <workingDirectory>/Log, then stores the directory actually used.
	 * The result is null when neither directory could be created.
	 */
	public File logDirectoryChanged() {
		String directory = prefs.get("logfiledirectory",
					(new File(MainOptions.workingDirectory, "Log")).getAbsolutePath());
		boolean isrootdir = false;
		try {
			File dir = new File(directory);
			if (dir.isDirectory()) {
				File[] roots = File.listRoots();
				for (int i = 0; i < roots.length; i++) {
					if (roots[i].equals(dir)) {
						isrootdir = true;
						break;
					}
				}
			}
		} catch (Exception exc) {}
		// A root such as the top of a drive is never used as the log directory; the preference is
		// reset to the working directory's Log folder.
		if (isrootdir) {
			directory = (new File(MainOptions.workingDirectory, "Log")).getAbsolutePath();
			prefs.put("logfiledirectory", directory);
		}
		logdir = new File(directory);
		if (!logdir.exists() || !logdir.isDirectory()) {
			try {
				// mkdir creates only the last path component, so a preference naming a directory
				// with missing parents fails here and falls back.
				if (!logdir.mkdir()) logdir = null;
			} catch (Exception exc) {
				logdir = null;
			}
			if ((logdir == null) || !logdir.exists()) {
				directory = (new File(MainOptions.workingDirectory, "Log")).getAbsolutePath();
				logdir = new File(directory);
				if (!logdir.exists() || !logdir.isDirectory()) {
					try {
						if (!logdir.mkdir()) logdir = null;
					} catch (Exception exc) {
						logdir = null;
					}
				}
			}
			// Only a directory that was created or found is written back to the preference.
			if (logdir != null) {
				prefs.put("logfiledirectory", logdir.getAbsolutePath());
			}
		}
		return logdir;
	}
	
	public void removeOldLogs() {
		(new Thread(new Runnable() {
			public void run() {
				// Does nothing unless removal is enabled; runs on its own thread so the directory
				// scan never blocks the caller.
				if (!prefs.getBoolean("logfileremove",false)) return;
				String directory = prefs.get("logfiledirectory",
					(new File(MainOptions.workingDirectory, "Log")).getAbsolutePath()).trim();
				if (directory.length() == 0) return;
				File dir = new File(directory);
				if (!dir.exists()) return;
					File[] files = dir.listFiles(new FileFilter() {
					// Cutoff is now minus days times 86,400,000 ms; with the default of 7 days,
					// files modified more than 604,800,000 ms ago are deleted.
					long cutofftime = (new Date()).getTime()-(86400000L*prefs.getInt("logfileremovedays", 7));
					public boolean accept(File f) {
						String name = f.getName().toLowerCase();
						return ((name.endsWith(".txt") || name.endsWith(".log.gz") || 
								name.endsWith(".log") || name.endsWith(".ala") ||
								name.endsWith(".ala.gz") || name.endsWith(".wat") || 
								name.endsWith(".wat.gz") || name.endsWith(".spt") ||
								name.endsWith(".spt.gz")) && 
								(f.lastModified() < cutofftime));
					}
				});
				// listFiles returns null when the directory can't be read, in which case nothing
				// is deleted; each file's delete failure is printed and the loop goes on.
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						try {
							files[i].delete();
						} catch (SecurityException exc) {
							exc.printStackTrace();
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				}
			}
		})).start();
	}
	
	public void setupAlarmLogFile() {
		try {
			// The previous alarm log is closed first; if it is empty, closeAlarmLogFile also
			// deletes it.
			closeAlarmLogFile(globalAlarmLog);
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
			// File name is month, day and two-digit year followed by ".235959.ala"; a failure here
			// is swallowed and leaves the earlier log in place.
			globalAlarmLog = new Log(new File(logdir, sdf.format(new Date()) + ".235959.ala"));
			dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			activeLogs.add(globalAlarmLog);
			// The size is read before the loop because observeLogFile appends to observedLogFiles;
			// reading it each time would also visit the entries just added.
			int size = observedLogFiles.size();
			for (int i = 0; i < size; i++) {
				LogObserver lo = (LogObserver)observedLogFiles.get(i);
				if (lo.file.equals(globalAlarmLog.file)) {
					observeLogFile(globalAlarmLog.file, lo.observer);
				}
			}
			// Compression runs after the new log is set, so the current day's file is excluded by
			// name.
			compressAlarmFiles();
		} catch (Exception exc) {}
	}
	
	public Log openLogFile(String filename) {
		// Utils.createUniqueFile supplies both the chosen name and its open stream, which the Log
		// then writes through.
		UniqueFile ufile = Utils.createUniqueFile(filename);
		Log log = new Log(ufile.filename, ufile.fos);
		logFileOpened(log);
		return log;
	}
	
	public void logFileOpened(String filename) {
		// Registers a file written elsewhere, with no stream, so it can still be observed and sent
		// change notices.
		Log log = new Log(filename, null);
		logFileOpened(log);
	}
	
	public void logFileOpened(Log log) {
		activeLogs.add(log);
		// Any earlier observer registration for the same file is attached to the newly opened log.
		for (int i = 0, size = observedLogFiles.size(); i < size; i++) {
			LogObserver lo = (LogObserver)observedLogFiles.get(i);
			if (lo.file.equals(log.file)) {
				observeLogFile(log.file, lo.observer);
			}
		}
	}
	
	public void logFileModified(String filename) {
		// Every active log whose file matches the path is marked changed and notifies its
		// observers.
		for (int i = 0; i < activeLogs.size(); i++) {
			Log log = (Log)activeLogs.get(i);
			if (log.file.equals(new File(filename))) {
				log.setChanged();
				log.notifyObservers();
			}
		}
	}
	
	public void closeAlarmLogFile(Log log) {
		if (log == null) return;
		try {
			log.close();
		} catch (Exception exc) {}
		try {
			// Empty alarm logs are deleted, so a day with no alarms leaves no file behind.
			if (log.file.length() == 0) log.file.delete();
		} catch (Exception exc) {}
		activeLogs.remove(log);
	}
	
	public void logFileClosed(String filename) {
		// Matching uses absolute paths; i-- keeps the index on the element that shifts into the
		// removed slot.
		for (int i = 0; i < activeLogs.size(); i++) {
			Log log = (Log)activeLogs.get(i);
			if (log.file.getAbsolutePath().equals((new File(filename)).getAbsolutePath())) {
				log.deleteObservers();
				activeLogs.remove(i);
				i--;
			}
		}
	}
	
	public void observeLogFile(File f, Observer observer) {
		// The registration is kept for future opens and is also attached to the first open log
		// whose absolute path matches.
		observedLogFiles.add(new LogObserver(f, observer));
		for (int i = 0; i < activeLogs.size(); i++) {
			Log log = (Log)activeLogs.get(i);
			if (log.file.getAbsolutePath().equals(f.getAbsolutePath())) {
				log.addObserver(observer);
				break;
			}
		}
	}
	
	public void stopObservingLogFile(File f, Observer observer) {
		// Removal relies on LogObserver.equals matching both the file and the observer.
		observedLogFiles.remove(new LogObserver(f, observer));
		for (int i = 0; i < activeLogs.size(); i++) {
			Log log = (Log)activeLogs.get(i);
			if (log.file.getAbsolutePath().equals(f.getAbsolutePath())) {
				log.deleteObserver(observer);
				break;
			}
		}
	}

	public void compressAlarmFiles() {
		(new Thread(new Runnable() {
			public void run() {
				try {
					// Gzips each non-empty .ala file other than the current log to a .ala.gz
					// beside it, then deletes the original; empty files are deleted without an
					// archive. An I/O error ends the whole pass silently.
					File[] files = logdir.listFiles(new FilenameFilter() {
						public boolean accept(File f, String s) {
							return s.endsWith(".ala");
						}
					});
					for (int i = 0; i < files.length; i++) {
						if ((globalAlarmLog == null) ||
							!files[i].getName().equals(globalAlarmLog.file.getName())) {
							if (files[i].length() > 0) {
								byte data[] = new byte[4096];
								GZIPOutputStream gzout = new GZIPOutputStream(
									new FileOutputStream(files[i].getAbsolutePath() + ".gz"));
								FileInputStream fin = new FileInputStream(files[i]);
								int count;
								while ((count = fin.read(data)) != -1) {
									gzout.write(data, 0, count);
								}
								fin.close();
								gzout.flush();
								gzout.close();
							}
							files[i].delete();
						}
					}
				} catch (IOException exc) {}
			}
		})).start();
	}
	
	/**
	 * Converts CRLF to LF, optionally skips alarms already present in the file, then appends the
	 * alarm followed by two CRLF pairs. scanIndex marks where the next duplicate scan resumes;
	 * once a scan reaches the end of the file it becomes -1 and further scans are skipped until
	 * something resets it to 0.
	 */
	public void logAlarm(Log log, String alarm,boolean checkDuplicates) {
		if (log == null) return;
		alarm = alarm.replaceAll("\r\n","\n");
		if (checkDuplicates && log.scanIndex != -1) {
			try {
				RandomAccessFile raf = new RandomAccessFile(log.file,"r");
				// A block runs from a header line through the line holding "Int:", plus the next
				// line if it has nine spaces starting within its first three characters; lines are
				// joined with '\n', so a match needs the alarm to end with '\n' too.
				raf.seek(log.scanIndex);
				StringBuffer buf = new StringBuffer();
				String line = "";
				long tempindex = 0;
				while (line != null) {
					// skip to the header line of the next alarm
					while ( (line != null) && !(((line.indexOf("; ") > 0) || 
							(line.indexOf(":") > 0)) && (line.indexOf("=") == -1) &&
							(line.indexOf("|") == -1) && 
							(line.lastIndexOf(":") > line.lastIndexOf(" ")) && 
							((line.indexOf("-")) > 0))) {
						line = raf.readLine();
					}
					// collect lines up to the one holding "Int:"
					while ((line != null) && 
							!((line.indexOf("Int:") > 0) && ((line.indexOf("; ") > 0) || (line.indexOf(":") > 0)))) {
						buf.append(line);
						buf.append('\n');
						line = raf.readLine();
					}
					if (line != null) {
						buf.append(line);
						buf.append('\n');
					}
					line = raf.readLine();
					if (line != null) {
						if ((tempindex = line.indexOf("         ")) != -1) {
							if (tempindex <= 2L) {
								buf.append(line);
								buf.append('\n');
							}
						}
					}
					if (buf.toString().equals(alarm)) {
						raf.close();
						return;
					}
					buf.setLength(0);
					// The file position after each compared block is saved, so the next call does
					// not compare these blocks again.
					log.scanIndex = tempindex = raf.getFilePointer();
				}
				log.scanIndex = -1;
				raf.close();
			} catch (IOException exc) {}
		}
		if (log != null) {
			try {
				// The offset is taken before writing, so observers receive the position where this
				// alarm starts.
				long pos = log.size;
				log.write(alarm.getBytes());
				log.write(13);
				log.write(10);
				log.write(13);
				log.write(10);
				log.flush();
				log.notifyObservers(new Long(pos));
			} catch (IOException exc) {}
		}
	}
	
	public void uploadLogs() {
		uploadLogs(true);
	}
	
	public void uploadLogs(boolean newthread) {
		// Does nothing unless log uploading is enabled globally.
		if (!MainOptions.uploadLogs) return;
		if (newthread) {
			(new Thread(new Runnable() {
				public void run() {
					uploadLogs2();
				}
			})).start();
		} else {
			uploadLogs2();
		}
	}
	
	private void uploadLogs2() {
		// Uploads the queued logs using the profile named by the uploadlogprofile preference;
		// nothing happens when the preference or profile is missing.
		String profilename = MainOptions.prefsNode.get("uploadlogprofile",null);
		if (profilename != null) {
			FileServerProfile profile = MainOptions.getFTPProfile(profilename);
			if (profile != null) uploadQueue.upload(profile);
		}
	}

	public static void uploadLog(final String filename, boolean newthread) {
		uploadLog(filename, newthread, null);
	}
	
	public static void uploadLog(final String filename, boolean newthread, final NodeInfo nodeInfo) {
		if (!MainOptions.uploadLogs) return;
		// The filename and nodeInfo travel through the runnable's array; the file is queued and
		// the upload started only if the file exists.
		ArrayRunnable uploadRunnable = new ArrayRunnable(new Object[] {filename, nodeInfo}) {
			public void run() {
				String filename = (String)getArray()[0];
				String profilename = MainOptions.prefsNode.get("uploadlogprofile",null);
				if (profilename != null) {
					FileServerProfile profile = MainOptions.getFTPProfile(profilename);
					if (profile != null) {
						File f = new File(filename);
						if (f.exists()) {
							uploadQueue.add(f,(NodeInfo)getArray()[1]);
							uploadQueue.upload(profile);
						}
					}
				}
			}
		};
		if (newthread) {
			(new Thread(uploadRunnable,"Upload Log " + filename)).start();
		} else {
			uploadRunnable.run();
		}
	}
	
	public static String makeLogFile(Controller controller, String name) throws IOException {
		return makeLogFile(controller, name, "USER", null);
	}
	
	public static String makeLogFile(Controller controller, String name, String typepart, String suffix)
					throws IOException {
		// Re-reads the directory preference on each call, creating the directory if needed.
		File logdir = MainOptions.logManager.logDirectoryChanged();
		// The prefix is the first node log prefix's file name without its last extension, so
		// "site.txt" gives "site", and the name "a.b" gives "site.USER.a_b" if cleanupFilename
		// leaves it unchanged.
		String prefix = new File(controller.nodeManager.logfilePrefix[0]).getName();
		if (prefix.lastIndexOf('.') != -1) {
			prefix = prefix.substring(0,prefix.lastIndexOf('.'));
		}
		String extension = (suffix != null ? suffix : "");
		File f = new File(logdir, prefix + "." + typepart + "." +
				Utils.cleanupFilename(name).replace('.','_') + extension);
		UniqueFile ufile = Utils.createUniqueFile(f.getAbsolutePath());
		if (ufile == null) throw new IOException("Unable to create unique file");
		// The stream is closed at once: the file exists only to reserve the unique name that is
		// returned.
		ufile.fos.close();
		return ufile.filename;
	}
	
	public static void finishLogFile(File f, boolean gzip, boolean upload) {
		finishLogFile(f, gzip, upload, null);
	}
	
	public static void finishLogFile(File f, boolean gzip, boolean upload, NodeInfo nodeInfo) {
		if (_log != null) _log.debug("f = " + f + ", gzip = " + gzip + ", upload = " + upload);
		try {
			// Files of 100 bytes or less are deleted as holding no useful content; larger files
			// are kept, optionally gzipped, and uploaded.
			if (f.length() <= 100L) {
				f.delete();
				if (_log != null) _log.warn("Log file " + f + " has been deleted! Length is <= 100.");
			} else {
				String filename = f.getAbsolutePath();
				if (gzip) {
					if (_log != null) _log.debug("Starting to zip log file " + f + ".");
					byte[] data = new byte[4096];
					String gzFilename = filename + ".gz";
					if (_log != null) _log.debug("Creating GZIPOutputStream for " + gzFilename + ".");
					GZIPOutputStream gzout = new GZIPOutputStream(new FileOutputStream(gzFilename));
					if (_log != null) _log.debug("Creating FileInputStream for " + f + ".");
					FileInputStream fin = new FileInputStream(f);
					for (int count = 0; (count = fin.read(data)) != -1;) {
						gzout.write(data, 0, count);
					}
					if (_log != null) _log.debug("Finished writing data to " + gzFilename + ".");
					fin.close();
					gzout.flush();
					gzout.close();
					// The original is deleted only after the archive is fully written and closed,
					// and the archive name is what gets uploaded.
					f.delete();
					if (_log != null) _log.debug("Deleted original file " + f + ".");
					filename = gzFilename;
				}
				if (upload) {
					if (_log != null) _log.debug("Uploading " + filename + ".");
					LogManager.uploadLog(filename, true, nodeInfo);
				}
			}
		} catch (Exception exc) {
			// Any failure is only reported through _log, so with no log4j.xml it passes unnoticed.
			if (_log != null) _log.error("Problem archiving log file.", exc);
		}
	}
	
	/**
	 * Pairs a file with an observer; equals compares both fields, which lets Vector.remove find a
	 * registration made by an equal pair.
	 */
	private class LogObserver {
		File file;
		Observer observer;
		
		public LogObserver(File file, Observer observer) {
			this.file = file;
			this.observer = observer;
		}
		
		public boolean equals(Object obj) {
			try {
				LogObserver other = (LogObserver)obj;
				return other.file.equals(file) && other.observer.equals(observer);
			} catch (Exception exc) {
				return false;
			}
		}
	}
}
