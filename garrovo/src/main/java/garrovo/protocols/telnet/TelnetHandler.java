/*
 * Implements a client-side telnet connection. The constructors record the factory parameter names
 * and setter methods in static maps and apply the host, port, terminal, window-size,
 * option-handler and dump settings. open() must run before any read or write, because it creates
 * the socket and the two streams. Each read() takes one buffer from the socket and passes it
 * through negotiate(), which removes telnet commands, answers them through the OptionHandler and
 * the subnegotiation helpers, and returns only data bytes. Replies are built in the shared reply
 * array and written at once. Registered listeners are told about connection status and local-echo
 * changes.
 */
package garrovo.protocols.telnet;

import garrovo.node.TimedSocket;
import garrovo.protocols.Connection;
import garrovo.protocols.ConnectionHelperInterface;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.protocols.EOFException;
import garrovo.protocols.ProtocolDump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
   TelnetHandler implements the plain telnet protocol.
   
   A passive TelnetHandler is not supported.
   
*/

public class TelnetHandler implements Connection , ConnectionHelperInterface
{
  //  This class implements the Telnet protocol.
  //  It simply handles a plaintext telnet connection
  //  handshake and passes all data read from the input
  //  stream onto the caller.

   static final int DEFAULT_CONNECT_TIMEOUT = 10000;                     // 10 seconds

   // ----------------------------------------------------------------------------
   // telnet control codes
   // ----------------------------------------------------------------------------

	public static final byte IAC =  (byte)255;                     // DATA	interpret as command.
	/**
	 * Command codes are cast to byte so they compare equal to the signed bytes that negotiate()
	 * reads, e.g. 255 is -1 as a byte.
	 */
	public static final byte DONT = (byte)254;                     // DATA refuse or stop performing
	public static final byte DO =   (byte)253;                     // DATA
	public static final byte WONT = (byte)252;                     // DATA
	public static final byte WILL = (byte)251;                     // DATA request or confirm performing
	public static final byte SB =   (byte)250;                     // DATA	start of subnegotiation
	public static final byte GA =   (byte)249;                     // DATA
	public static final byte EL =   (byte)248;                     // DATA erase line
	public static final byte EC =   (byte)247;                     // DATA	erase character
	public static final byte AYT =  (byte)246;                     // DATA
	public static final byte AO =   (byte)245;                     // DATA abort output
	public static final byte IP =   (byte)244;                     // DATA interupt process
	public static final byte BREAK =(byte)243;                     // DATA
	public static final byte DM =   (byte)242;                     // DATA
	public static final byte NOP =  (byte)241;                     // DATA
	public static final byte SE =   (byte)240;                     // DATA	end of subnegotiation
   public static final byte EOR =  (byte)239;
	public static final byte ABORT =(byte)238;
	public static final byte SUSP = (byte)237;
	public static final byte EOF =  (byte)236;
	/**
	 * Alias of DM, so both names give the same code.
	 */
	public static final byte SYNCH =DM;

	// ----------------------------------------------------------------------------
	// options
	// ----------------------------------------------------------------------------

	public static final byte OPT_BINARY =			   0;	//binary data	                [RFC856].
	/**
	 * Option numbers are the third byte of an IAC DO/DONT/WILL/WONT triple and the first byte
	 * after IAC SB; negotiate() switches on them.
	 */
	public static final byte OPT_ECHO =				1;	//echo characters	         [RFC857].
	public static final byte OPT_RCP =				2;	//RCP new line char
	public static final byte OPT_SGA =				3;	//character at a time	         [RFC858].
	public static final byte OPT_NAMS =				4;	//approximate message size	    [RFC983].
	public static final byte OPT_STATUS =			5;	//its status	                  [RFC859].
	public static final byte OPT_TM =				6;   //timing marks	                 [RFC860].
	public static final byte OPT_RCTE =				7;   //remote controlled trans a         [RFC726].
	public static final byte OPT_NAOL =				8;	//output line width	                [RFC617]. 
	public static final byte OPT_NAOP =				9;	//output page size	                [RFC617].
	public static final byte OPT_NAOCRD =			10; //output carriage-return disposit	[RFC652].
	public static final byte OPT_NAOHTS =			11; //output horizontal tab stops	    [RFC653].
	public static final byte OPT_NAOHTD =			12; //output horizontal tab dispositi	[RFC654].
	public static final byte OPT_NAOFFD =			13; //output formfeed disposition	    [RFC655].
	public static final byte OPT_NAOVTS =			14; //output vertical tabstops	     [RFC656].
	public static final byte OPT_NAOVTD =			15; //output vertical tab disposition	[RFC657].
	public static final byte OPT_NAOLFD =			16; //output linefeed disposition	    [RFC658].
	public static final byte OPT_XASCII =			17; //extended ascii character set	[RFC698].
	public static final byte OPT_LOGOUT =			18; //force logout	                  [RFC727].
	public static final byte OPT_BM =				19; //byte macro		                  [RFC735].
	public static final byte OPT_DET =				20; //data entry terminal	 [RFC1043, RFC732].
	public static final byte OPT_SUPDUP =			21; //supdup protocol	             [RFC734, RFC736].
	public static final byte OPT_SUPDUPOUTPUT =		22; //supdup output	                 [RFC749].
	public static final byte OPT_SNDLOC =			23; //send location	                 [RFC779].
	public static final byte OPT_TTYPE =			24; //terminal type	                 [RFC1091].
	public static final byte OPT_EOR =				25; //end of record	                 [RFC885].
	public static final byte OPT_TUID =				26; //TACACS user identification	     [RFC927].
	public static final byte OPT_OUTMRK =			27; //output marking	                 [RFC933].
	public static final byte OPT_TTYLOC =			28; //terminal location number	     [RFC946].
	public static final byte OPT_3270REGIME =		29; //3270 regime	                 [RFC1041].
	public static final byte OPT_X3PAD =			30; //X.3 PAD	                      [RFC1053].
	public static final byte OPT_NAWS =				31; //window size	                  [RFC1073].
	public static final byte OPT_TSPEED =			32; //terminal speed	                 [RFC1079].
	public static final byte OPT_LFLOW =			33; //remote flow control	         [RFC1372].
	public static final byte OPT_LINEMODE =			34; //Linemode	                    [RFC1184].
	public static final byte OPT_XDISPLOC =			35; //X Display Location	            [RFC1096].
	public static final byte OPT_OLD_ENVIRON=		36; //Environment option	microsoft 
	public static final byte OPT_AUTHENTICATION=	37; //Authentication option	                        
	public static final byte OPT_ENCRYPT=			38; //RFC 2946 		        
	public static final byte OPT_NEW_ENVIRON=		39;	//RFC 1572				  

      // ----------------------------------------------------------------------------
   // new environment (NEO) codes
   // ----------------------------------------------------------------------------
   
   public static final byte VAR =                 0;
   /**
    * VAR, VALUE and USERVAR are type codes inside a NEW-ENVIRON variable list, while IS, SEND and
    * INFO are the subcommand after the option byte; equal values such as VALUE and SEND (both 1)
    * are told apart only by where they appear.
    */
   public static final byte VALUE =               1;
   public static final byte USERVAR =             3;
   public static final byte INFO =                2;
   public static final byte SEND =                1;
   public static final byte IS =                  0;

	
   public static final byte OPT_EXOPL =			(byte)255;


	// ----------------------------------------------------------------------------
	// misc
	// ----------------------------------------------------------------------------
	public static final byte NULL =				0x00;
   /**
    * CR and LF build the end-of-line signals that print() puts in place of each newline.
    */
   public static final byte CR =					(byte)13;
   public static final byte LF =					(byte)10;
   public static final byte EOL =					(byte)23;

   // ----------------------------------------------------------------------------

	static final String DEFAULT_HOST_STRING = "localhost";
	/**
	 * Parsed once at field initialisation to seed hostPort, and used again by setPortString when
	 * given null.
	 */
	static final String DEFAULT_PORT_STRING = "23";

   /**
    * Kept only for the dump log and getThreadMessage(); the socket uses hostAddress, which
    * setHostString resolves.
    */
   private String hostString = DEFAULT_HOST_STRING;               // default host name

	private String portString = DEFAULT_PORT_STRING;               // default telnet port

	private InetAddress hostAddress = null;

	/**
	 * Numeric form of portString, recomputed on every setPortString call.
	 */
	private int hostPort = Integer.parseInt( DEFAULT_PORT_STRING );

	/**
	 * Set to true only when the option handler answers a binary request with DO.
	 */
	private boolean useBinary = false;

	/**
	 * Set to true when the option handler answers SGA with DO or WILL.
	 */
	private boolean useSGA = false;

	private InputStream in = null;

	private OutputStream out = null;

	private Socket socket = null;

	/**
	 * Used both as the minimum socket receive buffer requested in open() and as the size of the
	 * single buffer each read() fills.
	 */
	private int readBufSize = 65536;

	/**
	 * Replaced by setDumpLog(); open() and read() close it when they report a failure or end of
	 * stream.
	 */
	private ProtocolDump dumpLog = new ProtocolDump( "telnetDump.txt" );  // default dump protocol name
	
	/**
	 * Becomes true once ttypeSubnegotiationHandler() has sent the terminal type.
	 */
	private boolean terminalTypeNegotiated;
	
	private boolean localEcho;	
	
	/**
	 * A width or height of zero or less makes negotiate() skip a NAWS request without any reply.
	 */
	private int width;

	private int height;
	
	/**
	 * Set when the option handler agrees to NAWS; nawsSubNegotiationHandler() sends nothing until
	 * it is true.
	 */
	private boolean willNAWS = false;
	
	/**
	 * Sent in the terminal-type subnegotiation; setTerminalType(null) keeps the current value.
	 */
	private String terminalType = "xterm";               // default terminal type

	/**
	 * Receives connection-status and echo changes; the fire methods walk it in order of
	 * registration.
	 */
	private Vector connection_status_listeners = new Vector();
	
//	----------------------------------------------------------------------------
//	--------------------------------   - ---------------------------------------
	
   public static final byte[] SEND_CR = { CR };
   /**
    * Alternative line endings for setEndOfLineSignal(), e.g. SEND_CR_LF makes print("a\nb") send
    * "a", CR, LF, "b".
    */
   public static final byte[] SEND_CR_LF = { CR, LF };
   public static final byte[] SEND_CR_NULL = { CR, NULL };
   /**
    * Starts as SEND_CR, so each newline goes out as a single CR until another signal is set.
    */
   private byte[] endOfLineSignal = SEND_CR;

//	----------------------------------------------------------------------------
//	--------------------------------	 - ---------------------------------------

   public TelnetHandler()
   {
      // Constructions fill the shared maps in turn, so none changes them while another connection reads them.
      synchronized( factory_parms )
   {
      // Each key names a factory parameter; only HOST is marked mandatory, and the entries are the
      // same on every construction.
      factory_parms.put( HOST, "mandatory" );
      factory_parms.put( PORT, "optional" );
      factory_parms.put( TERMINAL_TYPE, "optional" );
      factory_parms.put( WINDOW_SIZE, "optional" );
      factory_parms.put( OPTION_HANDLER, "optional" );
      factory_parms.put( DUMP_FILE, "optional" );
      factory_parms.put( END_OF_LINE, "optional" );  
      try
      {
         // The setters are found by reflection so a factory can call them by parameter name;
         // WINDOW_SIZE needs two ints and END_OF_LINE a byte array. Every lookup sits in one try
         // block, so a failed lookup skips the entries after it.
         factory_methods.put( HOST, getClass().getMethod( "setHostString",
            "".getClass() ));
         factory_methods.put( PORT, getClass().getMethod( "setPortString",
            "".getClass() ));
         factory_methods.put( TERMINAL_TYPE, getClass().getMethod( "setTerminalType",
            "".getClass() ));
         factory_methods.put( WINDOW_SIZE, getClass().getMethod( "setWindowSize",
            new Class[] { Integer.TYPE, Integer.TYPE } ));
         factory_methods.put( OPTION_HANDLER, getClass().getMethod( "setTelnetOptionHandler",
            new Class[] { OptionHandler.class } ));
         factory_methods.put( DUMP_FILE, getClass().getMethod( "setDumpLog",
            "".getClass() ));
         factory_methods.put( END_OF_LINE, getClass().getMethod( "setEndOfLineSignal",
            new byte[0].getClass() ));
      }
      catch( SecurityException e )
      {
         // Lookup failures are only printed; construction goes on with the maps partly filled.
         e.printStackTrace();
      }
      catch( NoSuchMethodException e )
      {
         e.printStackTrace();
      }
      }
      
      // Replaced by the echo state of each listener as it is added, and handed back to a listener
      // when it is removed.
      old_echo_on = false;
      
   }
   
   /**
    * The port defaults to 23 because a null port string falls back to DEFAULT_PORT_STRING.
    */
   public TelnetHandler( String _hostString ) throws Exception
   {
      this( _hostString, null );
   }

   /**
    * A null terminal type keeps "xterm".
    */
   public TelnetHandler( String _hostString, String _portString ) throws Exception
   {
      this( _hostString, _portString, null);
   }
   
   public TelnetHandler( String _hostString, String _portString, String _terminalType )
      throws Exception
   {
      // The window size defaults to 80 by 25.
      this( _hostString, _portString, _terminalType, 80, 25);
   }
   
   public TelnetHandler( String _hostString, String _portString, String _terminalType, int _width, int _height )
      throws Exception
   {
      this( _hostString, _portString, _terminalType, _width, _height, null);
   }
   
   /**
    * A null dump file keeps telnetDump.txt.
    */
   public TelnetHandler( String _hostString, String _portString, String _terminalType, int _width, int _height, OptionHandler _optionHandler )
      throws Exception
   {
      // A null option handler keeps DefaultOptionHandler.
      this( _hostString, _portString, _terminalType, _width, _height, _optionHandler, null);
   }
   
   /**
    * setHostString resolves the host at once, so an unknown host throws UnknownHostException from
    * the constructor, and a non-numeric port throws NumberFormatException. Null arguments keep the
    * defaults.
    */
   public TelnetHandler( String _hostString, String _portString, String _terminalType, int _width, int _height, OptionHandler _optionHandler, String dumpFile )
      throws Exception
   {
      super();
      
      
      // Constructions fill the shared maps in turn, so none changes them while another connection reads them.
      synchronized( factory_parms )
      {
      factory_parms.put( HOST, "mandatory" );
      factory_parms.put( PORT, "optional" );
      factory_parms.put( TERMINAL_TYPE, "optional" );
      factory_parms.put( WINDOW_SIZE, "optional" );
      factory_parms.put( OPTION_HANDLER, "optional" );
      factory_parms.put( DUMP_FILE, "optional" );
      factory_parms.put( END_OF_LINE, "optional" );
      
      try
      {
         factory_methods.put( HOST, getClass().getMethod( "setHostString",
            "".getClass() ));
         factory_methods.put( PORT, getClass().getMethod( "setPortString",
            "".getClass() ));
         factory_methods.put( TERMINAL_TYPE, getClass().getMethod( "setTerminalType",
            "".getClass() ));
         factory_methods.put( WINDOW_SIZE, getClass().getMethod( "setWindowSize",
            new Class[] { Integer.TYPE, Integer.TYPE } ));
         factory_methods.put( OPTION_HANDLER, getClass().getMethod( "setTelnetOptionHandler",
            new Class[] { OptionHandler.class } ));
         factory_methods.put( DUMP_FILE, getClass().getMethod( "setDumpLog",
            "".getClass() ));
         factory_methods.put( END_OF_LINE, getClass().getMethod( "setEndOfLineSignal",
            new byte[0].getClass() ));
      }
      catch( SecurityException e )
      {
         e.printStackTrace();
      }
      catch( NoSuchMethodException e )
      {
         e.printStackTrace();
      }
      }
      
      old_echo_on = false;
      
      // Resolving the host first means a bad name fails before any other setting is applied.
      setHostString( _hostString );
      setPortString( _portString );
      setTerminalType( _terminalType );
      setWindowSize( _width, _height );
      setTelnetOptionHandler( _optionHandler );
      setDumpLog( dumpFile );  
   }

	/**
	 * Connects to hostAddress and hostPort, passing a 10 second connect timeout. On success it
	 * fetches both streams and then tells listeners the connection is up. On failure it logs the
	 * message, closes the dump log, reports "not connected" and rethrows.
	 */
	public void open() throws Exception
	{
		try
		{
		   dumpLog.dump( '#', "Opening plain telnet session to "+hostString+" "+portString+" ..." );
         
         socket = TimedSocket.getSocket( hostAddress, hostPort, DEFAULT_CONNECT_TIMEOUT );
         
			// The receive buffer is only raised, never lowered.
			if( socket.getReceiveBufferSize() < readBufSize )
			{
				socket.setReceiveBufferSize(readBufSize);
			}
			out = socket.getOutputStream();
			in = socket.getInputStream();
			// set connection indicator
			fireIsConnected();
		}
		catch (Exception e)
		{
		   // The dump log is closed before the exception leaves, so a new dump file is needed to
		   // log another attempt.
		   dumpLog.dump( '#', e.getMessage() );
		   dumpLog.close();
			// set connection indicator
			fireIsNotConnected();
			throw e;
		}
	}


	/**
	 * Converts the string with the platform default charset and doubles each IAC byte, e.g. bytes
	 * 0x41 0xFF are sent as 0x41 0xFF 0xFF. The first scan avoids a copy when no IAC is present.
	 * An IOException is logged and not thrown.
	 */
	public void write(String s)
	{
	  //
	  // the IAC character (byte 255) has to be escaped by doubling it
	  //
	  byte[] b = s.getBytes();
	   boolean foundIAC = false;
	   for ( int i = 0; i < b.length; i++ )
	   {
	      if ( b[i] == IAC )
	      {
	         foundIAC = true;
	         break;
	      }
	   }

	   if ( foundIAC )
	   {
	      ByteArrayOutputStream escaped = new ByteArrayOutputStream();
	      for ( int i = 0; i < b.length; i++ )
	      {
	         escaped.write( b[i] );
	         if ( b[i] == IAC )
	            escaped.write( IAC );
	      }
	      b = escaped.toByteArray();
	   }

		try
		{
			out.write(b);
			out.flush();
			// The log records the unescaped string, not the bytes on the wire.
			dumpLog.dump( '>', s );
		}
		catch ( IOException e)
		{
		   dumpLog.dump( '>', e.getMessage() );
		}
	}
	
	/**
	 * Sends the bytes without any charset conversion, always copying them into an escaped buffer.
	 * The log shows the caller's unescaped bytes.
	 */
	public void write(byte[] b)
	{
	   //
	   // the bytes are sent raw, without any charset conversion; only IAC is doubled
	   //
	   ByteArrayOutputStream escaped = new ByteArrayOutputStream();
	   for ( int i = 0; i < b.length; i++ )
	   {
	      escaped.write( b[i] );
	      if ( b[i] == IAC )
	         escaped.write( IAC );
	   }

		try
		{
			out.write(escaped.toByteArray());
			out.flush();
			dumpLog.dump( '>', b, 0, b.length );
		}
		catch ( IOException e)
		{
		   dumpLog.dump( '>', e.getMessage() );
		}
	}
	
	/**
	 * Replaces each newline with the end-of-line signal, which is turned into a String with the
	 * default charset, e.g. "ls\n" with SEND_CR sends "ls" and CR. No newline is added.
	 */
	public void print(String s)
	{
	   write( s.replaceAll( "\n", new String( endOfLineSignal ) ) );
	}
	
	/**
	 * Adds a newline, which print() then turns into the end-of-line signal.
	 */
	public void println(String s)
	{
	   print(s + "\n");
	}

	/**
	 * Makes a single socket read of up to readBufSize bytes. A full buffer leads to a 100 ms pause
	 * before the bytes are processed. Each byte then goes through negotiate(), and only the data
	 * bytes reach the returned string, decoded with the default charset. A timeout
	 * (InterruptedIOException) ends the session and is rethrown. Other IOExceptions are only
	 * logged. If the read itself fails, len stays -1 and the method throws EOFException.
	 */
	public String read() throws IOException
	{
		byte[] buf = new byte[readBufSize];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = -1;
		try
		{
			len = in.read( buf, 0, readBufSize );
			if ( len >= readBufSize )
			{
				// give the host a chance for a new read
				// but don't block forever
				try
				{
					Thread.sleep( 100 );
				}
				catch ( InterruptedException e )
				{
				   dumpLog.dump( '#', e.getMessage() );
				}
			}
			dumpLog.dump( '<', buf, 0, len );
			ByteArrayInputStream bis = new ByteArrayInputStream( buf, 0, len );
			while ( bis.available() > 0 )
			{
				// negotiate() consumes a whole command sequence at a time, so one call can eat
				// several bytes and return only the data byte after them.
				int b = negotiate(bis);
				if ( b != -1 )
					bos.write(b);
			}
		}
		catch ( InterruptedIOException exc )
		{
		   dumpLog.dump( '#', exc.getMessage() );
		   dumpLog.close();
			// set connection indicator
			fireIsNotConnected();
			throw exc;
		}
		catch ( IOException exc )
		{
		   dumpLog.dump( '#', exc.getMessage() );
		}
		catch ( Exception exc )
		{
		   dumpLog.dump( '#', exc.getMessage() );
		}
		// A read that returned -1 (end of stream) or never completed ends the session: the log is
		// closed, listeners hear "not connected", and EOFException is thrown.
		if ((len == 0xffff) || (len == -1))
		{
		   EOFException e = new EOFException();
		   dumpLog.dump( '#', e.getMessage() );
		   dumpLog.close();
		   fireIsNotConnected();
			throw e;
		}
		return new String(bos.toByteArray(), 0, bos.size());
	}

	/**
	 * Template for three-byte replies: IAC, command, option. negotiate() and the subnegotiation
	 * helpers overwrite bytes 1 and 2 in place, so each reply is sent before the next one is
	 * built.
	 */
	private final byte[] reply = { IAC, 0, 0 };

   /**
    * Returns the next data byte from bis, or -1 once bis is empty. Data bytes of 128 and above
    * come back negative, e.g. 0xE9 returns -23, and read() still writes them correctly because
    * ByteArrayOutputStream keeps only the low 8 bits. After handling a command it calls itself
    * again, so a run of commands is consumed in one call.
    */
   private int negotiate( ByteArrayInputStream bis ) throws IOException
   {
      int i = bis.read();
      byte b = (byte)i;

      // -1: the packet ended after a command, there is no data byte
      if ( i == -1 )
         return( -1 );
      if ( b != IAC )
         return (b);

      //
      //		interpret commands received
      //

      i = bis.read();
      // IAC IAC stands for one literal 255 data byte, returned as an unsigned value so it is not
      // taken for -1.
      b = (byte)i;
      if ( b == IAC )
         return( IAC & 0xff );   // escaped data byte 255

      switch ( b )
      {
         // The option byte after SB is stored in reply[2] before the handlers run, because
         // ttypeSubnegotiationHandler() reuses it.
         case SB:

            //		subnegotiation
            //		the only subnegotiations we support here are Terminal Type
            //		and NEW-ENVIRON. Any other subnegotiation is refused.

            //    TODO negotiate NAWS window size as well
   
            b = (byte)bis.read();
            reply[2] = b;
            switch ( b )
            {
               case OPT_TTYPE:
   
                  // Only the exact sequence SEND IAC SE is answered. Any other byte in these
                  // places is returned as if it were data, and no terminal type is sent.
                  if ((b = (byte)bis.read()) != SEND)
                     return( b );
                  if ((b = (byte)bis.read()) != IAC)
                     return( b );
                  if ((b = (byte)bis.read()) != SE)
                     return ( b );
                  ttypeSubnegotiationHandler();
                  break;
   
               case OPT_NEW_ENVIRON:

                  // The NEW-ENVIRON subcommand decides the handler. The IS and INFO handlers
                  // return empty arrays, so nothing goes out for them.
                  b = (byte)bis.read();
                  byte[] resp;
                  switch ( b )
                  {
                     case IS:
                        //
                        //    respond to incoming variable binding response
                        //
                        // TODO
                        resp = neoISRequestHandler( bis ); 
                        sendTelnetOptionReply( resp );
                        break;
                     case SEND:
                        //
                        //    respond to incoming variable binding request
                        //
                        resp = neoSENDRequestHandler( bis );
                        sendTelnetOptionReply( resp );
                        break;                        
                     case INFO:
                        //
                        //    ignore incoming notification messages
                        //
                        // TODO do we need this?
                        resp = neoINFORequestHandler( bis );
                        sendTelnetOptionReply( resp );
                        break;
                  }
                  break;
               default:
                  //
                  //    deny everything else
                  //
                  reply[1] = WONT;
                  sendTelnetOptionReply( reply );
                  break;
            }
            break;
   
         case DO:
         case DONT:
         case WILL:
         case WONT:
            //
            //		negotiations
            //
            reply[2] = (byte)bis.read(); 
            // b still holds the received verb (DO, DONT, WILL or WONT), which each option handler
            // gets so it can choose its answer.
            byte option = reply[2];
   
            switch ( option )
            {
               case OPT_BINARY:
                  reply[1] = optionHandler.binaryOptionHandler( b );
                  sendTelnetOptionReply( reply );
                  // Binary mode is recorded only when the handler answers DO.
                  if ( reply[1] == DO)
                     useBinary = true;
                  break;
   
               case OPT_NAWS:
                  //
                  //    Handles WILL NAWS
                  //
                  if (width <= 0 || height <= 0)
                  {
                     break;
                  }
                  reply[1] = optionHandler.nawsOptionHandler(b);
                  sendTelnetOptionReply(reply);
                  // Agreeing with WILL sends the size subnegotiation right after the IAC WILL NAWS
                  // reply.
                  if (reply[1] == WILL)
                  {
                     willNAWS = true;
                     nawsSubNegotiationHandler();
                  }
                  break;
                  
               case OPT_ECHO:
                  //
                  //    options to control local ECHO setings
                  //
                  if ( b == WILL )
                  {
                     fireLocalEchoOff();
                  }
                  if ( b == WONT )
                  {
                     fireLocalEchoOn();
                  }
   
                  reply[1] = optionHandler.echoOptionHandler( b );
                  sendTelnetOptionReply( reply );
                  break;

               case OPT_TTYPE:
                  //
                  //    Negotiate TTYPE
                  //
                  reply[1] = optionHandler.ttypeOptionHandler( b );
                  sendTelnetOptionReply( reply );
                  break;
                  
               case OPT_SGA:
                  //
                  //    Negotiate SGA
                  //
                  reply[1] = optionHandler.sgaOptionHandler( b );
                  sendTelnetOptionReply( reply );
                  if (reply[1] == DO || reply[1] == WILL )
                     useSGA = true;
                  break;
                  
               case OPT_NEW_ENVIRON:
                  //
                  //    Negotiate NEW ENVIRON
                  //
                  reply[1] = optionHandler.new_environOptionHandler( b );
                  sendTelnetOptionReply( reply );
                  break;
                  
               case OPT_LINEMODE:
                  //
                  //    Negotiate LINEMODE
                  //     
                  reply[1] = optionHandler.linemodeOptionHandler( b );
                  // The handler answering WILL turns local echo on, and any other answer turns it
                  // off, before the reply goes out.
                  if ( reply[1] == WILL )
                  {
                     fireLocalEchoOn();
                  }
                  else
                  {
                     fireLocalEchoOff();
                  }
                  sendTelnetOptionReply( reply );
                  break;
                  
               case OPT_ENCRYPT:
                  //
                  //    Negotiate ENCRYPT
                  //     
                  reply[1] = optionHandler.encryptionOptionHandler( b );
                  sendTelnetOptionReply( reply );
                  break;

                  // default reply: refuse the option
               default:
                  // Unknown options are refused: WILL is answered with DONT, while DO, DONT and
                  // WONT get WONT, e.g. IAC WILL 36 gets IAC DONT 36 and IAC DO 36 gets IAC WONT
                  // 36.
                  reply[1] = WONT;
                  if (b == WILL) reply[1] = DONT;
                  sendTelnetOptionReply( reply );
                  break;                  
            } // switch(reply[2])
         break;

         case AYT:
            //
            //    answer "are you there"
            //
            sendTelnetOptionReply( "YES!".getBytes() );
            break;

         default:
            //
            //    all other commands are ignored
            //
            break;
      } // switch(b)
      // Continues with the bytes after the command, so the caller gets the next data byte or -1.
      return( negotiate( bis ) );
   }

   /**
    * Writes the bytes exactly as given, without IAC escaping, and flushes. An empty array writes
    * nothing. Failures are only logged.
    */
   private void sendTelnetOptionReply( byte[] reply )
   {
      try
      {
         out.write(reply);
         out.flush();
         dumpLog.dump( '>', reply );
      }
      catch ( IOException e)
      {
         dumpLog.dump( '#', e.getMessage() );
      }
   }
   
	/**
	 * Sends IAC SB TTYPE, reusing reply[2] that negotiate() set, and then IS, the terminal name
	 * and IAC SE. Each char is cut to its low 8 bits, e.g. "xterm" makes an 8-byte array: IS, x,
	 * t, e, r, m, IAC, SE.
	 */
	private void ttypeSubnegotiationHandler()
	{
		try
		{
			reply[1] = SB;
			out.write(reply);
			out.flush();
			dumpLog.dump( '>', reply );
			char[] c = terminalType.toCharArray();
			byte[] bytes = new byte[c.length + 3];
			int i = 0;
			bytes[i++] = IS;
			for (; i < c.length + 1; i++)
			{
				bytes[i] = (byte) c[i - 1];
			}
			bytes[i++] = IAC;
			bytes[i++] = SE;
			out.write(bytes);
			out.flush();
			dumpLog.dump( '>', bytes );
			terminalTypeNegotiated = true;
		}
		catch ( IOException e)
		{
		   dumpLog.dump( '#', e.getMessage() );
		}
	}
	
   /**
    * Sends IAC SB NAWS and then width and height as two big-endian 16-bit values and IAC SE, e.g.
    * 80 by 25 gives 0, 80, 0, 25, IAC, SE. It does nothing until NAWS has been agreed, and it
    * overwrites reply[2].
    */
   private void nawsSubNegotiationHandler()
   {
      if (!willNAWS)
      {
         return;
      }           
      reply[1] = SB;
      reply[2] = OPT_NAWS;
      sendTelnetOptionReply( reply );
      byte[] bytes = new byte[6];
      bytes[0] = (byte)(width >> 8);
      bytes[1] = (byte)(width & 0xFF);
      bytes[2] = (byte)(height >> 8);
      bytes[3] = (byte)(height & 0xFF);
      bytes[4] = IAC;
      bytes[5] = SE;
      sendTelnetOptionReply( bytes );      
   }

	// TODO write decent class descriptions
	
	// TODO handle different codes for unsolicited variables
	//   as SEND RESPONSES
	
	private byte[] neoSENDRequestHandler( ByteArrayInputStream bis ) throws IOException
	{
	   // The buffer holds at least 1024 bytes or whatever is left in the packet. Framing bytes and
	   // bytes equal to SEND are skipped, and every other byte before SE is collected, e.g. VAR
	   // "USER" IAC SE collects 0, U, S, E, R.
	   ByteBuffer data = ByteBuffer.allocate( Math.max( 1024, bis.available() ) );
	   byte b;
	   byte[] response = new byte[0];
	   while ( bis.available() > 0 )
	   {
	      b = (byte)bis.read();
	      switch ( b )
	      {
	         case IAC:
            case SB:
            case SEND:
	         case OPT_NEW_ENVIRON:
	            break;
            case SE:
               //
               // IS SB NEO USERVAR "" VALUE "" IAC SE
               //    or
               // IS SB NEO "" VAR "" USERVAR "" VALUE "" IAC SE
               //
               if ( data.position() > 0 ) // end of variables list
               {
                  int length = data.position();
                  data.position( 0 );
                  byte[] dst = new byte[length];
                  data.get( dst, 0, length );
                  Vector received_vars = parseNeoVariables( dst );
                  Vector supported_vars = optionHandler.getSupportedVars();
                  return getNEOResponse( received_vars, supported_vars );
               }
               break;
            default: // variable type codes and name characters
               data.put( b );
               break;
	      }
	   }
	   return response;
	}
	
	// IAC SB OPT_NEW_ENVIRON IS ESC USERVAR USERNAME ESC VAR ENV_USER IAC SE
	// IAC SB OPT_NEW_ENVIRON SEND VAR ENV_USER IAC SE
	private byte[] getNEOResponse( Vector received_vars, Vector supported_vars )
	{
	   // Builds IAC SB NEW-ENVIRON IS, then for each received variable its type and name, followed
	   // by VALUE and the value when the first supported variable with the same name is found.
	   // Unmatched variables go back as type and name only, e.g. VAR USER with USER supported as
	   // "abc" gives 0, U, S, E, R, 1, a, b, c before IAC SE.
	   ByteArrayOutputStream bos = new ByteArrayOutputStream();
	   bos.write( IAC );
	   bos.write( SB ); 
	   bos.write( OPT_NEW_ENVIRON );
	   bos.write( IS );
	   boolean supported;
	   Iterator i = received_vars.iterator();
	   NEO_Variable received_var;
	   NEO_Variable supported_var;	   
	   while ( i.hasNext() )
	   {
	      received_var = (NEO_Variable)i.next();
	      // TODO check for USERVAR support
	      Iterator j= supported_vars.iterator();
	      supported = false;
	      while ( j.hasNext() )
	      {
	         supported_var = (NEO_Variable)j.next();
	         if ( received_var.name.equals( supported_var.name ) )
	         {
   	         bos.write( received_var.type );
   	         bos.write( received_var.name.getBytes(),
   	            0, received_var.name.length() );
	            bos.write( VALUE ); // separator
	            bos.write( supported_var.value.getBytes(),
	               0, supported_var.value.length() );
	            supported = true;
	            break;
	         }
	      }
	      if ( !supported )
	      {
            bos.write( received_var.type );
            bos.write( received_var.name.getBytes(),
               0, received_var.name.length() );
	      }
	   }
	   bos.write( IAC );
	   bos.write( SE ); 
	   return bos.toByteArray();
	}
	
	/**
	 * Scans from the end, counting name bytes until a VAR or USERVAR code. That code becomes a
	 * variable whose name is the bytes after it. Variables therefore come out in reverse order,
	 * e.g. 0, U, S, E, R, 3, X gives USERVAR "X" and then VAR "USER". Bytes before the first type
	 * code are dropped.
	 */
	private Vector parseNeoVariables( byte[] data ) throws IOException
	{
	   Vector vars = new Vector();
	   byte b = 0;
	   int char_count = 0;
	   // TODO check the first byte
	   for ( int i = data.length - 1; i >= 0; i-- )
	   {
	      b = data[i];
	      
         if (( b == VAR ) || ( b ==  USERVAR ))
	      {
	         StringBuffer var_name = new StringBuffer();
	         for ( int j = 1; j <= char_count; j++ )
	         {
	            var_name.append( (char)data[i+j] );
	         }
	         NEO_Variable var = new NEO_Variable();
	         var.name = var_name.toString();
	         var.type = b;
	         vars.add( var );
	         char_count = 0;
	         continue;
	      }
	      char_count++;
	   }
	   return vars;
	}
	/**
	 * One NEW-ENVIRON variable. Parsed variables get only type and name, and the value is read
	 * from the supported list when a reply is built.
	 */
	public static class NEO_Variable
	{
	   public int type = VAR;
	   public String name = "";
	   public String value = "";
	}

	/**
	 * Returns an empty array, so an incoming IS list gets no reply.
	 */
	private byte[] neoISRequestHandler( ByteArrayInputStream bis )
	{
   	return new byte[0];
	}
	
	/**
	 * Returns an empty array, so INFO notifications get no reply.
	 */
	private byte[] neoINFORequestHandler( ByteArrayInputStream bis )
	{
	   // TODO see if we really need to test for INFO request
	   return new byte[0];
	}
	

	
	public boolean getLocalEcho()
	{
		return localEcho;
	}
	
	/**
	 * Always stores the size. Once the socket is connected it also sends a new NAWS
	 * subnegotiation, but only if NAWS was agreed earlier.
	 */
	public void setWindowSize( int _width, int _height )
	{
	   this.width = _width;
	   this.height = _height;
	   if ( ( socket != null ) && ( socket.isConnected() ) )
	   {
	      nawsSubNegotiationHandler();
	   }
	}
	
	public void setTerminalType( String _terminalType )
	{
	   if ( _terminalType == null )
	   {
	      return;
	   }
	   this.terminalType = _terminalType;
	}
	
	/**
	 * Resolves the name at once, so a bad host fails here rather than in open(); null means
	 * localhost.
	 */
	public void setHostString( String _hostString ) throws UnknownHostException
	{
	   if ( _hostString == null )
	   {
	      _hostString = DEFAULT_HOST_STRING;
	   }
	   this.hostString = _hostString;
      hostAddress = InetAddress.getByName( hostString );
      
   }

	/**
	 * Null means port 23; a non-numeric string throws NumberFormatException and leaves portString
	 * already changed.
	 */
	public void setPortString( String _portString )
	{
	   if ( _portString == null )
	   {
	      _portString = DEFAULT_PORT_STRING;
	   }
	   this.portString = _portString;
	   hostPort = Integer.parseInt( portString );
   }

	/**
	 * Decides every option answer in negotiate(); setTelnetOptionHandler(null) keeps the current
	 * handler.
	 */
	private OptionHandler optionHandler = new DefaultOptionHandler();
	
	/**
	 * These keys link factory_parms entries to factory_methods entries.
	 */
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String TERMINAL_TYPE = "terminal_type";
	public static final String WINDOW_SIZE = "window_size";
	public static final String OPTION_HANDLER = "option_handler";
	public static final String DUMP_FILE = "dump_file";
	public static final String END_OF_LINE = "end_of_line";

	public void setTelnetOptionHandler( OptionHandler optionHandler )
	{
	   if ( optionHandler == null )
	   {
	      return;
	   }
	   this.optionHandler = optionHandler;
	}


	//   beschreibt logging protocol der Connection
	
	public void setDumpLog( String dumpFile )
	{
	   // Null keeps the current dump log; any other name starts a new dump for that file.
	   if ( dumpFile == null )
	   {
	      return;
	   }
	   dumpLog = new ProtocolDump( dumpFile );
	}
	
	public boolean isTerminalTypeNegotiated()
	{
		return terminalTypeNegotiated;
	}

	/** 
	   @see garrovo.protocols.Connection#close()
	*/
	public void close() throws IOException
	{
		// Each resource is checked for null, so close() can be called before open(). The input
		// stream is closed first, then the output stream, then the socket.
		if ( in != null )
		{
			in.close();
		}
		if ( out != null )
		{
			out.close();
		}
		if ( socket != null )
		{
			socket.close();
		}
		// TODO initiierte Socket Closure mit TCP
		// connection status change absetzen
		
	}
	
	//  Factory method attributes
	
	//  factory_parms is the hashmap containing a description of all
	//  CTOR parameters. Keys are the respective parameter names,
	//  whereas a String indicates the type and optionality of the 
	//  named parameter.
	//  The values are either "mandatory" or "optional". 
	
	private static final HashMap factory_parms = new HashMap();
	
	/** 
	   @see garrovo.protocols.ConnectionHelperInterface#getConnectionFactoryParms()
	*/
	public HashMap getConnectionFactoryParms()
	{
	   // Returns the static map itself, so every instance and caller shares the same contents.
	   return factory_parms;
	}
	
	// factory_methods is the hashmap containing the actual
	//  classloader objects used to detect the required call
	//  pattern.
	
	private static final HashMap factory_methods = new HashMap();
	/**
	 * Echo state read from the most recently added listener and given back to a listener when it
	 * is removed.
	 */
	private boolean old_echo_on;
	
	/** 
	   @see garrovo.protocols.ConnectionHelperInterface#getConnectionFactoryMethods()
	*/
	public HashMap getConnectionFactoryMethods()
	{
	   return factory_methods;
	}
	
	//  end factory method attributes
	
	/** 
	   @see garrovo.protocols.ConnectionHelperInterface#getThreadMessage()
	*/
	public String getThreadMessage()
	{
		// Describes the connection target using the stored host and port strings.
		return "host " + hostString + " on port " + portString;
	}

	/** 
	   @see garrovo.protocols.Connection#addConnectionPropertyChangeListener(garrovo.protocols.ConnectionPropertyChangeListener)
	*/
	public synchronized void addConnectionPropertyChangeListener( ConnectionPropertyChangeListener l )
	{
		// A null listener is ignored. The listener's echo state is saved before it is added, so
		// removal can restore it.
		if ( l == null )
		{
			return;
		}
		old_echo_on = l.getEcho();
		connection_status_listeners.add( l );
	}

	public synchronized void removeConnectionPropertyChangeListener( ConnectionPropertyChangeListener l )
	{
		if ( l == null )
		{
			return;
		}
		// Restores the echo state saved at the most recent add, which may come from another
		// listener.
		l.setEchoOn( old_echo_on );
		connection_status_listeners.remove( l );
	}
	
	// Echo Abbildung auf connection_status_listener zu pushen
	private void fireLocalEchoOn()
	{
		// Echo changes found by negotiate() reach each listener through setEcho().
		setEcho( true );
	}
	private void fireLocalEchoOff()
	{
		setEcho( false );
	}
	private void setEcho( boolean echo )
	{
		// Every registered listener gets the same echo state.
		Iterator i = connection_status_listeners.iterator();
		while( i.hasNext() )
		{
			((ConnectionPropertyChangeListener) i.next()).setEchoOn( echo );
		}
	}

	/**
	 * Requires open() to have run, since it reads the timeout from the socket.
	 */
	public int getTimeout() throws IOException
	{
	   return socket.getSoTimeout();
	}
	
	public void setTimeout( int ms ) throws Exception
	{
	   // When the timeout runs out, read() gets a SocketTimeoutException, an
	   // InterruptedIOException, and so ends the session and rethrows it.
	   socket.setSoTimeout( ms );
	}

	public void sendBreak() 
	{
		try
		{
	      // Sent as the two-byte command IAC BREAK; the log gets the same bytes decoded as a
	      // string.
	      byte[] break_signal = { IAC, BREAK };
			out.write( break_signal );
			out.flush();
			dumpLog.dump( '>', new String( break_signal, 0, break_signal.length ) );
		}
		catch ( IOException e)
		{
		   dumpLog.dump( '#', e.getMessage() );
		}
	}
	
	public void setEndOfLineSignal( byte[] signal )
	{
	   // An empty signal is ignored. Otherwise the array itself is stored, so later changes to it
	   // by the caller affect print().
	   if ( signal.length > 0 )
	   {
	      endOfLineSignal = signal; 
	   }
	}
	
	public byte[] getEndOfLineSignal()
	{
	   return endOfLineSignal;
	}
	
	/**
	 * Called after open() gets its streams; each listener hears status true while the list is
	 * locked.
	 */
	private void fireIsConnected()
	{
		synchronized( connection_status_listeners )
		{
			Iterator i = connection_status_listeners.iterator();
			while( i.hasNext() )
			{
				((ConnectionPropertyChangeListener) i.next()).connectionStatusChanged( true );
			}
		}
	}
	private void fireIsNotConnected()
	{
		// Called when open() fails, a read times out, or the stream ends; each listener hears
		// status false.
		synchronized( connection_status_listeners )
		{
			Iterator i = connection_status_listeners.iterator();
			while( i.hasNext() )
			{
				((ConnectionPropertyChangeListener) i.next()).connectionStatusChanged( false );
			}
		}
	}
}
