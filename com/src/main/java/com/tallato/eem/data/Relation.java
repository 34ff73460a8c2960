package com.tallato.eem.data;

import java.util.Objects;

import com.ixrolio.optivity.ncs.DirectoryEntryKey;

public class Relation implements Cloneable 
{
    private String _name;
    private String _inverseName;
    private DirectoryEntryKey _source;
    private DirectoryEntryKey _target;

    /**
     * State is one of PERSISTED, ADDED or DELETED; every relation starts PERSISTED until a setter
     * marks it.
     */
    private int _state = PERSISTED;

    private static final int PERSISTED = 0;
    private static final int ADDED = 1;
    private static final int DELETED = 2;
    
    /**
     * Leaves source, target and inverse name null; equals treats a null field as equal only to
     * null.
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
    
    public Object clone()
    {
        // The copy always starts PERSISTED; the added or deleted state is not carried over.
        return new Relation(_source, _target, _name, _inverseName);
    }
    
    public boolean equals(Object other)
    {
        if (other instanceof Relation) {
            Relation o = (Relation) other;
            // Two relations are equal either field for field, or when one is the other read
            // backwards: names swapped and source swapped with target. A null name, inverse
            // name, source or target matches only null. No matching hashCode is
            // defined.
            return (Objects.equals(o.getName(), _name) && 
                    Objects.equals(o.getInverseName(), _inverseName) && 
                    Objects.equals(o.getSource(), _source) && 
                    Objects.equals(o.getTarget(), _target)) ||
                   (Objects.equals(o.getInverseName(), _name) && 
                    Objects.equals(o.getName(), _inverseName) && 
                    Objects.equals(o.getSource(), _target) && 
                    Objects.equals(o.getTarget(), _source));
        }
        else
            return false;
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
