/*
 * Printer whose methods all do nothing, so its output, erase and type-ahead calls are discarded.
 */
package garrovo.node;

public class ResponsePrinter
{
    public void print(String response) { }
    public void println(String response) { }
    public void print(String response, boolean changePreviousCursorPos) { }
    public void erase(int positions) { }
    public void typeAhead(String str) { }
    public void clearTypeAhead() { }
}
