package garrovo.msat.dmscom;

import java.io.IOException;

/**
 * class PacketBase
 * Purpose:
 *      Generic Xfer that can be used
 **/
public class PacketBase {

    public int FIXED = 0;
    public int VARIABLE = 1;

    public String device = "SFDEV";

    public int blockModes[] = {FIXED,VARIABLE};
    public String BLOCKMODES[] = {"FIXED","VARIABLE"};
    public int blockMode = FIXED;

    public int portLineLength = 63;
    public int packetTx = 1;
    public int packetRx = 0;

    public int blockSize = 63;
    public int encoding = 0;

    PacketIO packetIO = null;


    public String remoteFilename = "TEST";

    // inputs
    public byte[] packetBuffer;    // buffered data from incoming packet
                                // used to hold data not yet asked for

   public int sendCommand( String cmd)
   throws IOException
   {
      return sendCommand( cmd, null);
   }

   public int sendCommand( String cmd, String expected)
   throws IOException
   {
      String response = "";
      packetIO.write( cmd );
      // wait for the USC to echo
      response = packetIO.read_until( cmd, 1+cmd.length( )/37*4);
      // hit enter
      packetIO.write( "\r" );
      // wait for USC to echo
      response = packetIO.read_until("\r", 10);
      if( expected != null )
      {
         // wait for expected value
         response = packetIO.read_until("\r", 10);
         if (response.trim().indexOf(expected)>-1)
         {
            return 1;
         }
         else if (response.trim().indexOf("!--")==0)
         {
            // if we received a nack packet, return -1
            return -1;
         }
         return 0;
      }
      return 1;
   }

   public String sendCommandGetResponse( String cmd, String expected, int timeout )
   throws IOException
   {
      String response = "";
      packetIO.write( cmd );
      // wait for the USC to echo
      response = packetIO.read_until( cmd, 1+cmd.length( )/37*4);
      // hit enter
      packetIO.write( "\r" );
      // wait for USC to echo
      response = packetIO.read_until("\r", 10);
      if( expected != null )
      {
         // wait for expected value
         response = packetIO.read_until(expected, timeout);
         return response;
      }// end if
      return "";
   }// end

   public void incrPacketNumbers( )
   {
        packetRx++;
        packetTx++;
        // Packet numbers wrap at 63, the same maximum used for the complements in PacketB.
        if (packetRx>63) packetRx=0;
        if (packetTx>63) packetTx=0;
   }



    /**
     * Method:endTransfer( )
     * Purpose:
     *      Signal end of transfer to remote MT by sending "*quit*"
     *      also close the packet I/O
     * Returns:
     *      1 if the remote end answered as expected, otherwise 0 or -1
     **/
    public int endTransfer( )
    throws IOException
    {
        int rc = sendCommand( "*quit*", "exiting" );
        packetIO.close();
        return rc;
    }




    public int sendNAK( )
    throws IOException
    {
        return sendNAK(null);
    }

    /**
     * Method:sendNAK( )
     * Purpose:
     *      Signal to remote MT that a packet needs to be re-transmitted
     *      Retries a few times; returns 1 on success, -1 otherwise
     **/
    public int sendNAK( String expected )
    throws IOException
    {
        PacketB packet = new PacketB( packetTx, packetRx );
        int i = 1, rsp=0;

        // Up to five attempts; a NAK reply stops retrying immediately and counts as failure.
        for (i=1;i<6;i++)
        {
            rsp = sendCommand(packet.getNakPacket(), expected);
            if (rsp==1) return 1;
            if (rsp==-1) return -1;
        }
        return -1;
    }



    public int sendACK( )
    throws IOException
    {
        return sendACK(null);
    }

    public int sendACK( String expected )
    throws IOException
    {
        // The ACK acknowledges the next expected receive number, one beyond packetRx, without
        // changing packetRx itself.
        PacketB packet = new PacketB( packetTx, packetRx+1 );
        int i = 1;

        // Up to nine attempts; unlike sendNAK, a NAK reply does not stop the loop.
        for (i=1;i<10;i++)
        {
            if (sendCommand( packet.getAckPacket(), expected)==1) return 1;
        }

        return 0;
    }


   /**
    * method: pad( dig )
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
         dig = "0" + dig;
      }
      return dig;
   }

    /**
     * Method:setupTransfer( )
     * Retries until it can successfully complete, otherwise quits
     **/
    public int setupTransfer( )
    throws IOException
    {
       String response = "";
       int i = 0, j = 0;

        /* make sure we're the only person in */
        sendCommand("send sink;leave all;send previous");

        String list_device_command = "";
        // The first character of device picks the listing command, and the exact names checked
        // below override that choice.
        if (device.charAt(0) == 's' || device.charAt(0) == 'S')
            list_device_command = "send sink;diskut;listfl " + device + ";leave;send previous";
        if (device.charAt(0) == 'f' || device.charAt(0) == 'F' || device.charAt(0) == 'r' || device.charAt(0) == 'R')
            list_device_command = "send sink;diskut;listfl " + device + ";leave;send previous";
        if (device.charAt(0) == 'd' || device.charAt(0) == 'D')
            list_device_command = "send sink;dskut;listvol " + device + " all;leave;send previous";

        if (device.compareTo("ntdev")==0 || device.compareTo("NTDEV")==0 )
            list_device_command = "send sink;listnt all;send previous";
        if (device.compareTo("sfdev")==0 || device.compareTo("SFDEV")==0 )
            list_device_command = "send sink;listsf all;send previous";
        response = sendCommandGetResponse(list_device_command, ">", 40);

        // Each dmscom start is followed by up to four *ERRON* attempts before dmscom is started
        // again, for at most four starts.
        for( i = 1; i < 5; i++ )
        {
           /* start DMSCOM */
           if( sendCommand("dmscom", "DMSCOM") == 1 ) {
              for( j = 1; j < 5; j++ )
              {
                 /* enable error monitoring */
                 if( sendCommand("*ERRON*", "OK") == 1 ) {
                    return 1;
                 }// end if
              }// end for
           }// end if
        }// end for
        return 0;
    }


    /**
     * Method:getPacketHeader( type )
     * Purpose:
     *      Create a DMSCOM packet header packet
     *      Return a PacketB packet
     *
     * @param type - type of header packet to get, 1 = SEND, otherwise RECEIVE
     * @return - the packetHeader
     **/
    public PacketB getPacketHeader( int type )
    {
       String action;
       if (type == 1) // SEND
       {
          // Both action words are nine characters, keeping the fields that follow at fixed
          // offsets.
          action = "*SEND*   ";
       }
       else // RECEIVE
       {
          action = "*RECEIVE*";
       }

       String header = "*BLKXFER ON*";
       header += action;
       if( blockMode == FIXED )
          header += 'F';
       else
          header += 'V';

       B64B b64 = new B64B(  );
       // The block size is sent as two B64B characters, so it must fit in two digits.
       String blkSize = pad( b64.intToB64( blockSize ) );
       header += blkSize;

       // Both encoding words are eight characters wide for the same reason.
       if( encoding == PacketB.ASCII )
          header += "NOBINARY";
       else
          header += "BINARY  ";

       header += device;

       header += "*" + remoteFilename.toUpperCase() + "*";

       return new PacketB( packetTx, packetRx, header.getBytes( ), 0 );
    }

}
