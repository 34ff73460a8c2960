package garrovo.msat.dmscom;

import garrovo.Controller;
import garrovo.ResourceBundles;
import garrovo.protocols.ConnectionHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.rmi.server.UID;
import java.util.Date;
import java.util.HashMap;

/**
 * final class PacketIO
 * Purpose:
 *      Terminal I/O functions used by DMSCOM
 *      Reads from and writes to the remote connection of the controller
 **/
public class PacketIO {

    // used to store extra data
    String data;
    int timeleft;

    private Controller controller = null;
    private String remoteHost = "";

    private InputStream remoteIn = null;
    private PrintWriter remoteOut = null;
    private PipedOutputStream outputPOS = null;

    private long timespent = 0;
    private boolean closed=false;


    /**
     * PacketIO Constructor
     * The streams are not used.
     **/
    public PacketIO( InputStream packetIn, OutputStream packetOut )
    {
            data = "";
    }

    /**
     * PacketIO Constructor
     * @param controller - for the remote connection
     **/
    public PacketIO( Controller controller ) throws Exception
    {

        this.controller=controller;
        getRemoteConnection(controller);
        data = "";
    }

    /**
     * getRemoteConnection
     * @param controller
     * @throws Exception
     */
    private void getRemoteConnection(Controller controller) throws Exception
    {

        // get UID
        UID id = controller.getUID();
        // get resource hash
        HashMap resources = ResourceBundles.get(id);
        // get keyboard stream
        PipedOutputStream pos = ( PipedOutputStream )resources.get("KEYBOARD_OUT");
        remoteOut = new PrintWriter(pos);

        PipedInputStream outputPIS = new PipedInputStream();
        outputPOS = new PipedOutputStream(outputPIS);
        remoteIn = new BufferedInputStream(outputPIS);

        // connect to the hook
        ConnectionHelper helper = (ConnectionHelper)resources.get("CONNECTIONHELPER");
        helper.addConnectionListener(outputPOS);

        // get the values
        remoteHost = (String)resources.get("HOST");

    }

    private void removeConnectionListeners()
    {
        // get UID
        UID id = controller.getUID();
        // get resource hash
        HashMap resources = ResourceBundles.get(id);
        // get connected hooks
        ConnectionHelper helper = (ConnectionHelper)resources.get("CONNECTIONHELPER");
        // remove hooks
        helper.removeConnectionListener(outputPOS);
    }



    /**
     * Method: read
     * Purpose: Perform a default read
     **/
    public String read()
    throws IOException
    {
        return read(0);
    }

    /**
     * method: read_until( String str )
     * Purpose:
     *   Read data in from remote host until a certain string (str) sequence is achieved
    **/
    public String read_until( String until, int timeout )
    throws IOException
    {
        timeleft = timeout*1000;
        int index = 0; // used to see if buffer contains str
        // Data left over after an earlier match is checked first, so a terminator already received
        // returns without reading.
        if ( (index = data.toString().indexOf( until )) > -1 ) // if buffer contains, no need to wait
        {
            // this is the return value
            String retval = data.toString().substring( 0, index + until.length( ));
            // get the portion of the buffer that we haven't recieved yet
            data = data.substring( data.toString().indexOf( until ) + until.length( ));
            // return the value that we have stored
            return retval;
        }
        else // we want to wait for it
        {
            String buf;

        while (!closed)
           {

               buf = read( timeleft );
                if (buf==null)
                {
                    buf="";
                    if (timeleft>0)
                        continue;
                }


                data += buf;
                // NUL characters in the accumulated buffer become spaces, so searches for the
                // terminator are not broken by them.
                data = data.replace( (char)0 , (char)32 );

                if( ( index = data.toString().indexOf( until ) ) > -1 )
                {
                   // this is the return value
                   String retval = data.toString().substring( 0, index + until.length( ));
                   // get the portion of the buffer that we haven't recieved yet
                   data = data.substring( data.toString().indexOf( until ) + until.length( ));
                   // return the value that we have stored
                   return retval;
                }
                // On timeout all buffered data is discarded, not only the part read in this call.
                if (timeleft<=0)
                {
                    data="";
                    return "";
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException ioe) {
                }
           } // end while

            return "";
        } // end if

    } // end method



   /**
    * method: write( String str )
    * Purpose:
    *   Write a string to the remote connection
   **/
   public void write( String str )
   throws IOException
   {
       remoteOut.write(str);
       remoteOut.flush();
   }


   /**
    * method: Xread( int time )
    * Purpose:
    *   Attempt to read within time milliseconds
    * Returns:
    *   null if read fails
   **/
   public String Xread( int time )
   throws IOException
   {
       byte[] buf = new byte[128];

       long ct=0;
       long ti=new Date().getTime();
       while (remoteIn.available()<1)
       {
           try {
            Thread.sleep(20);
        } catch (InterruptedException ie) {
            return null;
        }
        ct=new Date().getTime();

        if (ct-ti> time)
        {
            return null;
        }
       }

       ct=new Date().getTime();
       timeleft=(int)(time-(ct-ti));


       int bytesRead  = remoteIn.read( buf );
       return new String(buf,0,bytesRead);
   }






   /**
    * method: read( int time )
    * Purpose:
    *   Attempt to read for time milliseconds,
    *   if we stop getting data for time, abort
   **/
   public String read( int time )
   throws IOException
   {
       byte[] buf = new byte[128];

       int bytesRead = timedRead(time,buf);
       // timeleft shrinks by the time spent waiting, which is what ends the read_until loop once
       // it reaches zero.
       timeleft = (int)(time - getTime());
       if (bytesRead>0)
           return new String(buf,0,bytesRead);
       else
           return "";

   }


   /**
    * method: close(
    * Purpose:
    *   detaches from the remote connection
   **/
   public void close( )
   {
       // Listeners are removed before marking closed so no further connection data is pushed into
       // the pipe.
       removeConnectionListeners();
       closed = true;
   }

    /**
     * method: timedRead
     * Purpose: perform a length timed read
     **/
    public int timedRead(long time, byte[] b) {
       try
        {
            long ct=0;
            long ti=new Date().getTime();

            // Closing stops the wait, after which the read proceeds on whatever stream state
            // remains.
            while (remoteIn.available()<1 && !closed)
            {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
            return -1;
                }
                ct=new Date().getTime();
                // After the deadline, any data that arrived in the same instant is still read
                // rather than reported as a timeout.
                if (ct-ti> time) {
                    if (remoteIn.available()<=0)
            {
                        timespent = ct-ti;
                        // -2 marks a timeout and -1 an interruption or I/O error; read maps both
                        // to an empty string.
                        return -2;
                    }
                    else break;
                }
            }

            ct=new Date().getTime();
            timespent = ct-ti;
            return remoteIn.read( b );
        }
        catch( IOException ioe )
        {
            System.out.println( "Modem Exception: " + ioe.getMessage( ) );
           return -1;
        }
    }

    /**
     * Method: getTime
     * Purpose:
     *   Return the time the last call to an I/O function took
     **/
    public long getTime( )
    {
        return timespent;
    }

} // end class
