package garrovo.msat.dmscom;

/**
 * CLass PacketB
 * Purpose: Holds common code to create and parse packets
 **/

public class PacketB {

    String TestFailureException = "TestFailureException";
    String __SOP = "!";
    String __MULTIPART = "*SPL*";
    int __MAXPACKETNUM = 63;

    public static final int ASCII = 0;
    public static final int BINARY = 1;
    public static final int DATA = 2;
    public static final int ACK = 3;
    public static final int NAK = 4;
    public static final int UNK = 5;

    public String ENC[] = { "ASCII", "BINARY" };
    public String ENCODING[] = { "NB", "BN" };

    public int packetLength;
    public int encoding = ASCII;
    public int multipart = 0;

    public byte[] data;

    public int packetTx = 0;
    public int packetRx = 0;
    public int checksum = 0;
    public String error = null;
    public int type = DATA;


    /**
     * Constructor
     * Purpose:
     *   Creates an Packet object for transfer over serial port
     **/
    public PacketB() {}
    public PacketB(int packetTx, int packetRx)
    {
        this.packetTx=packetTx;
        this.packetRx=packetRx;
    }
    public PacketB(int packetTx, int packetRx, byte[]data, int encoding)
    {
        if (data!=null)
            this.data = data;
        this.encoding=encoding;
        this.packetTx=packetTx;
        this.packetRx=packetRx;
    }
    public PacketB(int packetTx, int packetRx, byte[]data, int encoding, int multipart)
    {
        if (data!=null)
            this.data = data;
        this.encoding=encoding;
        this.packetTx=packetTx;
        this.packetRx=packetRx;
        this.multipart=multipart;
    }


    /**
     * Method: in
     * Purpose: Determine if valarray contains val
     **/
    protected int in( int val, int[] valarray )
    {
        int i = 0;
        for (i = 0; i < valarray.length; i++) {
            if (val == valarray[i]) {
                return 1;
            }
        }
        return 0;
    };


    /**
     * Method: index
     * Purpose: Return the position of val in valarray
     **/
    protected int index( String val, String[] valarray )
    {
        int i = 0;
        for (i = 0; i < valarray.length; i++) {
            if (val.equals(valarray[i])) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Method: getNakPacket
     * Purpose: Return a NAK packet (notAck)
     **/
    public String getNakPacket()
    {
        String str = __SOP + "--";
        str += applyPacketRxTx( );
        return str;
    }


    /**
     * Method: getAckPacket
     * Purpose: Return a ACK packet
     **/
    public String getAckPacket()
    {
        String str = __SOP + "++";
        str += applyPacketRxTx( );
        return str;
    }


    /**
     * Method: getEncodedPacket
     * Purpose: Return the byte array packet
     **/
    public String getEncodedPacket()
    {
        B64B b64 = new B64B( );
        String str = __SOP;

        str += applyPacketRxTx( );
        byte[] data = this.data;
        if (multipart == 1) {
            // The marker is appended to a local array, so the stored data keeps its original
            // contents across repeated calls.
            data = add(data, __MULTIPART);
        }
        String strData="";
        if (encoding == BINARY) {
           strData = b64.encode(data);
        } else {
            // A single zero byte is sent as an empty payload rather than a NUL character.
            if (data.length == 1 && data[0] == 0)
                strData = "";
            else
                strData = new String(data);
        }
        // The length field counts the data plus the two encoding characters; for 10 data
        // characters it encodes 12, padded to two characters.
        str += pad( b64.intToB64( strData.length() + 2 ) );
        str += ENCODING[encoding];
        str += strData;
        // The checksum covers everything after the 7-character header ("!" plus four Rx/Tx
        // characters plus two length characters), so it is taken over encoding, data and nothing
        // before.
        str += pad( b64.intToB64( createChecksum( str.substring(7) ) ) );
        return str;
    }


    /**
     * Method: decode
     * Purpose:
     *      Decode the received String into a packet
     *      Fill class vars htey are found
     *      If an ACK or NAK packet is received, change that internal bit
     *      Otherwise, process the data as normal
     *            Checksum received is compared of a newly generated checksum
     * Returns:
     *      1 on success, 0 on a bad packet, -1 on an unknown encoding
     **/
    public int decode( String stri )
    {

        String str = stri;
        // strip nulls from the beginning of the packet,
        // otherwise the checksum comparison fails.
        
        int shift=0;
        for (shift = 0; (shift < str.length()) && (str.charAt(shift) == 0); shift++ );
        if (shift > 0) str = str.substring(shift);


        try {
            type = UNK;
            B64B b64 = new B64B( );

            if (str.length() < 7) {
                return 0;
            }
            if (!str.substring(0, 1).equals(__SOP)) {
                return 0;
            }
            packetRx = b64.toInt( "" + str.charAt( 1 ) );
            packetTx = b64.toInt( "" + str.charAt( 3 ) );

            packetLength = b64.toInt( str.substring( 5, 7 ) );
            // ACK and NAK packets carry "++" or "--" at positions 1-2, which shifts the Rx and Tx
            // digits to positions 3 and 5; a negative parse of the normal positions is what
            // selects this path.
            if (((packetRx < 0) || (packetTx < 0)) &&
                ((str.substring(1, 3).equals("++")) ||
                 (str.substring(1, 3).equals("--"))))
            {
                try{
                    packetRx = b64.toInt( "" + str.charAt( 3 ) );
                    packetTx = b64.toInt( "" + str.charAt( 5 ) );
                }catch (Exception ee)
                {
                	return 0;
                }
                if ((packetRx < 0) || (packetTx < 0)) {
                    return 0;
                }
                if (str.substring(1, 3).equals("++")) type=ACK;
                else type=NAK;
                return 1;
            }

            String cs = str.substring( str.length( ) - 2 );
            // The checksum is recomputed over positions 7 to the last two characters, matching the
            // range used when encoding.
            String newcs = pad( b64.intToB64( createChecksum( str.substring( 7, str.length( ) - 2 ) ) ) );
            if (!cs.equals( newcs )) {
                return 0;
            }
            encoding = index(str.substring(7, 9), ENCODING);
            if (encoding == -1) {
                return -1;
            }
            if (encoding == BINARY) {
                byte[] bb = b64.decode(str.substring( 9, str.length( ) - 2 ));
                data = processMultipart(bb);
            }
            else
            {
                data = processMultipart(str.substring( 9, str.length( ) - 2 ).getBytes( ));

                // a leading 20 stands for a carriage return
                if (data[0]==20)
                {
                    data[0]=13;
                    data = add(data,"\n");
                }
            }


            type = DATA;
            return 1;
        }
        catch( Exception exp )
        {
            // Any parse failure, including an invalid digit or too-short data, is reported as a
            // bad packet with type left as UNK.
            return 0;
        }
    }


   /**
    * method: createChecksum(String)
    * purpose: Create a checksum for str
   **/
   public int createChecksum( String c ) {
      return createChecksum( c, 0, 0 );
   }// end method

   /**
    * method: createChecksum(String, int, int)
    * purpose: Create a checksum for str
   **/
   public int createChecksum( String c, int offset, int length ) {
      int cs = 0;
      int j = 0;

      if( length == 0 ) {
         // A length of 0 means the whole string, so an explicit zero-length range cannot be
         // requested.
         length = c.length();
      }

      for( j = 0; j < length; j++ ) {
         cs ^= c.charAt( j + offset );
      }
      return cs;
   }// end method

   /**
    * Method:pad( dig )
    * Purpose: Add a 0 to front of dig if it isnt 2 long already
   **/
   public String pad( String dig )
   {
       return pad(dig, 2);
   }

   /**
    * Method:pad( dig )
    * Purpose: Add a 0 to front of dig if it isnt n long already
   **/
   public String pad( String dig, int n)
   {
      int i = 0;
      for (i = dig.length(); i < n; i++) {
         dig = '0' + dig;
      }
      return dig;
   }

   /**
    * Method: applyPacketRxTx()
    * Purpose: Apply the correct Tx Rx values to a packet
   **/
   public String applyPacketRxTx(  )
   {
      B64B b64 = new B64B(  );
      String str = b64.intToB64( packetRx );
      // Each number is followed by its complement to 63, so Rx 5 is written as the digits for 5
      // and 58; decode reads only positions 1 and 3 of this group.
      str += b64.intToB64( __MAXPACKETNUM - packetRx );
      str += b64.intToB64( packetTx );
      str += b64.intToB64( __MAXPACKETNUM - packetTx );

      return str;
   }


   /**
    * Method: processMultipart(String)
    * Purpose:  processes a multi-part block, and sets multipart bit
   **/
   public byte[] processMultipart(byte[] str ) {
        String postfix = "";
        multipart = 0;
        if( str.length < 5 ) {
            // ASCII payloads gain a trailing newline; binary payloads are returned as decoded.
            if (encoding==ASCII) return add(str,"\n");
            else return str;
        } else {
            // A 5- or 6-byte block is never checked for the marker, so a payload of exactly
            // "*SPL*" is returned unchanged.
            if( str.length > 6 ) {
               postfix = new String(str, str.length - 5, 5);
            }
            if( postfix.equals(__MULTIPART)) {
               multipart = 1;
               return substring(str, 0, str.length - 5 );
            }
            if (encoding==ASCII) return add(str,"\n");
            else return str;
        }
    }// end method

    public int equals_(PacketB packet)
    {
        if (packet.packetTx!=packetTx) return 0;
        if (packet.packetRx!=packetRx) return 0;
        if (!java.util.Arrays.equals(packet.data, data)) return 0;
        return 1;
    }


    /*
     * add and substring are byte array helpers
     * for appending a string and taking a range.
     */

     public byte[] add( byte[] b1, String s2)
     {
        if (s2==null) return b1;
        byte[] b2 = s2.getBytes();
        if (b1==null) return b2;
        // The new array is sized by the string's char count, which equals b2.length only when the
        // default charset encodes each char as one byte.
        byte[] tmp = new byte[b1.length+s2.length()];
        System.arraycopy(b1,0,tmp,0,b1.length);
        System.arraycopy(b2,0,tmp,b1.length,b2.length);
        return tmp;
     }

     public byte[] substring( byte[] s1, int start, int end)
     {
        byte[] tmp = new byte[end-start];
        System.arraycopy(s1,start,tmp,0,end-start);
        return tmp;
     }

}
