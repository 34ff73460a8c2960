package com.tallato.eem.data;

/** A user tried to change an entry without permission. */
public class AccessViolationException extends RuntimeException {
    public AccessViolationException(String message) {
        super(message);
    }
}
