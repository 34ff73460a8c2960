package com.tallato.eem.events;

import com.ixrolio.optivity.ncs.Progress;
import com.ixrolio.optivity.ncs.events.CustomEvent;

/** A device did not answer in time. */
public class DeviceTimeoutLambdaEvent implements CustomEvent {

    private String _address;
    private String _message;

    public DeviceTimeoutLambdaEvent(String address, String message) {
        _address = address;
        _message = message;
    }

    public String getAddress() {
        return _address;
    }

    public String getMessage() {
        return _message;
    }

    public Progress getProgress() {
        return null;
    }

    public boolean isInteractive() {
        return false;
    }
}
