/*
 * Bridges the console to the serial port named by the sole argument: one thread copies each read()
 * result to standard output, another sends each standard-input byte through print(), and the main
 * thread waits for the reader.
 */
package garrovo.protocols.serial;

import garrovo.protocols.EOFException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Console shell over a serial port: echoes what the port sends and
 * forwards what is typed on standard input.
 */
public class SerialShell {

	/** Return Code on connection closed. */
	public static final int EXIT_CODE_CONNECTION_CLOSED = 1;
	    
	public static void main(String[] args) {
		String commPort = "";
		
		PrintStream termOut = System.out;
		InputStream termIn = System.in;
		PrintStream errOut = System.err;
		
		int CONNECTION_CLOSED_RC = 1;
		
		for (int i=0; i < args.length; i++) {
			System.out.println("arg"+i+"= "+args[i]);
		}

		// Any argument count but exactly one prints the usage text and returns without opening a
		// port.
		switch (args.length) {
		case 1:
			commPort = args[0];
			break;
		default:
			help();
			return;
		}

		try {
			final SerialHandler connection = new SerialHandler(commPort);
			connection.open();
						
			Thread inReader = new Thread(new Runnable(){
				boolean running=true;
				public void run() {
					while (running) {
						try {
							termOut.append(connection.read());
						} catch (EOFException e) {
							termOut.append(e.getMessage());
							running=false;
						} catch (IOException e) {
							e.printStackTrace();
							running=false;
						}
					}
					// Reached once read() fails or ends, so the process exits with status 1 while
					// the writer still blocks on stdin.
					System.exit(1);
				}
			},"Serial reading from " + commPort);
			Thread outWriter = new Thread(new Runnable() {
				boolean running=true;
				public void run() {
					while (running) {
						try {
							// Each stdin byte becomes a one-character string; print() swaps a
							// newline for CR before sending.
							connection.print(new String(new int[] {termIn.read()}, 0, 1));
						} catch (IOException e) {
							e.printStackTrace();
							running=false;
						}
					}
				}
			},"serial writing to " + commPort);
			inReader.setPriority(Thread.currentThread().getPriority()+1);
			inReader.start();
			outWriter.setDaemon(true);
			outWriter.start();
			
			inReader.join();
			outWriter.interrupt();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void help() {
		System.out.println("Usage: telnet [-proxy \"<proxyname>\"] <address> [<port>]"); 
	}

}
