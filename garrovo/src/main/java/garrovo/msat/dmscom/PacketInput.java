package garrovo.msat.dmscom;

import java.io.IOException;
import java.util.Arrays;

/**
 * PacketInput
 * Purpose:
 *      Extends PacketBase so we can receive data from the remote host in DMSCOM packets
 **/
public class PacketInput extends PacketBase {


    /**
     * PacketInput Constructor
     **/
    public PacketInput(String device, String remoteFilename, int blockSize, int blockMode, int encoding, PacketIO packetIO)
    {
        this.device = device;
        this.remoteFilename=remoteFilename;
        this.blockSize=blockSize;
        this.blockMode=blockMode;
        this.encoding=encoding;
        this.packetIO=packetIO;
    }



    /**
     * PacketInput constructor
     * A portLineLength of 0 or less keeps the default.
     **/
    public PacketInput(String device, String remoteFilename, int blockSize, int blockMode, int encoding, PacketIO packetIO, int portLineLength )
    {
        this.device = device;
        this.remoteFilename=remoteFilename;
        this.blockSize=blockSize;
        this.blockMode=blockMode;
        this.encoding=encoding;
        this.packetIO=packetIO;
        if (portLineLength>0) this.portLineLength = portLineLength;
    }


    int headerSent = 0;

    public String read( )
    throws IOException
    {
        // null at the end of the file or on a failed receive, as recvPacket gives
        byte[] in = recvPacket();
        return (in==null)? null:new String(in);

    }

    public int read( byte[] buf, int offset, int length )
    throws IOException
    {
        byte[] in = (packetBuffer != null && packetBuffer.length > 0)? packetBuffer:recvPacket();
        if (in==null) return -1;
        int len = (in.length>length)? length:in.length;
        // Data is copied to buf at offset. Bytes of a longer packet that do not fit are kept in
        // packetBuffer and returned by the next read before another packet is received.
        System.arraycopy(in, 0, buf, offset, len );
        packetBuffer = Arrays.copyOfRange(in, len, in.length);
        return len;
    }


    public String responseCode = "";
    /**
     * Method:recvPacket
     * Purpose:
     *      Receive a DMSCOM packet in blocks (in & out) termianted by carriage return
     *      Return the received data, or null when no data packet was received
     *      (see getResponseCode)
     **/
    public byte[]
    recvPacket( )
    throws IOException
    {
       int i = 0, readtime=0;
       PacketB packet = null;

       // start a session
       if( headerSent != 1) // if the header '*SEND*' hasnt been sent yet, send it
       {
          packet = getPacketHeader( 1 );
       }
       else
       {
          packet = new PacketB( packetTx, packetRx, "*AOK*".getBytes(), 0 );
       }



       String data = packet.getEncodedPacket( );
       for( i = 1; i < 5; i++ )
       {
            if (headerSent!=1)
            readtime = 10;
        else {
            // After the header exchange the echo wait is one second plus two per 37 packet
            // characters; the header always gets ten.
            readtime = 1 + data.length( )/37*2;
        }
          packetIO.write( data );
          // wait for USC echo
          String response = packetIO.read_until( data, readtime );
          // send carriage return
          packetIO.write( "\r" );
          // read echo of carriage return
          response = packetIO.read_until("\r", 25);

          // read response packet
          response = packetIO.read_until( "\r",25);

          PacketB rp = new PacketB(  );
          byte[] tmp;
          int rsp = rp.decode( response.trim( ) );


          // if response is EOF
          // remote end signals it to be so, so terminate
          tmp = trim(rp.data);

          // Control replies are compared after trimming framing bytes, so an appended newline does
          // not prevent a match.
          if( rsp == 1 && rp.type == PacketB.DATA && equals( tmp, "*EOF*")  )
          {
             responseCode = "EOF";
             return null; // signal EOF
          } // end if
          else if( rsp == 1 && rp.type == PacketB.DATA && equals( tmp, "running!!!") ) {
            responseCode = "running!!!";
            return null;
          }
           else if( rsp == 1 && rp.type == PacketB.DATA && equals( tmp, "*CAN*") ) {
            responseCode = "CAN";
            return null;
          }
          else if( rsp == 1 && rp.type == PacketB.DATA ) // string is a good packet
          {
             // if this is the first packet we've received
             if( headerSent != 1 )
             {
                headerSent = 1;  // bypass header sending step
             }
             // Numbers advance only on a good data packet, so a retry resends with the same
             // numbers.
             incrPacketNumbers();
             // return data
             responseCode = "DATA";
             return rp.data;
          } // end if
          else if( rp.type == PacketB.NAK )
          {
              // packet.type stays DATA for every packet built here, so this check never skips a
              // resend.
              if (packet.type == PacketB.NAK)
                continue;
               if( headerSent != 1)
               {
                  packet = getPacketHeader( 1 );
               }
               else
               {
                  packet = new PacketB( packetTx, packetRx, "*AOK*".getBytes(), 0 );
               } // end if

               data = packet.getEncodedPacket( );

          } // end if
           else if( rp.data == null ) // bad packet
           {
              responseCode = "NULL";
              // we had a bad packet, so ask for it again
              packet = new PacketB( packetTx, packetRx );
              data = packet.getNakPacket( );
           }
          else
          {
              // we had a bad packet, so ask for it again
              packet = new PacketB( packetTx, packetRx );
              data = packet.getNakPacket( );

          } // end else


          // The loop ends after four attempts, so this limit is never reached; exhaustion is
          // reported after the loop.
          if (i>=9)
          {
              responseCode = "OUT OF RETRIES";
              return null;
          }

       } // end for retries
       responseCode = "OUT OF RETRIES";
       return null;
    } // end method


    public String getResponseCode()
    {
        return responseCode;
    }

    public boolean equals(byte[] b1, String s2)
    {
        if (b1.length != s2.length()) return false;
        for (int i=0;i<b1.length;i++)
        {
            if (b1[i]!=s2.charAt(i)) return false;
        }
        return true;
    }

    // strips 0, newline (10), carriage return (13), 20 and 7 from both ends
    public byte[] trim(byte[] b1)
    {
        int start=0,end=0;
        if (b1==null) return b1;

        end=b1.length;
        for (start=0;start<b1.length;start++)
        {
            byte c = b1[start];
            if (!(c==0||c==10||c==13||c==20||c==7)) break;
        }
        // The end scan stops at start, so an array made entirely of stripped bytes keeps its last
        // byte.
        for (end=b1.length-1;end>start;end--)
        {
            byte c = b1[end];
            if (!(c==0||c==10||c==13||c==20||c==7)) break;
        }

        // An array with nothing to strip is returned as the same object, not a copy.
        if (start==0 && end==b1.length-1) return b1;

        byte[] tmp = new byte[end+1-start];
        System.arraycopy(b1, start, tmp, 0, end+1-start);
        return tmp;
    }

}
