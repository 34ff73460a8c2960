/*
 * Holds one contact's number, name and type, with each field's column index in query rows.
 */
package garrovo.msat.nars;

public class Contact 
{
    public String number = "";
    public String name = "";
    public String type = "";

    public static final int NUMBER = 0;
    public static final int TYPE = 1;
    public static final int NAME = 2;
}
