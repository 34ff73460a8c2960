package garrovo;

import garrovo.node.NodeInfo;
import garrovo.upgrade.UpgradeClient;

import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Class to manage CLI windows and track how many are still open so it knows when
 * the last one is shut down.
 */
public class FrameManager {

    // objects for managing our various CLI windows
    protected Vector frames = new Vector(); // a vector with one entry for each open window
    protected Thread mainThread = Thread.currentThread(); // the thread that created this manager

    // memory model setting
    public int memoryModel = 0;

    /**
     * This is static, so every manager in the JVM shares the setting.
     */
    public static boolean guiMode = true; // for now always assume GUI is available

    // used for licensing - when does demo copy expire?
    public Date expiryDate = null;
    boolean expiresSoon = false; // set to true if expiry date is close

    public boolean internalLicense = false; // if true, then running with internal license

    // if true, then we're running in read only mode - no way to edit with this copy
    public boolean readOnly = false;

    private int framesRunning = 0; // number of outstanding frames running that we're waiting on closure before we exit the app
    public int framesOpened = 0; // number of frames we opened during the lifetime of this instance

    // true if said "quiet" in top level window - means we don't send the text out the GUI
    public boolean quietMode = false;

    protected FileOutputStream nonGuiOutput = null; // where we send our output if no GUI


    public MainOptions options = null; // pointer to the options we're running with

    public boolean shuttingDownAllFrames = false; // set to true once we are starting shutting down all frames

    public String modifiedClasspath = null; // if user told us to specify a specific classpath, we store it here

    public String connectNodes = null; // startup string to saved nodes to connect on startup
    public NodeInfo[] connectNodeInfo = null; // filled in once we successfully parse and validate this and open the nodes for connection

    // if the CLI*manager is integrated in another app, just connect nodes and leave it up to the user to shut everything down
    public boolean integratedInParentApp = false;

    // if this is set to true, then we encountered an error on startup and now we're going to shutdown
    protected boolean startupAborted = false;

    /**
     * This lock guards framesRunning and framesOpened. It is also the monitor that run() waits on.
     */
    private Object frameCountChangedObject = new Object(); // use this when blocking to be notified that our frame count changed

    public void setOptions(MainOptions options) {
        this.options = options;
    }

    /**
     * blocks until all CLI windows have closed, then shuts everything down
     */
    public void run() {
        // main listener loop - wait for CLI windows to open/close
        // and keep running until there are none left!
        synchronized (frameCountChangedObject) {
            // The loop re-checks the count after every wake-up, because wait() can return
            // spuriously and interrupts are swallowed. If no frame was ever added, run() goes
            // straight on to shutdown.
            while (framesRunning > 0) {
                try {
                    // wait until someone notifies us about our frame count changing
                    frameCountChangedObject.wait();
                } catch (InterruptedException e) {
                }
            }
        }


        // The output file is closed only after every frame has gone, so output from closing frames
        // can still be written to it.
        if (!guiMode && nonGuiOutput != null) {
            try {
                nonGuiOutput.close();
            } catch (IOException e) {
            }
        }


        // run() always ends in a shutdown action, so the forced exit inside shutdownAllFrames
        // normally fires before the check below.
        shutdownAllFrames();

        if (options != null && options.forcedShutdown == true && !integratedInParentApp) {
            // forcibly terminate the JVM when asked to
            System.exit(0);
        }
    }

    /**
     * call this to register a new instance of the program as having started
     * (either a frame or a download/upload)
     */
    public void addFrame() {
        // Both counters change under the lock run() waits on, so the count it sees is never
        // half-updated. This overload takes no frame, so it counts work that never enters the
        // frames list.
        synchronized (frameCountChangedObject) {
            framesRunning++;
            framesOpened++;
        }
    }

    /**
     * call this to register a new Frame as having come online that will run concurrent to the
     * main frame and which may last beyond the main frame
     *
     * @param frame the frame that was opened
     */
    public void addFrame(MainFrame frame) {
        // The frames list and framesRunning are kept apart. A frame that is in the list is also
        // counted once through addFrame().
        frames.add(frame);
        addFrame(); //  update normal number of frames
    }

    /**
     * return the number of frames running (helpful for testing that they all disappear at the end)
     *
     * @return number of remaining frames opened
     */
    public int getFramesRunning() {
        synchronized (frameCountChangedObject) {
            return framesRunning;
        }
    }

    /**
     * call this to register that an instance of the program has stopped
     * (either a frame or a download/upload) - once none are left we can exit
     */
    public void removeFrame() {
        synchronized (frameCountChangedObject) {
            // The count has no lower bound. An extra removeFrame() call drives it to zero or
            // below, and that also releases run().
            framesRunning--;

            // inform our main thread we just changed our frame count
            frameCountChangedObject.notify();
        }
    }

    /**
     * call this to register a MainFrame as having closed
     *
     * @param frame the frame that was closed
     */
    public void removeFrame(MainFrame frame) {
        // Removal goes by equals(). The count still drops when the frame was not in the list.
        frames.remove(frame);
        removeFrame(); //  update normal number of frames
    }

    public void nonGuiPrint(String s) {
        System.out.print(s);

        // also copy the output to the non-GUI output file
        if (nonGuiOutput != null) {
            try {
                nonGuiOutput.write(s.getBytes());
            } catch (IOException e) {
            }
        }
    }

    public void nonGuiPrintln(String s) {
        nonGuiPrint(s);
        nonGuiPrint("\n");
    }

    /**
     * totally dispose all frames we've opened and exit the program
     */
    public void shutdownAllFrames() {
        shutdownAllFrames(true);
    }

    public void shutdownAllFrames(boolean save) {
        shutdownAllFrames(SHUTDOWN_ACTION, save);
    }

    public int getFrameCount() {
        return frames.size();
    }

    public MainFrame getFirstMainFrame() {
        for (int i = 0; i < frames.size(); i++) {
            Object o = frames.get(i);
            if (o instanceof MainFrame) {
                return (MainFrame) o;
            }
        }
        return null;
    }

    public void restart(boolean save) {
        shutdownAllFrames(RESTART_ACTION, save);
    }


    /**
     * valid values for action
     */
    public static final int NO_ACTION = 0;
    public static final int SHUTDOWN_ACTION = 1;
    public static final int RESTART_ACTION = 2;

    public void shutdownAllFrames(int action, boolean save) {
        shuttingDownAllFrames = true;

        // loop through and close all our frames
        for (int i = 0; i < frames.size(); i++) {
            // Every entry must be a CLIFrame, or the cast throws ClassCastException.
            CLIFrame frame = (CLIFrame) frames.get(i);
            // The first argument is false only for NO_ACTION.
            frame.shutdownFrame(action != NO_ACTION, save);
        }

        // After an aborted startup, the sweep of stray AWT frames is skipped.
        if (!startupAborted) {
            // forcibly dispose any titled frames left laying around
            Frame[] framelist = Frame.getFrames();
            for (int i = 0; i < framelist.length; i++) {
                // Untitled frames are left open, and with NO_ACTION no frame is disposed.
                if (framelist[i].getTitle() != null && framelist[i].getTitle() != "" && action != NO_ACTION) {
                    framelist[i].dispose();
                }
            }
        }

        if (MainOptions.logManager != null) {
            MainOptions.logManager.stop(); // do first so it closes upon command
        }

        try {
            // Any failure is swallowed here, including a null options or tftpServer, so the
            // shutdown steps that follow still run.
            options.tftpServer.stopServer();
        } catch (Exception e) {
        }

        // interrupt any Java Sound event dispatcher threads
        Thread[] threads = new Thread[java.lang.Thread.activeCount()];
        Thread.enumerate(threads);
        for (int i = 0; i < threads.length; i++) {
            try {
                if (threads[i].getName().equalsIgnoreCase("Java Sound event dispatcher")) {
                    threads[i].interrupt();
                }
            } catch (Exception e) {
            }
        }

        if (MainOptions.logManager != null) {
            // Logs are uploaded after the log manager has been stopped.
            MainOptions.logManager.uploadLogs(false);
        }

        MainOptions.shutdownFileSyncher();

        if (action == SHUTDOWN_ACTION) {
            if (options != null && options.forcedShutdown == true && !integratedInParentApp) {
                System.exit(0);
            }
        } else if (action == RESTART_ACTION) {
            // rebuild our command line and run the manager again
            String cmd = "";

            // The new JRE sits beside the current one. For example, java.home C:\App\jre gives
            // C:\App\JRE6.
            if (UpgradeClient.NEW_JRE) {
                // run with the newly installed JRE next to the current one
                String java1 = System.getProperty("java.home");
                java1 = java1.substring(0, java1.lastIndexOf("\\"));
                java1 += System.getProperty("file.separator") + "JRE6";
                cmd = "\"" + java1 + System.getProperty("file.separator") + "bin" + System.getProperty("file.separator");

                // jvm has been updated, clear it!
                UpgradeClient.NEW_JRE = false;
            } else {
                cmd = "\"" + System.getProperty("java.home") + System.getProperty("file.separator") + "bin" + System.getProperty("file.separator");
            }
            if (guiMode) {
                cmd += "javaw\""; // use java w so it runs without a console
            } else {
                cmd += "java\"";
            }

            // specify same maximum memory as we're using
            cmd += " -Xmx" + Runtime.getRuntime().maxMemory();

            if (Utils.usingNoDirectDraw()) {
                cmd += " -Dsun.java2d.noddraw=true";
            }


            cmd += " -classpath \"";
            if (modifiedClasspath != null) {
                cmd += modifiedClasspath;
            } else {
                cmd += System.getProperty("java.class.path");
            }

            // The main class is given in slash form.
            cmd += "\" garrovo/GarroVoMain";

            try {
                // A failed launch is ignored. The current process exits only when forcedShutdown
                // is set.
                Runtime.getRuntime().exec(cmd);
            } catch (IOException e) {
            }

            if (options.forcedShutdown) {
                System.exit(0);
            }
        }
    }
}
