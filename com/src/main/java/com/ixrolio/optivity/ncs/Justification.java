package com.ixrolio.optivity.ncs;

import java.io.Serializable;

/** Who changed an attribute flag, and why. */
public class Justification implements Serializable {

    private Object _requester;
    private String _reason;

    public Justification(Object requester, String reason) {
        _requester = requester;
        _reason = reason;
    }

    public Object getRequester() {
        return _requester;
    }

    public String toString() {
        return _reason;
    }
}
