package com.tallato.eem.data.pub;

import javax.wbem.cim.CIMDataType;

/** The type of a data entry value: a CIM data type. */
public class DataEntryDataType {

    public static final int STRING_TYPE = CIMDataType.STRING;

    private static final String[] TYPE_NAMES = {
        "uint8", "sint8", "uint16", "sint16", "uint32", "sint32", "uint64", "sint64",
        "string", "boolean", "real32", "real64", "datetime", "char16"};
    private static final String[] OBJECT_TYPE_NAMES = {
        "UnsignedInt8", "Byte", "UnsignedInt16", "Short", "UnsignedInt32", "Integer", "UnsignedInt64", "Long",
        "String", "Boolean", "Float", "Double", "CIMDateTime", "Character"};

    private CIMDataType _type;

    public DataEntryDataType(CIMDataType type) {
        _type = type;
    }

    public int getType() {
        return _type.getType();
    }

    public CIMDataType getCIMDataType() {
        return _type;
    }

    /** The MOF name of a type code ("uint16", "string[]", "ref"). */
    public static String getTypeName(int type) throws DataEntryException {
        if (type == CIMDataType.REFERENCE) {
            return "ref";
        }
        int simple = CIMDataType.findSimpleType(type);
        if (simple < 0 || simple >= TYPE_NAMES.length) {
            throw new DataEntryException("unknown data type " + type);
        }
        return type == simple ? TYPE_NAMES[simple] : TYPE_NAMES[simple] + "[]";
    }

    /** The name of the Java class holding values of a type code ("UnsignedInt16", "String[]", "CIMObjectPath"). */
    public static String getObjectTypeName(int type) throws DataEntryException {
        if (type == CIMDataType.REFERENCE) {
            return "CIMObjectPath";
        }
        int simple = CIMDataType.findSimpleType(type);
        if (simple < 0 || simple >= OBJECT_TYPE_NAMES.length) {
            throw new DataEntryException("unknown data type " + type);
        }
        return type == simple ? OBJECT_TYPE_NAMES[simple] : OBJECT_TYPE_NAMES[simple] + "[]";
    }

    public String toString() {
        return _type.toString();
    }
}
