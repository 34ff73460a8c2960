package com.tallato.eem.data.nml;

import java.util.Vector;

/**
 * The definition of an entry type: display text, auto name and icon, its base type, properties
 * with their fields, the children it accepts, default children, the signature attributes
 * ("property.field") and which tables keep their row order.
 */
public class NmlModel {

    private String _typeName;
    private String _base;
    private String _text;
    private String _autoText;
    private String _icon;
    private Vector _properties = new Vector();
    private Vector _accepts = new Vector();
    private Vector _defaultChildren = new Vector();
    private Vector _signature = new Vector();
    private Vector _orderedTables = new Vector();

    NmlModel(String typeName, String base, String text, String autoText, String icon) {
        _typeName = typeName;
        _base = base;
        _text = text;
        _autoText = autoText;
        _icon = icon;
    }

    public String getTypeName() {
        return _typeName;
    }

    public String getText() {
        return _text;
    }

    public String getAutoText() {
        return _autoText;
    }

    public String getIcon() {
        return _icon;
    }

    public Vector getAllProperties() {
        return _properties;
    }

    public Vector getAcceptsVector() {
        return _accepts;
    }

    public Vector getDefaultChildVector() {
        return _defaultChildren;
    }

    public Vector getSignature() {
        return _signature;
    }

    Vector getOrderedTables() {
        return _orderedTables;
    }

    public boolean isTableOrdered(String tableId) {
        return _orderedTables.contains(tableId);
    }

    /** True for this type and the types it derives from. */
    public boolean isa(String typeName) {
        if (_typeName.equals(typeName)) {
            return true;
        }
        if (_base == null) {
            return false;
        }
        NmlModel base = NmlModelFactory.getCurrent().getModel(_base);
        return base != null && base.isa(typeName);
    }
}
