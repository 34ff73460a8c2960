package com.tallato.eem.data.pub;

/**
 * A data engine call failed. The level tells which layer failed (for example "View Spec");
 * adaptor and provider name the device data adaptor and its provider when a device failed.
 */
public class DataEntryException extends Exception {

    private String _level;
    private String _adaptorName;
    private String _providerName;

    public DataEntryException(String message) {
        super(message);
    }

    public DataEntryException(String message, String level) {
        super(message);
        _level = level;
    }

    public String getLevel() {
        return _level;
    }

    public String getAdaptorName() {
        return _adaptorName;
    }

    public void setAdaptorName(String name) {
        _adaptorName = name;
    }

    public String getProviderName() {
        return _providerName;
    }

    public void setProviderName(String name) {
        _providerName = name;
    }
}
