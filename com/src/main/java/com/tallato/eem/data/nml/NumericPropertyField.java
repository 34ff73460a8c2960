package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.AttributeID;
import com.ixrolio.optivity.ncs.IndexedIntegralAttributeID;
import com.ixrolio.optivity.ncs.IntegralAttributeID;

/** An integral field with a range; its text is written in its radix. */
public class NumericPropertyField extends PropertyField {

    private long _min = Long.MIN_VALUE;
    private long _max = Long.MAX_VALUE;
    private int _radix = 10;

    public long getMin() {
        return _min;
    }

    public long getMax() {
        return _max;
    }

    public void setMinMax(long min, long max) {
        _min = min;
        _max = max;
    }

    public int getRadix() {
        return _radix;
    }

    public void setRadix(int radix) {
        _radix = radix;
    }

    public void setFieldValue(long value) {
        setFieldValue(Long.toString(value, _radix));
    }

    public void setDefaultFieldValue(long value) {
        setDefaultFieldValue(Long.toString(value, _radix));
    }

    public long getNativeFieldValue() {
        String value = getFieldValue();
        if (value == null || value.trim().length() == 0) {
            return 0;
        }
        return Long.parseLong(value.trim(), _radix);
    }

    public AttributeID makeAttributeID(String propertyId, boolean isTable) {
        return isTable ? (AttributeID)new IndexedIntegralAttributeID(propertyId, getId()) : new IntegralAttributeID(propertyId, getId());
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitNumericPropertyField(this, arg);
    }
}
