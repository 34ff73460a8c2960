package garrovo.batch;

import garrovo.AbstractControllerListener;
import garrovo.AddressBook;
import garrovo.Controller;
import garrovo.ControllerListener;
import garrovo.ControllerManager;
import garrovo.FrameManager;
import garrovo.PasswordIncorrectException;
import garrovo.PasswordPromptDialog;
import garrovo.PasswordRequiredException;
import garrovo.cliscript2.CLIScript2;
import garrovo.node.NodeInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class TargetControllerManager {
  String targetFilename;
  String[] arglist;
  BatchTargetModel btm;
  BatchTargetChooserPanel targetPanel = null;

  volatile int targetControllersRunning = 0;
  int targetIndex = 0;
  int jobType = BATCH;

  boolean canceled = false;

  private JProgressBar progressBar = null;

  Controller primaryController;

  private Controller[] targetControllers;

  public static int BATCH = 0;
  public static int CLISCRIPT = 1;
  public static int CLISCRIPT2 = 2;

  public void setProgressBar(JProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  public void setTargetPanel(BatchTargetChooserPanel targetPanel) {
    this.targetPanel = targetPanel;
  }

  public void cancel() {
    canceled = true;
    // Requires that a job has fetched controllers; before that, targetControllers is null.
    for (int i = 0; i < targetControllers.length; i++) {
      targetControllers[i].stopScript();
    }
  }

  /**
   * Runs a job (batch, cliscript, or cliscript2), possibly on multiple targets, with multiple tabs and threads.
   *
   * @param args Arguments appended to the script command when a target runs another iteration
   * @return a map from node name to status
   */
  public HashMap<String, Integer> runJobInMultipleTabs(Controller primarycontroller, String filename,
                                                       String[] targets, int threadCount, int jobtype, String[] args) {
    HashMap<String, Integer> results = new HashMap<String, Integer>();
    primaryController = primarycontroller;
    targetFilename = filename;
    arglist = args;
    jobType = jobtype;
    canceled = false;
    FrameManager frameManager = primaryController.frameManager;
    boolean guiMode = frameManager.guiMode;

    // Set a few controller variables to get the controller into batch target mode
    primaryController.runningFromBatchTargets = true;

    // Build the BatchTargetModel
    if (btm == null) {
      btm = new BatchTargetModel();
    } else {
      btm.removeAllTargets();
    }
    btm.setNodesPerRun(threadCount);
    for (int i = 0; i < targets.length; i++) {
      NodeInfo ni = primaryController.options.findNode(targets[i]);
      if (ni != null) {
        btm.add(ni);
      } else {
        results.put(targets[i], BatchTargetModel.UNREACHABLE);
      }
    }

    if (guiMode) {
      // If gui mode, check whether to prompt for variables values
      primaryController.batchDialog = new BatchParameterDialog(primaryController.mainFrame, true,
          primaryController.bjm,
          primaryController.frameManager);
    }
    // cliScriptMode is set for every job type, including BATCH.
    primaryController.bjm.cliScriptMode = true;

    char[] batchJobPassword = null;
    if (guiMode) {
      // If gui mode, need to set cli script mode
      primaryController.batchDialog.setCLIScriptMode(true);
    }
    // Password detection tries no password, then the address book's fixed password, then the
    // user's; each attempt opens the stream and closes it at once only to test decryption.
    primaryController.bjm.setBatchJobPassword(null);
    try {
      // Try using null password
      BufferedReader batchFile =
          new BufferedReader(new InputStreamReader(
              primaryController.bjm.getBatchStream()));
      batchFile.close();
    } catch (PasswordIncorrectException pie) {
    } catch (IOException ioe) {
    } catch (PasswordRequiredException pe) {
      try {
        // Try reading with standard password
        primaryController.bjm.setBatchJobPassword(AddressBook.staticpassword);
        BufferedReader batchFile =
            new BufferedReader(new InputStreamReader(
                primaryController.bjm.getBatchStream()));
        batchFile.close();
        batchJobPassword = AddressBook.staticpassword;
      } catch (FileNotFoundException fe2) {
      } catch (IOException ioe2) {
      } catch (PasswordRequiredException pe2) {
      } catch (PasswordIncorrectException pie2) {
        // File is encrypted with another password. Use a dialog to prompt the user for the password:
        if (primaryController.mainFrame != null) {
          PasswordPromptDialog d =
              new PasswordPromptDialog(null, true);
          d.setLocationRelativeTo(primaryController.mainFrame); // Center in mainFrame
          d.setNoPasswordAllowed(true); // Allow blank passwords
          d.setTitle("Encrypted Batch Job");
          d.setMessage("Enter a password to decrypt this batch job:");
          d.show();
          if (!d.wasCanceled()) {
            // The typed password is kept for target controllers only if opening the stream with it
            // succeeds.
            primaryController.bjm.setBatchJobPassword(d.getPassword());
            try {
              BufferedReader batchFile =
                  new BufferedReader(new InputStreamReader(
                      primaryController.bjm.getBatchStream()));
              batchFile.close();
              batchJobPassword = d.getPassword();
            } catch (FileNotFoundException fe) {
            } catch (IOException ioe) {
            } catch (PasswordRequiredException pe2) {
            } catch (PasswordIncorrectException pie) {
              primaryController.bjm.setBatchJobPassword(null);
              JOptionPane.showMessageDialog(primaryController.mainFrame,
                  "Incorrect password for encrypted batch job.",
                  "Password Incorrect",
                  JOptionPane.ERROR_MESSAGE);
              if (targetPanel != null) {
                targetPanel.setStarted(false);
              }
              // Every early return clears the panel's started state and reports the current model
              // statuses.
              return updateTargetNodeResults(targets, results);

            } catch (ScriptExpiredException pie) {
              JOptionPane.showMessageDialog(primaryController.mainFrame,
                  pie.getMessage(),
                  "Script Expired",
                  JOptionPane.ERROR_MESSAGE);
              if (targetPanel != null) {
                targetPanel.setStarted(false);
              }
              return updateTargetNodeResults(targets, results);
            }
          }
        } else {
          primaryController.term.println("This batch job is encrypted.");
        }
      } catch (ScriptExpiredException see2) {
        JOptionPane.showMessageDialog(primaryController.mainFrame,
            see2.getMessage(),
            "Script Expired",
            JOptionPane.ERROR_MESSAGE);
        if (targetPanel != null) {
          targetPanel.setStarted(false);
        }
        return updateTargetNodeResults(targets, results);
      }
    } catch (ScriptExpiredException pie) {
      JOptionPane.showMessageDialog(primaryController.mainFrame,
          pie.getMessage(),
          "Script Expired",
          JOptionPane.ERROR_MESSAGE);
      if (targetPanel != null) {
        targetPanel.setStarted(false);
      }
      return updateTargetNodeResults(targets, results);
    }
    // Process the body of the script - this prepares the list of prompt variables and numbered parameters
    if (jobType == BATCH) {
      // Parsing here also runs the parameter prompts once, so the targets receive the same values
      // instead of each prompting.
      primaryController.parseBatchFile(true, null, true);
    }
    if (jobType == CLISCRIPT || jobType == CLISCRIPT2) {
      // Run only the prompts of the cli script
      CLIScript2 script = new CLIScript2(primaryController, targetFilename, null);
      script.runPromptsOnly();
    }

    // Check if the user canceled while entering parameter values.
    if (primaryController.bjm.canceled == true) {

      if (targetPanel != null) {
        targetPanel.setStarted(false);
      }
      primaryController.printPrompt();
      return updateTargetNodeResults(targets, results);
    }

    // Store the prompt results for the run
    String[] varnames = primaryController.bjm.getUserVariableNames();
    String[] varvalues = primaryController.bjm.getUserVariableValues();

    if (progressBar != null) {
      progressBar.setString("Starting Controllers");
    }
    // Create a new controller manager if not established ...
    if (primaryController.controllerManager == null) {
      primaryController.controllerManager = new ControllerManager(primarycontroller.frameManager);
    }
    // Fetch idle CLI controllers, no more than needed for the targets
    this.targetControllers = primaryController.controllerManager.fetchIdleCLIControllers(Math.min(btm.getNodesPerRun(),
        btm.getRowCount()));

    targetControllersRunning = 0;
    // One listener instance is shared by every target controller, so its synchronized methods
    // serialize all callbacks and targetsComplete counts finished targets across all of them.
    ControllerListener multipleControllerListener = new AbstractControllerListener() {
      private int targetsComplete = 0;

      @Override
      public synchronized void commandComplete(Controller c) {
      
      // Process the results for this test target.
          int row = btm.getTargetForController(c);
          // Only rows still marked 5 (running) are handled; a row with no controller (-1) or in
          // any other status is ignored.
          if (row != -1 && btm.getStatus(row) == BatchTargetModel.CONNECTING) {
            // No selected nodes left means this target is finished; otherwise the script is issued
            // again for another iteration on the same target.
            if (c.nodeManager.getSelectedNodeCount() == 0) {
              // Done with this target, get next target:
              btm.setStatus(row, BatchTargetModel.UNREACHABLE);
              btm.setController(row, null);
              int rowIndex = getNextTarget();
              // Each controller decrements the running count once, when it finds no row left; the
              // wait loop below ends when all have done so.
              if (rowIndex >= btm.getRowCount()) {
                // All targets complete:
                targetControllersRunning--;
              } else {
                // Another target to go, run it:
                btm.setStatus(rowIndex, BatchTargetModel.CONNECTING);
                btm.setController(rowIndex, c);
                c.issueCLICommand("* " + btm.getName(rowIndex));
              }
            } else {
              // Continue execution with next iteration against current target:
              btm.setStatus(row, BatchTargetModel.RUNNING);
              // Arguments are appended space-separated after the quoted filename, e.g. args
              // {"a","b"} give script -nop "f" a b.
              String s = "";
              if (arglist != null) {
                for (int i = 0; i < arglist.length; i++) {
                  s = s + " " + arglist[i];
                }
              }
              c.issueCLICommand("script -nop \"" + targetFilename + "\"" + s);
            }
          }
    }

      @Override
      public synchronized void batchJobDone(Controller c) {
      targetsComplete++;
      if (progressBar != null) {
        progressBar.setValue(targetsComplete);
      }
      int row = btm.getTargetForController(c);
      try {
        // A missing node (findNode returning null) ends in the NullPointerException handler, so
        // the row is then marked failed too.
        if (c.nodeManager.findNode(btm.getName(row)).failedBatchJob) {
          btm.setStatus(row, BatchTargetModel.FAILED);
        } else {
          btm.setStatus(row, BatchTargetModel.COMPLETED);
        }
      } catch (NullPointerException e) {
        btm.setStatus(row, BatchTargetModel.FAILED);
      }
      // Print return values if there are any
      if (c.bjm.returnValues.size() > 0) {
        if (c.mainFrame != null) {
          // With a main frame, printing is queued on the event dispatch thread; the invokeAndWait
          // near the end waits for these queued prints.
          SwingUtilities.invokeLater(new ResultPrinterRunnable(c));
        } else {
          printResults(c);
        }
      }
      // The controller is logged out before it may be reused for the next target row.
      c.nodeManager.logoutFromSelected();
      c.updateConnectionStatus();
      // Done with this target, get next target:
      btm.setController(row, null);
      int rowIndex = getNextTarget();
      if (rowIndex >= btm.getRowCount()) {
        // All targets complete:
        targetControllersRunning--;
      } else {
        // Another target to go, run it:
        btm.setStatus(rowIndex, BatchTargetModel.CONNECTING);
        btm.setController(rowIndex, c);
        c.issueCLICommand("* " + btm.getName(rowIndex));
      }
    }
  };

    // Build a batch job listener to deal with return values:
    BatchJobListener batchJobListener = new BatchJobListener() {
      @Override
      public void returnValueChanged(String nodename, String varname, String varvalue) {
        // Let the model know the return varname = varvalue for the server nodename ...
        btm.setReturnValue(nodename, varname, varvalue);
      }
    };

  // Attach listeners & set parameters to each controller ...
  for (int i = 0; i < targetControllers.length; i++) {

    targetControllers[i].addControllerListener(multipleControllerListener);
    targetControllers[i].bjm.addBatchJobListener(batchJobListener);

    // Prompts for parameters already done above, copy those parameters here:
    targetControllers[i].bjm.setVariableNames(varnames);
    targetControllers[i].bjm.setParameters(varvalues);
    // May be null, which is the outcome when no password worked or none was needed.
    targetControllers[i].bjm.setBatchJobPassword(batchJobPassword);

    targetControllers[i].runningFromBatchTargets = true;
    targetControllers[i].runningFromMultipleTabs = true;
  }

  // Indices 0..length-1 are handed out directly in the loop below, so the shared counter starts at
  // the last one; getNextTarget pre-increments and gives the first unassigned row. Example: 3
  // controllers, 7 rows: counter starts at 2, later requests get 3, 4, 5, 6, then 7 and above mean
  // no more targets.
  targetIndex = targetControllers.length - 1;

  // Issue the commands ...
  for (int i = 0; i < targetControllers.length; i++) {
    // Status is set before the command is issued so commandComplete, which only acts on rows in
    // status 5, sees this row as running.
    btm.setStatus(btm.getName(i), BatchTargetModel.CONNECTING);
    btm.setController(i, targetControllers[i]);
    // Incremented before issuing, under the listener's lock that also guards the decrements.
    synchronized (multipleControllerListener) {
      targetControllersRunning++;
    }
    targetControllers[i].issueCLICommand("* " + btm.getName(i));
  }

  if (progressBar != null) {
    // Maximum is the total row count, matching targetsComplete, which batchJobDone raises once per
    // finished target.
    progressBar.setMaximum(btm.getRowCount());
    progressBar.setValue(0);
    progressBar.setIndeterminate(false);
    progressBar.setString(null);
  }

  // Wait for signal that either the jobs are done, or the user issued a break:
  while (targetControllersRunning > 0 && !canceled) {
    try {
      // Poll every half second
      Thread.sleep(500);
    } catch (InterruptedException e) {
    }
  }

  // Remove all the listeners we attached above ...
  for (int i = 0; i < targetControllers.length; i++) {
    targetControllers[i].removeControllerListener(multipleControllerListener);
    targetControllers[i].bjm.removeBatchJobListener(batchJobListener);

    targetControllers[i].runningFromBatchTargets = false;
    targetControllers[i].runningFromMultipleTabs = false;
  }

  // unset the controller fields that we set to signal batchtarget mode ...
  primaryController.runningFromBatchTargets = false;

  // Make sure the printResults are actually done executing:
  if (primaryController.mainFrame != null) {
    try {
      // An empty task queued after any ResultPrinterRunnable; waiting on it ensures earlier prints
      // have run before returning.
      SwingUtilities.invokeAndWait(new Runnable() {

        public void run() {
        }
      });
    } catch (Exception e) {
    }
  }

  if (targetPanel != null) {
    targetPanel.setStarted(false);
  }

  return updateTargetNodeResults(targets, results);
}

  /**
   * Fills the map of node name to status from the current state of the model.
   */
private HashMap<String, Integer> updateTargetNodeResults (String[] targets, HashMap<String, Integer> results) {
  for (int i = 0; i < btm.getRowCount(); i++) {
    results.put(btm.getName(i), btm.getStatus(i));
  }
  return results;

}

  /**
   * Used for batch targets mode - prints the results of a controller on the event dispatch thread.
   */
  private class ResultPrinterRunnable implements Runnable {
    Controller c;

    public ResultPrinterRunnable(Controller c) {
      this.c = c;
    }

    public void run() {
      printResults(c);
    }
  }

  private void printResults(Controller c) {
    Enumeration nodekeys = c.bjm.returnValues.keys();
    while (nodekeys.hasMoreElements()) {
      Object nodekey = nodekeys.nextElement();
      primaryController.term.println("Results from " + nodekey + ":");
      Hashtable valuehashtable = (Hashtable) c.bjm.returnValues.get(nodekey);
      Enumeration valuekeys = valuehashtable.keys();
      while (valuekeys.hasMoreElements()) {
        Object valuekey = valuekeys.nextElement();
        primaryController.term.println("   " + valuekey + " = " + valuehashtable.get(valuekey));
      }
    }
  }

  /**
   * Returns the index for the next target machine to run; an index at or past the row count means no more targets.
   */
  private synchronized int getNextTarget() {
    // Called from listener callbacks on several controllers; synchronized so two finishing
    // controllers never get the same row.
    targetIndex++;
    return targetIndex;
  }

}
