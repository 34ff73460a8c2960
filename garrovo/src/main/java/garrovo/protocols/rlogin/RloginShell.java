/*
 * Command-line client that opens an rlogin session to the first argument, using the second (or
 * "dummy") as both client and server user name. A reader thread copies all received text to
 * standard output and ends the process with exit code 1 when the connection reports end of stream.
 * A daemon writer thread forwards standard input one byte at a time, while the main thread waits
 * for the reader.
 */
package garrovo.protocols.rlogin;

import garrovo.protocols.EOFException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class RloginShell {

    /**
     * Exit code when the remote side closed the connection.
     */
    public static final int EXIT_CODE_CONNECTION_CLOSED = 1;

    public static void main(String args[]) {

        String userID = "dummy";
        final PrintStream termOut = System.out;
        final InputStream termIn = System.in;
        final PrintStream errOut = System.err;

        int CONNECTION_CLOSED_RC = EXIT_CODE_CONNECTION_CLOSED;

        // Echoes each argument before validating them.
        for (int i = 0; i < args.length; i++) {
            System.out.println("arg" + i + "= " + args[i]);
        }
        // Exactly one or two arguments are accepted; any other count prints usage and returns.
        switch (args.length) {
            case 1:
                break;
            case 2:
                userID = args[1];
                break;
            default:
                help();
                return;
        }
        final String hostString = args[0];
        try {
            final RloginHandler connection =
                new RloginHandler(hostString, userID, userID);
            connection.open();
            Thread inReader = new Thread(new Runnable() {
                boolean running = true;

                public void run() {
                    while (running) {
                        try {
                            // read() blocks. IOExceptions other than end of stream are printed and
                            // the loop keeps reading.
                            termOut.append(connection.read());
                        } catch (EOFException e) {
                            termOut.append(e.getMessage());
                            running = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // we have no use for a running Rlogin shell when the
                    // connection has been closed
					System.exit(CONNECTION_CLOSED_RC);
                }
            }, "Rlogin reading from " + hostString);

            Thread outWriter = new Thread(new Runnable() {
                boolean running = true;

                public void run() {
                    while (running) {

                        try {
                            // Each input byte becomes a one-character string, and print turns LF
                            // into CR.
                            connection.print(
                                new String(new int[] { termIn.read()}, 0, 1));

                        } catch (IOException e) {
                            e.printStackTrace();
                            running = false;
                        }
                    }
                }
            }, "Rlogin writing to " + hostString);

            // The reader runs one priority level above the main thread.
            inReader.setPriority(Thread.currentThread().getPriority() + 1);
            inReader.start();
            // As a daemon, the writer cannot keep the JVM alive once the reader has finished.
            outWriter.setDaemon(true);
            outWriter.start();
            inReader.join();
            outWriter.interrupt();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void help() {
        System.out.println("Usage: telnet [-proxy \"<proxyname>\"] <address> [<port>]");
    }
}
