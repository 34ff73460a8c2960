package com.tallato.eem.service.dataengine.impl;

/** The data engine could not start or work. */
public class DataEngineException extends Exception {
    public DataEngineException(String message) {
        super(message);
    }
}
