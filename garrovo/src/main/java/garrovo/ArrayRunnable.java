/*
 * A Runnable with an empty run that holds the given array reference for getArray.
 */
package garrovo;

public class ArrayRunnable
        implements Runnable {

    private Object[] array;

    public ArrayRunnable(Object[] obj) {
        array = obj;
    }

    public void run() {
    }

    public Object[] getArray() {
        return array;
    }
}
