/*
 * Models a named, directed link from a source key to a target key, with an inverse name and a
 * pending state of persisted, added or deleted. Equality and hashing depend only on name, inverse
 * name and target, so relations differing only in source or state match in hash sets and maps.
 */
package com.tallato.eem.data.cache;

import java.util.Objects;

import com.ixrolio.optivity.ncs.DirectoryEntryKey;

public class Relation implements Cloneable 
{
    private String _name;
    private String _inverseName;
    private DirectoryEntryKey _source;
    private DirectoryEntryKey _target;

    /**
     * The state starts as persisted and changes only through the three setters; equals and
     * hashCode ignore it.
     */
    private int _state = PERSISTED;

    private static final int PERSISTED = 0;
    private static final int ADDED = 1;
    private static final int DELETED = 2;
    
    /**
     * Source, target and inverse name stay null, so this matches only a relation whose inverse
     * name and target are also null.
     */
    public Relation(String name)
    {
        _name = name;
    }

    public Relation(DirectoryEntryKey source, DirectoryEntryKey target, String name, String inverseName)   
    {
        _source = source;
        _target = target;
        _name = name;
        _inverseName = inverseName;
    }
    
    /**
     * The copy gets the four fields but not the state, so it always starts as persisted.
     */
    public Object clone()
    {
        return new Relation(_source, _target, _name, _inverseName);
    }
    
    public boolean equals(Object other)
    {
        if (other instanceof Relation) {
            Relation o = (Relation) other;
            // Unlike the data package Relation, source is not compared and the reversed form does
            // not match, so relations from different sources to one target are equal. A null name,
            // inverse name or target only matches a null in the same place.
            return (Objects.equals(o.getName(), _name) && 
                    Objects.equals(o.getInverseName(), _inverseName) && 
                    Objects.equals(o.getTarget(), _target));
        }
        else
            return false;
    }

    /**
     * Uses the same three fields as equals, with null counting as 0; for example, name "a" and the
     * rest null gives 97, then 31*97 = 3007, then 31*3007 = 93217.
     */
    public int hashCode()
    {
        int h = (_name == null) ? 0 : _name.hashCode();
        h = 31 * h + ((_inverseName == null) ? 0 : _inverseName.hashCode());
        h = 31 * h + ((_target == null) ? 0 : _target.hashCode());
        return h;
    }

    public String getName()
    {
        return _name;
    }
    public DirectoryEntryKey getSource()
    {
        return _source;
    }
    public DirectoryEntryKey getTarget()
    {
        return _target;
    }
    public String getInverseName()
    {
        return _inverseName;
    }
    
    public boolean isAdded()
    {
        return _state == ADDED;
    }
    public boolean isDeleted()
    {
        return _state == DELETED;
    }
    public boolean isPersisted()
    {
        return _state == PERSISTED;
    }

    public void setAdded()
    {
        _state = ADDED;
    }

    public void setDeleted()
    {
        _state = DELETED;
    }
    
    public void setPersisted()
    {
        _state = PERSISTED;
    }

}
