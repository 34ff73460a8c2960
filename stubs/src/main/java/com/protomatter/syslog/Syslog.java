/*
 * Stand-in for the protomatter syslog library (not on Maven Central): the
 * static front end GarroVo's NodeLogger uses.  Messages at or above the log
 * mask go to every added logger; UNIXSyslogLog sends them as RFC 3164 UDP
 * datagrams.
 */
package com.protomatter.syslog;

import java.util.Vector;

public class Syslog {

	public static final int DEBUG = 0;
	public static final int INFO = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
	public static final int FATAL = 4;

	static final String[] LEVEL_NAMES = { "DEBUG", "INFO", "WARNING", "ERROR", "FATAL" };

	private static Vector loggers = new Vector();
	private static int logMask = INFO;

	/** Sets the lowest level logged, by name (DEBUG, INFO, WARNING, ERROR, FATAL). */
	public static void setLogMask(String level) {
		for (int i = 0; i < LEVEL_NAMES.length; i++)
			if (LEVEL_NAMES[i].equalsIgnoreCase(level.trim()))
				logMask = i;
	}

	public static synchronized void addLogger(UNIXSyslogLog logger) {
		loggers.add(logger);
	}

	public static synchronized void removeAllLoggers() {
		loggers.clear();
	}

	public static void info(Object caller, Object message) {
		log(INFO, caller, message);
	}

	static synchronized void log(int level, Object caller, Object message) {
		if (level < logMask) return;
		for (int i = 0; i < loggers.size(); i++)
			((UNIXSyslogLog) loggers.get(i)).log(level, caller, String.valueOf(message));
	}
}
