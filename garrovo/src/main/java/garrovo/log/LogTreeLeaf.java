package garrovo.log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One entry of the Log Viewer tree: a day, or a log file of the log folder. The type and file
 * index come from the file name, which the program builds as
 * <pre>
 *   MMddyy.HHmmss[name].N.log              session log (N = unique file number)
 *   &lt;session&gt;.HHmmss.node.M.log           device log of the session
 *   &lt;session&gt;.M.ala, &lt;device log&gt;.M.ala  alarm log of a session or device
 *   MMddyy.235959.ala                       the day's global alarm log (file index 0)
 *   &lt;session&gt;.HHmmss_i.SPAT.M.spt         SPAT log
 *   &lt;session&gt;.HHmmss.WATCH.M.wat          watch log
 *   &lt;session&gt;.USER.M.name, &lt;session&gt;.TRACE.label.M.log, &lt;session&gt;.POLL...  user, trace, poll files
 * </pre>
 * with ".gz" added once a log is compressed. Types follow the log types of LogFormat: 0 other,
 * 1 session, 2 device, 3 day, 4 alarm, 5 SPAT, 6 watch, 7 poll, 8 user, 9 trace.
 * Leaves sort newest day first, and by file name within a day.
 */
public class LogTreeLeaf implements Comparable {
	public File file = null;
	public String filename = null;
	/** Midnight of the day the entry belongs to */
	public Date date;
	public int type = 0;
	public int fileindex = 0;

	/** Name without ".gz", split at the dots */
	private String[] fields = new String[0];

	/** A day entry */
	public LogTreeLeaf(Date date) {
		this.date = startOfDay(date);
		type = 3;
	}

	/** A log file entry */
	public LogTreeLeaf(File file) {
		this.file = file;
		filename = file.getName();
		String base = filename.endsWith(".gz") ? filename.substring(0, filename.length() - 3) : filename;
		fields = base.split("\\.");
		String ext = fields[fields.length - 1];

		Date d = null;
		if (fields.length >= 3 && fields[0].matches("\\d{6}")) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
				sdf.setLenient(false);
				d = sdf.parse(fields[0]);
			} catch (ParseException e) {}
		}
		if (d == null) {
			date = startOfDay(new Date(file.lastModified()));
			return; // type 0: not a file the program named
		}
		date = d;

		if (fields.length > 3) {
			try {
				fileindex = Integer.parseInt(fields[2]);
			} catch (NumberFormatException e) {}
		}
		if (fields.length > 4 && fields[3].equals("USER")) type = 8;
		else if (fields.length > 4 && fields[3].equals("TRACE")) type = 9;
		else if (fields.length > 4 && fields[3].equals("POLL")) type = 7;
		else if (ext.equals("ala")) type = 4;
		else if (ext.equals("spt")) type = 5;
		else if (ext.equals("wat")) type = 6;
		else if (ext.equals("log")) type = fields.length <= 4 ? 1 : 2;
	}

	private static Date startOfDay(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** The day of the entry, as the time of its midnight */
	public long getDay() {
		return date.getTime();
	}

	/**
	 * True if the other file belongs under this one: its name starts with this file's name
	 * without the extension (for SPAT logs, without the part number after '_').
	 */
	public boolean contains(LogTreeLeaf leaf) {
		if (file == null || leaf.file == null || leaf.file.equals(file) || type == 0) return false;
		String stem = "";
		for (int i = 0; i < fields.length - 1; i++) stem += fields[i] + ".";
		if (type == 5 && stem.lastIndexOf('_') != -1) stem = stem.substring(0, stem.lastIndexOf('_') + 1);
		return leaf.filename.startsWith(stem);
	}

	public int compareTo(Object o) {
		LogTreeLeaf other = (LogTreeLeaf) o;
		if (getDay() != other.getDay()) return getDay() > other.getDay() ? -1 : 1;
		if (filename == null || other.filename == null) return filename == null ? (other.filename == null ? 0 : -1) : 1;
		return filename.compareTo(other.filename);
	}

	public boolean equals(Object o) {
		if (!(o instanceof LogTreeLeaf)) return false;
		LogTreeLeaf other = (LogTreeLeaf) o;
		if (file == null || other.file == null) return file == other.file && type == other.type && date.equals(other.date);
		return file.equals(other.file);
	}

	public int hashCode() {
		return file != null ? file.hashCode() : date.hashCode();
	}

	/** Time of day in a name field such as "142530" or "142530Name" */
	private static String time(String field) {
		if (field.length() < 6) return field;
		return field.substring(0, 2) + ":" + field.substring(2, 4) + ":" + field.substring(4, 6) + field.substring(6);
	}

	/** The fields of the name from index "from" up to the unique number before the extension */
	private String part(int from, int dropAtEnd) {
		String s = "";
		for (int i = from; i < fields.length - dropAtEnd; i++) s += (s.length() > 0 ? "." : "") + fields[i];
		return s;
	}

	public String toString() {
		String gz = filename != null && filename.endsWith(".gz") ? " (compressed)" : "";
		switch (type) {
			case 1:
				return "Session " + time(fields[1]) + gz;
			case 2:
				return part(4, 2) + " " + time(fields[3]) + gz;
			case 3:
				return new SimpleDateFormat("EEE MMM d, yyyy").format(date);
			case 4:
				if (fileindex == 0) return "Alarms" + gz;
				return (fields.length > 5 ? part(4, 3) + " " : "") + "Alarms " + time(fields[1]) + gz;
			case 5:
				return "SPAT " + time(fields[3]) + gz;
			case 6:
				return "Watch " + time(fields[3]) + gz;
			case 7:
			case 8:
			case 9:
				return fields[3].charAt(0) + fields[3].substring(1).toLowerCase() + ": " + part(4, 0) + gz;
			default:
				return filename;
		}
	}
}
