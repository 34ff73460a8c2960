package com.tallato.eem.data.pub;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMValue;

/**
 * Names a data entry: its CIM object path, the device's key for it, and for new records not yet
 * on the device the temp key under which the data engine keeps them. The string form is
 * "Class.key=value,key=value" (string values quoted).
 */
public class DataEntryKey implements Serializable {

    private CIMObjectPath _path;
    private String _deviceKey;
    private String _globalKey;
    private String _tempKey;
    private String _elementName;
    private boolean _temp = false;

    public DataEntryKey(CIMObjectPath path) {
        _path = path;
        _deviceKey = path.getDeviceKey();
    }

    public CIMObjectPath getCIMObjectPath() {
        return _path;
    }

    public void setCIMObjectPath(CIMObjectPath path) {
        _path = path;
        if (path.getDeviceKey() != null) {
            _deviceKey = path.getDeviceKey();
        }
    }

    public String getClassName() {
        return _path.getObjectName();
    }

    public String getDeviceKey() {
        return _deviceKey;
    }

    public void SetDeviceKey(String deviceKey) {
        _deviceKey = deviceKey;
        _path.setDeviceKey(deviceKey);
    }

    public boolean isTempObject() {
        return _temp;
    }

    public void setIsTempObject(boolean temp) {
        _temp = temp;
    }

    public String getTempKey() {
        return _tempKey;
    }

    public void setTempKey(String key) {
        _tempKey = key;
    }

    public String getGlobalKey() {
        return _globalKey;
    }

    public void setGlobalKey(String key) {
        _globalKey = key;
    }

    public String getElementName() {
        return _elementName;
    }

    public void setElementName(String name) {
        _elementName = name;
    }

    /** The key of a string form made by toString. */
    public static DataEntryKey constructDataEntryKey(String text) {
        int dot = text.indexOf('.');
        if (dot < 0) {
            return new DataEntryKey(new CIMObjectPath(text));
        }
        Vector keys = new Vector();
        String rest = text.substring(dot + 1);
        int i = 0;
        while (i < rest.length()) {
            int eq = rest.indexOf('=', i);
            String name = rest.substring(i, eq);
            Object value;
            int end;
            if (rest.charAt(eq + 1) == '"') {
                StringBuffer b = new StringBuffer();
                end = eq + 2;
                while (rest.charAt(end) != '"') {
                    if (rest.charAt(end) == '\\') {
                        end++;
                    }
                    b.append(rest.charAt(end++));
                }
                value = b.toString();
                end++;
            } else {
                end = rest.indexOf(',', eq);
                if (end < 0) {
                    end = rest.length();
                }
                String s = rest.substring(eq + 1, end);
                value = s.equals("true") || s.equals("false") ? (Object)Boolean.valueOf(s) : (Object)Long.valueOf(s);
            }
            keys.addElement(new CIMProperty(name, new CIMValue(value)));
            i = end + 1;
        }
        return new DataEntryKey(new CIMObjectPath(text.substring(0, dot), keys));
    }

    public boolean equals(Object x) {
        return (x instanceof DataEntryKey) && x.toString().equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _path.toString();
    }
}
