package garrovo.msat.dmscom;

import java.io.UnsupportedEncodingException;

/**
 * The base-64 digits of the DMSCOM packet protocol (see B64B) for data held in a String, one
 * character per byte.
 */
public class B64
{
    private B64B b64b = new B64B();

    public String intToB64 (int n)
    {
        return b64b.intToB64 (n);
    }

    public int toInt (String s)
    {
        return b64b.toInt (s);
    }

    public String encode (String data)
    {
        try {
            return b64b.encode (data.getBytes ("ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException (e);
        }
    }

    public String decode (String s)
    {
        try {
            return new String (b64b.decode (s), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException (e);
        }
    }
}
