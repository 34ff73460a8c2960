package garrovo.msat.dmscom;

/**
 * The base-64 digits of the DMSCOM packet protocol, for binary data. Digit values 0..63 are
 * the characters 0-9, A-Z, a-z, '#' and '$', so a digit 0 is the character '0' that Packet.pad
 * puts in front of short numbers, and the packet markers '!', '+', '-' and '*' are no digits.
 * Numbers (packet numbers, lengths, checksums) are written most significant digit first.
 * Data is written three bytes to four digits; a last group of one or two bytes takes two or
 * three digits, since the packet length tells where the data ends.
 */
public class B64B
{
    static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz#$";

    /**
     * Returns the digits of a number that is not negative; 0 gives "0".
     */
    public String intToB64( int n )
    {
        String s = "";
        do
        {
            s = DIGITS.charAt( n % 64 ) + s;
            n /= 64;
        } while ( n > 0 );
        return s;
    }

    /**
     * Returns the number the digits stand for, or -1 if a character is no digit.
     */
    public int toInt( String s )
    {
        int n = 0;
        for ( int i = 0; i < s.length( ); i++ )
        {
            int d = DIGITS.indexOf( s.charAt( i ) );
            if ( d == -1 )
                return -1;
            n = n * 64 + d;
        }
        return n;
    }

    public String encode( byte[] data )
    {
        StringBuffer sb = new StringBuffer( );
        for ( int i = 0; i < data.length; i += 3 )
        {
            int len = Math.min( 3, data.length - i );
            int group = 0;
            for ( int j = 0; j < 3; j++ )
                group = ( group << 8 ) | ( j < len ? data[i + j] & 0xff : 0 );
            for ( int j = 0; j <= len; j++ )
                sb.append( DIGITS.charAt( ( group >> ( 18 - 6 * j ) ) & 63 ) );
        }
        return sb.toString( );
    }

    /**
     * Decodes digits written by encode. Characters that are no digit count as 0.
     */
    public byte[] decode( String s )
    {
        int full = s.length( ) / 4, rest = s.length( ) % 4;
        byte[] data = new byte[full * 3 + ( rest > 1 ? rest - 1 : 0 )];
        int pos = 0;
        for ( int i = 0; i < s.length( ); i += 4 )
        {
            int len = Math.min( 4, s.length( ) - i );
            int group = 0;
            for ( int j = 0; j < 4; j++ )
                group = ( group << 6 ) | ( j < len ? Math.max( 0, DIGITS.indexOf( s.charAt( i + j ) ) ) : 0 );
            for ( int j = 0; j < len - 1; j++ )
                data[pos++] = (byte) ( group >> ( 16 - 8 * j ) );
        }
        return data;
    }
}
