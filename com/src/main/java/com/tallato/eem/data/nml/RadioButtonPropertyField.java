package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.AttributeID;
import com.ixrolio.optivity.ncs.IndexedRadioAttributeID;
import com.ixrolio.optivity.ncs.RadioAttributeID;

/** A choice shown as radio buttons. */
public class RadioButtonPropertyField extends ChoicePropertyField {

    public AttributeID makeAttributeID(String propertyId, boolean isTable) {
        return isTable ? (AttributeID)new IndexedRadioAttributeID(propertyId, getId()) : new RadioAttributeID(propertyId, getId());
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitRadioButtonPropertyField(this, arg);
    }
}
