package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.AttributeID;
import com.ixrolio.optivity.ncs.BooleanAttributeID;
import com.ixrolio.optivity.ncs.IndexedBooleanAttributeID;

/** A true/false field. */
public class BooleanPropertyField extends PropertyField {

    public void setFieldValue(boolean value) {
        setFieldValue(value ? "true" : "false");
    }

    public boolean getNativeFieldValue() {
        return "true".equals(getFieldValue());
    }

    public AttributeID makeAttributeID(String propertyId, boolean isTable) {
        return isTable ? (AttributeID)new IndexedBooleanAttributeID(propertyId, getId()) : new BooleanAttributeID(propertyId, getId());
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitBooleanPropertyField(this, arg);
    }
}
