/*
 * Runs an external SPAT process for one module and ties it to the controller's terminal: stdout
 * lines are printed there, and typed keys and pastes go to the process's stdin. Target nodes are
 * exposed through a PassThroughServer that gives each node a random password, and each node's
 * name, port and password are appended to the command line. setControllerMode must come before
 * addTargetNode, which returns false without a controller, and before run. When the secondary-log
 * preference is on, log files that appear beside the module during the run are copied into
 * compressed logs and deleted.
 */
package garrovo.spat;

import garrovo.Controller;
import garrovo.KeypressReceiver;
import garrovo.MainOptions;
import garrovo.ScriptHandler;
import garrovo.log.Log;
import garrovo.node.Node;
import garrovo.node.NodeFailedException;

import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.prefs.Preferences;

public class SPATSession implements Runnable {
    
    // main options
    private String garrovoAddress = null;
    private String startCommand, directory, module;
    private int nodesPerModule = 1;
    private String nodeparameters = "";
    private Process spatProcess = null;

    // state handling
    private boolean stopping = false;
    private boolean paused = false;

    // parent-child objects
    private Controller controller = null;
    private Thread logThread = null;
    private PassThroughServer passThroughServer = null;

    /**
     * Either 0 or -1; -1 selects secondary log file mode and is also sent as the port in the -cli
     * argument.
     */
    private int logPort = 0;

    private BufferedReader in = null;
    private BufferedReader error = null;
    private BufferedOutputStream out = null;

    /**
     * Matching .log files listed before the process starts; detectSecondaryLogFiles treats any
     * file not in this array as new.
     */
    private File[] beforeLogFiles = null;
    private File[] secondaryLogFiles = null;
    
    private Timer logfileTimer = null;
    
    /**
     * Creating the PassThroughServer binds a listening socket on a free port, which is where the
     * IOException can come from.
     */
    public SPATSession(String startCommand, String directory, String module, int nodesPerModule) throws IOException {
        this.startCommand = startCommand;
        this.directory = directory;
        this.module = module;
        this.nodesPerModule = nodesPerModule;

        passThroughServer = new PassThroughServer();
    }

    /**
     * Appends one entry as " name,port,password"; e.g. ("n1", 2300, "pw") adds " n1,2300,pw",
     * which run later places after -node.
     */
    public void addTargetNode(String nodename, int port, String password) {
        nodeparameters = nodeparameters+" "+nodename+","+port+","+password;
    }
    
    /**
     * Add the target node to the parameter list. Returns true if the node was added.
     */
    public boolean addTargetNode(Node node) {

        // Without a controller nothing is added, so setControllerMode has to be called first.
        if (controller == null)
            return false;

        if (node != null) {
            // disable alarms on the node
            try {
                // Alarms are turned off before the node is exposed; if that fails, the node is not
                // added to the server.
                node.setAlarmsEnabled(false);
            } catch (NodeFailedException e) {
                e.printStackTrace();
                return false;
            }
            // add node to the passthrough server
            passThroughServer.add(node);
            // The password is the one the server generated in add just above, so add has to come
            // first or getPassword returns null.
            nodeparameters = nodeparameters+" "+node.name+","+passThroughServer.getPort()+","+passThroughServer.getPassword(node);
            return true;
        }
        return false;
    }

    public void setControllerMode(Controller controller) throws IOException {

        this.controller = controller;

        try {
            // getByName(null) gives the loopback address; its text is used in the -cli argument.
            garrovoAddress = InetAddress.getByName(null).getHostAddress();
            
            Preferences prefs = controller.options.getPreferences().node("spat");
            if (prefs.getBoolean("secondarylogfile", false))
            	logPort = -1;
            else
            	logPort = 0;
            
            // Replaces the controller's script handler: stopping writes byte value 3 to the
            // process, and the finally block stops this session even when that write fails.
            controller.scriptHandler = new ScriptHandler() {
                public void stopScript() {
                	try {
						out.write(3);
						out.flush();
					} catch (IOException e) {
						return;
					} finally {
						SPATSession.this.stop();
					}
                }
                public void setScriptPaused(boolean paused) {
                    SPATSession.this.paused = paused;
                }
            };
        } catch (UnknownHostException e) {
            
        }
    }

    /**
     * Lists .log files in the module's parent directory whose names start with the module file
     * name minus a trailing .spat; e.g. module "test.spat" matches "test_01.log".
     */
    private File[] listMatchingLogFiles() {
		return new File(directory, module)
				.getParentFile()
				.listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						String modulefilename = new File(directory, module)
								.getName();
						if (modulefilename.endsWith(".spat"))
							modulefilename = modulefilename.substring(0,
									modulefilename.lastIndexOf("."));
						return pathname.getName().startsWith(modulefilename)
								&& pathname.getName().endsWith(".log");
					}
				});
    }

	/**
	 * controller.term is used here without a null check, so setControllerMode must have been
	 * called.
	 */
	public void run() {
        controller.term.setExemptFromMore(true);
        try {
            // passthrough server
            passThroughServer.start();
            
            // iterate all log files in the module's directory
            if (logPort == -1)
                beforeLogFiles = listMatchingLogFiles();
            
            // start!
            String command = startCommand;
            if (nodesPerModule != 1)
                command += " -permodule "+nodesPerModule;
            // With nodesPerModule 2 and module "dir/a.spat", the command ends in " -permodule 2
            // -mod "a.spat" -cli addr:0 -node n1,port,pw".
            command += " -mod \""+new File(directory, module).getName()+"\"";
            command += " -cli "+garrovoAddress+":"+logPort;
            if (nodeparameters.length() > 0)
                command += " -node"+nodeparameters;
            // The process runs in the module's parent directory, the same directory that
            // listMatchingLogFiles scans.
            spatProcess = Runtime.getRuntime().exec(command, null, new File(directory, module).getParentFile());

            if (logPort == -1) {
            	// after a delay, detect secondary log files and import them if the process has already ended
            	logfileTimer=new Timer();
            	// Runs once after 2 seconds; it imports only if run has already set spatProcess to
            	// null, otherwise the end of run imports the files found here.
            	logfileTimer.schedule(new TimerTask(){
            		public void run() {
            			secondaryLogFiles = detectSecondaryLogFiles();
            			if (spatProcess == null && secondaryLogFiles != null)
            				importSecondaryLogFiles();
            			logfileTimer.cancel();
            		}
            	}, 2000);
            }
            
            in = new BufferedReader(new InputStreamReader(spatProcess.getInputStream()));
            error = new BufferedReader(new InputStreamReader(spatProcess.getErrorStream()));
            out = new BufferedOutputStream(spatProcess.getOutputStream());
            
            if (controller != null) {
                // receive input from terminal
                controller.cli.setKeypressInterceptor(new KeypressReceiver() {
                    // Each key is written to the process stdin and echoed locally; a newline
                    // echoes CR LF, and a backspace erases the previous cell with "\b \b".
                    public void keyPressed(char c) {
						try {
							out.write(c);
	                        out.flush();
	                        if (c == '\n')
	                            controller.cli.print("\r\n");
	                        else if (c == '\b')
	                            controller.cli.print("\b \b");
	                        else
	                        	controller.cli.print(""+c);
                        } catch (IOException e) {
                        	// A failed write only beeps, and the key is not echoed.
                        	Toolkit.getDefaultToolkit().beep();
                        }
                    }
                    public void paste(String s) {
                    	try {
                            out.write(s.getBytes());                            
                            out.flush();
                            controller.cli.print(s);
                    	} catch (IOException e) {
                        	Toolkit.getDefaultToolkit().beep();
                    	}
                    }
                });
                // scroll terminal to bottom
                controller.termPanel.scrollToBottomLater();
            }

            boolean done = false;
            // Reads stdout line by line until end of stream or until stop() is called; a null line
            // means the process closed its output.
            while (!done && !stopping) {
                String line = in.readLine();
            	if (line == null) {
                    done = true;
            	} else {
            		if (controller != null)
            			controller.term.println(line);
            	}
            	
                // While the script handler has paused the session, reading waits in 500 ms sleeps;
                // stop() clears paused so this loop ends.
                while (paused && !stopping && !done) {
                    // script is paused
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // After stdout ends, only one line of stderr is read and shown.
            String line = error.readLine();
            if (line == null) {
                done = true;
            } else if (controller != null) {
                controller.term.printlnerror(line);
            }
        } catch (IOException e) {
            if (controller != null)
            	controller.cli.print("ERROR: "+e.getMessage());
        }
        
        // stop() also runs after a normal end and shuts down the pass-through server; spatProcess
        // is then set to null, which the timer task checks.
        stop();
        spatProcess = null;

        if (logPort == -1) {
        	// If the timer has not fired yet, the new files are detected here instead.
        	if (secondaryLogFiles == null)
                secondaryLogFiles = detectSecondaryLogFiles();
        	importSecondaryLogFiles();
        }
        
        // exit
        if (controller != null) {
            controller.cli.stopKeypressInterceptor();
            controller.updateConnectionStatus();
        }
	}

    /**
     * All steps share one try block, so if an earlier step throws, the later steps are skipped
     * silently.
     */
    public void stop() {
        try {
            paused = false;
            stopping = true;
            spatProcess.destroy();
            if (logThread != null)
                logThread.interrupt();
            passThroughServer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the matching files that equal no file in beforeLogFiles; e.g. before {a.log} and
     * after {a.log, a_2.log} yields {a_2.log}.
     */
    private File[] detectSecondaryLogFiles() {
        // iterate all log files in the module's directory
    	File[] afterLogFiles = listMatchingLogFiles();

        // now search for secondarylog files
    	Vector logfilevector = new Vector();
    	for (int i=0; i<afterLogFiles.length; i++) {
    		// is file new?
    		boolean foundold = false;
            for (int j=0; j<beforeLogFiles.length; j++) {
                if (beforeLogFiles[j].equals(afterLogFiles[i])) {
                	foundold = true;
                	break;
                }
            }
            if (!foundold)
            	logfilevector.add(afterLogFiles[i]);
    	}
    	return (File[])logfilevector.toArray(new File[0]);
    }

    /**
     * Synchronized because both the timer thread and run may call it; each source is deleted after
     * copying, so the exists check skips files that were already imported.
     */
    private synchronized void importSecondaryLogFiles() {
        if (secondaryLogFiles != null && controller != null) {
	        for (int i=0; i<secondaryLogFiles.length; i++) {
	            if (secondaryLogFiles[i].exists()) {
	                // import secondary log file into a new log file named after the controller's log file
	                Log spatlog = MainOptions.logManager.openLogFile(controller.logfilename[0].substring(0, controller.logfilename[0].lastIndexOf('.')+1)+new SimpleDateFormat("HHmmss").format(new Date())+"_"+i+".SPAT"+".spt");
	                try {
	                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(secondaryLogFiles[i]));
	                    byte[] buf = new byte[4096];
	                    int len = in.read(buf);
	                    while (len != -1) {
	                        spatlog.write(buf, 0, len);
	                        len = in.read(buf);
	                    }
	                    // The log is closed and compressed before the source file is deleted; an
	                    // IOException during the copy leaves the source in place.
	                    spatlog.close();
	                    spatlog.compress();
	                    in.close();
	                    secondaryLogFiles[i].delete();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
        }
    }
}
