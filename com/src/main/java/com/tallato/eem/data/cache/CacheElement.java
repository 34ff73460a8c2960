package com.tallato.eem.data.cache;

import java.io.Serializable;

/**
 * A cached object with its state in the current transactions: 0 clean, 1 new, 2 updated,
 * 3 deleted. Temp objects are never stored.
 */
public class CacheElement implements Serializable {

    private Object _key;
    private Serializable _object;
    private boolean _temp;
    private int _state = 0;

    public CacheElement(Object key, Serializable object, boolean isTemp) {
        _key = key;
        _object = object;
        _temp = isTemp;
    }

    public Serializable getObject() {
        return _object;
    }

    public void setObject(Serializable object) {
        _object = object;
    }

    public void setState(int state) {
        _state = state;
    }

    public boolean isNew() {
        return _state == 1;
    }

    public boolean isUpdated() {
        return _state == 2;
    }

    public boolean isDeleted() {
        return _state == 3;
    }

    public boolean isTemp() {
        return _temp;
    }

    public String toString() {
        return _key + "[" + _state + "]";
    }
}
