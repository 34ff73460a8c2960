package garrovo.msat.dmscom;

//**                                                                          **
//**                                                                          **
//** MultiSwitch Application, DMS-250 Edition                                 **
//**   DMS Session Port Monitor					               **
//** 							                                  **
//** Extobj Packet Class							                **
//**                                                                          **
//*****************************************************************************/

/**
 * A packet structure for transmission of data using DMSCom utility
 *
 */
public class Packet {

  // INTERNAL DATA 
  String TestFailureException   = "TestFailureException";

  /**
   * start of packet 
   */
  String __SOP        = "!";
  /**
   * multipart flag
   */
  String __MULTIPART  = "*SPL*";
  /**
   * max packet number 
   */
  int    __MAXPACKETNUM = 63;

  /**
   * encoding type ascii
   */
  public static final int  ASCII        = 0;
  /**
   * encoding type binary
   */
  public static final int  BINARY       = 1;

  /**
   * packet type data
   */
  public static final int  DATA         = 2;
  /***
   * packet type ack
   */
  public static final int  ACK          = 3;
  /**
   * packet type nack
   */
  public static final int  NAK          = 4;
  /***
   * packet type unknown
   */
  public static final int  UNK          = 5;

  /**
   * encoding names
   */
  public  String ENC [] = { "ASCII", "BINARY" };
  /**
   * encoding
   */
  public  String ENCODING [] = { "NB", "BN" };


  /**
   * Encoding Type (Binary or ASCII)
   */
  public  int    encoding    = ASCII;
  /**
   * multipart flag
   */
  public  int    multipart   = 0;

  /**
   * packet data
   */
  public  String data        = "";
  /**
   * current tx packet number 
   */
  public  int    packetTx    = 0;

  /**
   * current rx packet number 
   */
  public  int    packetRx    = 0;
  /**
   * checksum
   */
  public  int    checksum    = 0;
  /**
   * error String
   */
  public String  error       = null;
  /**
   * packet type
   */
  public int type      = DATA;
  /**
   * packet length
   */
  public int    packetLength;

  //*****************************************************************************/
  //*****************************************************************************/
  //                          Constructors
  //*****************************************************************************/
  //*****************************************************************************/
  //*****************************************************************************/
  public Packet() {}
  //*****************************************************************************/
  public Packet(int packetTx, int packetRx) {
    this.packetTx   = packetTx;
    this.packetRx   = packetRx;
  }
  //*****************************************************************************/
  public Packet(int packetTx, int packetRx, String data, int encoding) {
    if (data != null) this.data         = data;
    this.encoding     = encoding;
    this.packetTx     = packetTx;
    this.packetRx     = packetRx;
  }
  //*****************************************************************************/
  public Packet(int packetTx, int packetRx, String data, int encoding, int multipart) {
    if (data != null) this.data         = data;
    this.encoding     = encoding;
    this.packetTx     = packetTx;
    this.packetRx     = packetRx;
    this.multipart    = multipart;
  }
  //*****************************************************************************/
  

  /**
   * search the array
   */
  protected int in(int val, int valarray [])
  {
    for ( int i = 0; i < valarray.length; i++ )
      if ( val == valarray[i] )
        return 1;
    return 0;
  }

  /**
   * search the array
   */
  protected int index (String val, String valarray[]) 
  {
    for (int i=0; i<valarray.length; i++)
      if ( val.equals (valarray[i]) )
        return i;    
    return -1;
  }
  
  
  /**
   * get a nack packet
   */
  public String getNakPacket() {

    String str;

    str = __SOP + "--";
    str = str + applyPacketRxTx ();

    return str;
  }

  /**
   * get an ack packet
   */
  public String getAckPacket() {

    String str;

    str = __SOP + "++";
    str = str + applyPacketRxTx ();

    return str;
  }

  /**
   * get an encoded packet
   */
  public String getEncodedPacket() {

    B64     b64         = new B64();
    String  str;
    String  data;

    str = __SOP;

    // The rx/tx packets are not part of the checksum
    str = str + applyPacketRxTx ();

    data = this.data;
    // A single NUL in ASCII mode is sent as empty data.
    if (encoding == ASCII && data.length() == 1 && data.equals("\0")) {
      data = "";
    }

    if (multipart == 1) {
      // Uses this.data, so the NUL rule above is undone for multipart packets.
      data = this.data + __MULTIPART;
    }

    if (encoding == BINARY) data = b64.encode (data);

    // Length counts the data plus the 2 encoding chars; e.g. 10 data chars gives 12.
    str = str + pad (b64.intToB64 (data.length()+2));
    str = str + ENCODING[encoding];
    str = str + data;
    // Checksum covers everything after "!" and the 4 rx/tx chars (from index 7 on a 5-char
    // prefix... after the 2 length chars too), that is the encoding and data.
    str = str + pad (b64.intToB64 (createChecksum(str.substring(7))));

    return str;
  }


  /**
   * decode data
   */
  public int decode(String str) {

    try{
      // Type stays UNK unless decoding fully succeeds.
      type = UNK;
      // during the decode the default type is unknown
      B64     b64         = new B64();

      if (str.length() < 7) {
        return 0;
      }
      if (!str.substring(0,1).equals(__SOP)) {
        return 0;
      }
      packetRx    = b64.toInt (str.charAt(1)+"");
      packetTx    = b64.toInt (str.charAt(3)+"");
      packetLength= b64.toInt(str.substring(5,7));

      // ignore neg rx/tx packets
      if ((packetRx < 0 || packetTx < 0)
	  && (str.substring(1,3).equals("++") || str.substring(1,3).equals("--"))){
	try{
	  packetRx    = b64.toInt (str.charAt(3)+"");
	  packetTx    = b64.toInt (str.charAt(5)+"");
	  if (packetRx < 0 || packetTx < 0) 
	    return 0;
	  if (str.substring(1,3).equals("++")) {
	    type = ACK;
	  } else {
	    type = NAK;
	  }
	  return 1;
	}catch(Exception ee){
	  return 0;
	}
      }
      // CHECK THE CHECKSUM
      String cs = str.substring(str.length()-2);
      // The sender sums from index 7 of the whole packet, which includes the encoding chars; this
      // checks the same span.
      String newcs = pad (b64.intToB64(createChecksum(str.substring(7, str.length()-2))));

      if (!cs.equals(newcs)) return 0;

      encoding   = index (str.substring (7, 9), ENCODING);
      // Returns -1 for an unknown encoding after a good checksum, apart from 0 for malformed
      // input.
      if (encoding == -1) return -1;

      if (encoding == BINARY)
        data = processMultipart (b64.decode (str.substring (9,str.length()-2)));
      else {
        data = processMultipart(str.substring(9,str.length() - 2));
        // An ASCII payload of a single space decodes as a newline.
        if ( data.equals(" ") ) {
          data = "\n";
        }
      }
      type = DATA;
    }
    catch( Exception exp ) {
      return 0;
    }

    return 1;
  }

  /**
   * compute the checksum
   */
  public int createChecksum(String c) {
    return createChecksum(c,0,0);
  }
  
  /**
   * compute the checksum
   */
  public int createChecksum(String c, int offset, int length) {
    int cs=0;

    // A length of 0 means the rest of the string, so an empty range cannot be asked for.
    if(length == 0) length = c.length();

    for(int j=0;j<length;j++){
      // XOR of the char codes; e.g. "AB" gives 65 ^ 66 = 3.
      cs= (cs ^ (int)c.charAt(j+offset));
    }
    return cs;
  }
  /**
   * pad the digits
   */
  public String pad(String dig){
    return pad(dig,2);
  }
  /**
   * pad the digits
   */
  public String pad(String dig, int n){
    // Left-pads with zeros to n chars; longer input is never cut.
    for(int i = dig.length(); i < n ;i++){
      dig = '0'+dig;
    }
    return dig;
  }

  /**
   * apply the rx/tx packet values
   */
  public String applyPacketRxTx () {

    B64     b64         = new B64();
    String  str;

    str = b64.intToB64 (packetRx);
    str = str + b64.intToB64 (__MAXPACKETNUM - packetRx);
    str = str + b64.intToB64 (packetTx);
    str = str + b64.intToB64 (__MAXPACKETNUM - packetTx);

    return str;
  }
  
  /**
   * process a multipart packet
   */
  public String processMultipart (String str) {
        
    multipart = 0;
    // Short data skips the check and does not add a newline.
    if (str.length() < 5) return str;
    
    if (str.substring(str.length()-5).equals(__MULTIPART)) {
      multipart = 1;
      return str.substring(0,str.length()-5); 
    } else {
      // ASCII parts that do not carry the multipart marker end with a newline added.
      if ( encoding == ASCII ) return str + "\n";
    }
    
    return str;
  }
    
  //-----------------------------------------------------------------------
  // Equals
  public int equals_(Packet packet){
    // Returns 1 or 0 rather than overriding equals; type and encoding are not compared.
    if (packet.packetTx!=packetTx) return 0;
    if (packet.packetRx!=packetRx) return 0;
    if (!packet.data.equals(data)) return 0;
    return 1;
  }
}
