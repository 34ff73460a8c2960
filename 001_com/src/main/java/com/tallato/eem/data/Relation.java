package com.tallato.eem.data;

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
     * Leaves source, target and inverse name null, so equals throws when such a relation is the
     * argument.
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
            // backwards: names swapped and source swapped with target. This throws if the other
            // relation has a null name, inverse name, source or target. No matching hashCode is
            // defined.
            return (o.getName().equals(_name) && 
                    o.getInverseName().equals(_inverseName) && 
                    o.getSource().equals(_source) && 
                    o.getTarget().equals(_target)) ||
                   (o.getInverseName().equals(_name) && 
                    o.getName().equals(_inverseName) && 
                    o.getSource().equals(_target) && 
                    o.getTarget().equals(_source));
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
