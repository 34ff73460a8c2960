/*
 * Runs a small interactive SSH shell from the command line. It opens an Ssh2Handler session to the
 * given host, then a reader thread copies remote output to standard output while a daemon writer
 * thread forwards keyboard input one character at a time. The main thread joins the reader, which
 * ends the JVM with status 1 once the session reports end of file.
 */
package garrovo.protocols.ssh;

import garrovo.protocols.EOFException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class Ssh2Shell
{
    public static void main(String[] args)
    {
        String userID = "dummy";
        String password = "dummy";
        PrintStream termOut = System.out;
        InputStream termIn = System.in;
        PrintStream errOut = System.err;
        final int CONNECTION_CLOSED_RC = 1;

        for (int i = 0; i < args.length; i++)
            System.out.println("arg" + i + "= " + args[i]);
        // Cases fall through, so three arguments set the password and user ID, two set only the
        // user ID, and one keeps both dummy values; no arguments or more than three print usage.
        switch (args.length)
            {
            case 3:
                password = args[2];
            case 2:
                userID = args[1];
            case 1:
                break;
            default:
                help();
                return;
            }
        final String hostString = args[0];

        try
            {
            final Ssh2Handler connection = new Ssh2Handler(hostString, userID, password);
            connection.open();
            Thread inReader = new Thread(new Runnable()
                {
                    boolean running = true;

                    public void run()
                        {
                        while (running)
                            try
                                {
                                termOut.append(connection.read());
                                }
                            catch (EOFException e)
                                {
                                termOut.append(e.getMessage());
                                running = false;
                                }
                            catch (IOException e)
                                {
                                e.printStackTrace();
                                }
                        // Reached only after end of file, and exits the whole process with status
                        // 1.
                        System.exit(CONNECTION_CLOSED_RC);
                        }
                }, "SSH2 reading from " + hostString);
            Thread outWriter = new Thread(new Runnable()
                {
                    boolean running = true;

                    public void run()
                        {
                        while (running)
                            try
                                {
                                // Sends each input value as a one-character string; print turns a
                                // newline into a carriage return before writing.
                                connection.print(new String(new int[] { termIn.read() }, 0, 1));
                                }
                            catch (IOException e)
                                {
                                e.printStackTrace();
                                running = false;
                                }
                        }

                }, "SSH2 writing to " + hostString);
            inReader.setPriority(Thread.currentThread().getPriority() + 1);
            inReader.start();
            // Daemon status keeps the writer, usually blocked reading standard input, from holding
            // the JVM open.
            outWriter.setDaemon(true);
            outWriter.start();
            inReader.join();
            outWriter.interrupt();
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
    }

    private static void help()
        {
        System.out.println("Usage: SSH [-proxy \"<proxyname>\"] [-l username] <address> [<port>]");
        }
}
