package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.AttributeID;
import com.ixrolio.optivity.ncs.IndexedTextAttributeID;
import com.ixrolio.optivity.ncs.TextAttributeID;

/** A one-line text field. */
public class TextPropertyField extends PropertyField {

    public AttributeID makeAttributeID(String propertyId, boolean isTable) {
        return isTable ? (AttributeID)new IndexedTextAttributeID(propertyId, getId()) : new TextAttributeID(propertyId, getId());
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitTextPropertyField(this, arg);
    }
}
