package com.tallato.eem.service.logging;

/** A named logger. */
public interface EEMLoggerI {
    void error(String message);
    void error(String message, Throwable t);
    void warn(String message);
    void warn(String message, Throwable t);
    void info(String message);
    void debug(String message);
    void trace(String message);
}
