package com.tallato.eem.service.logging;

import java.util.Hashtable;

/**
 * Hands out loggers that write "LEVEL name: message" to standard error. Messages below the level
 * in the system property eem.log.level (ERROR, WARN, INFO, DEBUG, TRACE; default INFO) are dropped.
 */
public class LogService {

    private static LogService _current = new LogService();

    private static final String[] LEVELS = {"ERROR", "WARN", "INFO", "DEBUG", "TRACE"};

    private Hashtable _loggers = new Hashtable();

    public static LogService getCurrentService() {
        return _current;
    }

    public synchronized EEMLoggerI getEEMLogger(String name) {
        EEMLoggerI logger = (EEMLoggerI)_loggers.get(name);
        if (logger == null) {
            logger = new Logger(name);
            _loggers.put(name, logger);
        }
        return logger;
    }

    private static int threshold() {
        String level = System.getProperty("eem.log.level", "INFO");
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].equalsIgnoreCase(level)) {
                return i;
            }
        }
        return 2;
    }

    private static class Logger implements EEMLoggerI {
        private String _name;

        Logger(String name) {
            _name = name;
        }

        private void log(int level, String message, Throwable t) {
            if (level <= threshold()) {
                System.err.println(LEVELS[level] + " " + _name + ": " + message);
                if (t != null && level <= 1) {
                    t.printStackTrace();
                }
            }
        }

        public void error(String message) { log(0, message, null); }
        public void error(String message, Throwable t) { log(0, message, t); }
        public void warn(String message) { log(1, message, null); }
        public void warn(String message, Throwable t) { log(1, message, t); }
        public void info(String message) { log(2, message, null); }
        public void debug(String message) { log(3, message, null); }
        public void trace(String message) { log(4, message, null); }
    }
}
