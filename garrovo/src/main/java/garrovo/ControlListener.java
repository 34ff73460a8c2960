/*
 * Pairs a control string with a controlGained callback whose body here is empty.
 */
package garrovo;

public class ControlListener {
    public String controlString;

    public ControlListener() {
    }

    public ControlListener(String newControlString) {
        controlString = newControlString;
    }

    public void controlGained() {
    }
}
