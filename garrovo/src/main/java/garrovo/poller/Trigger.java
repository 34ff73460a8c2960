/*
 * Base settings for a condition on an attribute: a comparison type, a numeric threshold read in
 * rate or value mode, a text value and an action name. Subclasses must supply their own clone.
 */
package garrovo.poller;

public abstract class Trigger implements Cloneable{
    public String attribute = null;
    public int triggertype = GREATERTHAN_TYPE;
    public String value = "";
    public double threshold;
    public int thresholdmode;

    public String actionName;

    /**
     * Codes stored in triggertype; RATEMODE and VALUEMODE are the codes for thresholdmode.
     */
    public static final int GREATERTHAN_TYPE = 0;
    public static final int EQUALTO_TYPE = 1;
    public static final int NOTEQUALTO_TYPE = 2;
    public static final int ONEOF_TYPE = 3;
    public static final int NOTONEOF_TYPE = 4;
    public static final int LESSTHAN_TYPE = 5;

    public static final int RATEMODE = 0;
    public static final int VALUEMODE = 1;

    public Trigger (){
        threshold = Double.MAX_VALUE;
        thresholdmode = RATEMODE;
        value = "";
    }

    public Trigger(String attribute, int triggertype, double threshold, int thresholdmode, String value){
        this.attribute = attribute;
        this.threshold = threshold;
        this.thresholdmode = thresholdmode;
        this.attribute = attribute;
        this.triggertype = triggertype;
        this.value = value;
    }

    @Override
    public abstract Object clone();
}
