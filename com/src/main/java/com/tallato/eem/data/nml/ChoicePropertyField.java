package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.AttributeID;
import com.ixrolio.optivity.ncs.IndexedListAttributeID;
import com.ixrolio.optivity.ncs.ListAttributeID;
import java.util.Vector;

/** A field whose value is one of a list of choices. */
public class ChoicePropertyField extends PropertyField {

    private Vector _choices = new Vector();

    public String[] getChoices() {
        String[] result = new String[_choices.size()];
        _choices.copyInto(result);
        return result;
    }

    public Vector getChoiceVector() {
        return _choices;
    }

    public void setChoices(String[] choices) {
        _choices = new Vector();
        for (int i = 0; i < choices.length; i++) {
            _choices.addElement(choices[i]);
        }
    }

    public void addChoice(String choice) {
        if (!_choices.contains(choice)) {
            _choices.addElement(choice);
        }
    }

    public void removeChoice(String choice) {
        _choices.remove(choice);
    }

    public AttributeID makeAttributeID(String propertyId, boolean isTable) {
        return isTable ? (AttributeID)new IndexedListAttributeID(propertyId, getId()) : new ListAttributeID(propertyId, getId());
    }

    public Object clone() {
        ChoicePropertyField clone = (ChoicePropertyField)super.clone();
        clone._choices = (Vector)_choices.clone();
        return clone;
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitChoicePropertyField(this, arg);
    }
}
