package garrovo.protocols.telnet;

import garrovo.protocols.EOFException;

import java.io.IOException;
import java.io.InputStream;

/** A simple, stand-alone shell to test the plain Java Telnet implementation
*/
public class TelnetShell
{
	/** The TelnetShell will exit with this return code 
	when the Telnet connection is closed or no longer
	available.
	*/

	public static final int EXIT_CODE_CONNECTION_CLOSED = 1;

	public static void main(String[] args)
	{
		String portString = "23";
		final java.io.PrintStream termOut = System.out;
		InputStream termIn = System.in;
		java.io.PrintStream errOut = System.err;
		int CONNECTION_CLOSED_RC = EXIT_CODE_CONNECTION_CLOSED;
		
		for (int i = 0; i < args.length; i++)
		{
			System.out.println("arg" + i + "= " + args[i]);
		}
		// One argument keeps port 23; two set the port; any other count prints usage and exits
		// without connecting.
		switch (args.length)
		{
			case 1:
				break;
			case 2:
				portString = args[1];
				break;
			default:
				help();
				return;
		}
		final String hostString = args[0];
		try
		{
			termOut.println("Opening plain telnet session to " + hostString + " " + portString + " ...");
			termOut.println();
			final TelnetHandler connection = new TelnetHandler(hostString,  portString);
			connection.open();
			final Thread inReader, outWriter;
			// Reader thread copies everything received from the connection to the terminal until
			// end of stream.
			inReader = new Thread(
				new Runnable() 
				{
					boolean running = true;
					// A thread for reading from the Telnet socket
					public void run()
					{
						while (running)
						{	
							try
							{
								termOut.append(connection.read());
								
							}
							catch (EOFException e)
							{
								// On end of stream the exception message is echoed, then the loop
								// stops and the whole process exits with
								// EXIT_CODE_CONNECTION_CLOSED, which also stops the writer thread.
								termOut.append(e.getMessage());
								running = false;
							} 
							catch (IOException e)
							{
								// Other read errors are printed, then the loop stops and the process exits.
								running = false;
								e.printStackTrace();	
							}
														
						}
						System.exit(CONNECTION_CLOSED_RC);
					}
				}, "Telnet reading from " + hostString + ":" + portString);
						

			outWriter = new Thread(
				new Runnable() 
				{
					boolean running = true;
					// A thread for writing to the Telnet socket.
					public void run()
					{
						while (running)
						{	
							try
							{
								// Sends one code point per call: each value from System.in becomes
								// a one-character string.
								connection.print(new String(new int[] {termIn.read()}, 0, 1));
							}
							catch (IOException e)
							{
								// Any write or read error ends only the writer thread; the reader
								// keeps the process alive.
								e.printStackTrace();	
								running = false;
							}						
						}
					}
				}, "Telnet writing to " + hostString + ":" + portString);

				inReader.start();
				outWriter.start();
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	private static void help()
	{
		System.out.println("Usage: telnet [-proxy \"<proxyname>\"] <address> [<port>]");
	}
}
