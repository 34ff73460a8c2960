package com.tallato.eem.data.pub;

import java.io.Serializable;
import javax.wbem.cim.CIMArgument;

/** An argument or result of a method call; the first result is the return code. */
public class DataEntryMethodArgument implements Serializable {

    private CIMArgument _argument;
    private boolean _returncode = false;

    public DataEntryMethodArgument(CIMArgument argument) {
        _argument = argument;
    }

    public DataEntryMethodArgument(String name, DataEntryValue value) {
        _argument = new CIMArgument(name, value.getCIMValue());
    }

    public String getName() {
        return _argument.getName();
    }

    public DataEntryValue getValue() {
        return _argument.getValue() == null ? null : new DataEntryValue(_argument.getValue());
    }

    public CIMArgument getCIMArgument() {
        return _argument;
    }

    public boolean isReturncode() {
        return _returncode;
    }

    public void setIsReturncode(boolean returncode) {
        _returncode = returncode;
    }
}
