/*
 * A Runnable that only carries the values handed to its constructor and returns them through
 * getters. Its run does nothing, so behaviour comes only from a subclass overriding it. Fields the
 * chosen constructor does not set keep their defaults: new ArgRunnable(5) gives getInt() 5,
 * getInt2() 0 and getString() null. A lone null argument selects the String constructor, since
 * String is the most specific match.
 */
package garrovo;

public class ArgRunnable
        implements Runnable {

    private String stringValue;
    private int intValue;
    private int intValue2;
    private long longValue;
    private boolean booleanValue;
    private Object objectValue;
    private Object objectValue2;
    private Object objectValue3;


    public ArgRunnable(String value) {
        stringValue = value;
    }

    public ArgRunnable(int value) {
        intValue = value;
    }

    public ArgRunnable(int value1, int value2) {
        intValue = value1;
        intValue2 = value2;
    }

    public ArgRunnable(long value) {
        longValue = value;
    }

    public ArgRunnable(boolean value) {
        booleanValue = value;
    }

    public ArgRunnable(Object value) {
        objectValue = value;
    }

    public ArgRunnable(Object value1, Object value2) {
        objectValue = value1;
        objectValue2 = value2;
    }

    public ArgRunnable(Object value1, Object value2, Object value3) {
        objectValue = value1;
        objectValue2 = value2;
        objectValue3 = value3;
    }

    public ArgRunnable(Object obj, int value) {
        objectValue = obj;
        intValue = value;
    }

    public void run() {
    }

    public String getString() {
        return stringValue;
    }

    public int getInt() {
        return intValue;
    }

    public int getInt2() {
        return intValue2;
    }

    public long getLong() {
        return longValue;
    }

    public boolean getBoolean() {
        return booleanValue;
    }

    public Object getObject() {
        return objectValue;
    }

    public Object getObject2() {
        return objectValue2;
    }

    public Object getObject3() {
        return objectValue3;
    }

}
