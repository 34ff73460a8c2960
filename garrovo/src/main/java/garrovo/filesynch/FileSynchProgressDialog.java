/*
 * Shows a modal wait dialog while a background thread polls the shared FileSyncher for a read lock
 * on one file type. The constructor builds the panels, fetches the syncher and starts the polling
 * thread before the caller shows the dialog. Because the dialog is modal, show() blocks the caller
 * until closeDialog runs. Both a successful poll and a cancel end in closeDialog, and lockGained
 * then tells the caller which of the two ended the wait.
 */
package garrovo.filesynch;

import garrovo.MainOptions;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class FileSynchProgressDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JLabel jLabel = null;
  private JLabel topLabel = null;
  private JPanel jPanel = null;
  private JProgressBar progressBar = null;
  private JPanel jPanel1 = null;
  private JButton cancelButton = null;
  private JButton stopButton = null;
  /**
   * Set once the wait is over, either by the polling thread on success or by closeDialog on
   * cancel; it is read and written under the dialog's monitor.
   */
  private boolean done = false;
  private FileSyncher fileSyncher;
  private int type;
  /**
   * True only when the polling thread obtained a read lock, which the caller then holds and must
   * release through finishedReading.
   */
  private boolean lockGained = false;

  public FileSynchProgressDialog(Frame owner, int type) {
    super(owner);
    setup(type);
    setLocationRelativeTo(owner);
  }

  public FileSynchProgressDialog(Dialog owner, int type) {
    super(owner);
    setup(type);
    setLocationRelativeTo(owner);
  }

  /**
   * The type must be stored before initialize, because the label built there names the file type.
   * The syncher must be fetched before the polling thread starts using it.
   */
  private void setup(int type) {
    this.type = type;
    initialize();
    this.pack();      
    fileSyncher = MainOptions.getFileSyncher();
    startUpdateThread();
  }
  
  /**
   * Polls every 500 ms and sleeps before the first attempt, since FileSyncher.startReading opens
   * this dialog only after an immediate attempt has just failed.
   */
  private void startUpdateThread() {
    new Thread(new Runnable() {
      public void run() {
        progressBar.setIndeterminate(true);
        while (!done) {
          try {Thread.sleep(500);} catch (Exception exc) {}
          // Checking done and taking the lock in one synchronized block keeps a cancel from
          // slipping in between: once closeDialog has set done, no read lock is taken that nobody
          // would release.
          synchronized (FileSynchProgressDialog.this) {
            if (!done && fileSyncher.startReading(type)) {
              lockGained = true;
              done = true;
            }
          }
        }
        progressBar.setIndeterminate(false);
        closeDialog();
      }
    }, "Synch Progress").start();
  }

  public boolean lockGained() {
    synchronized (this) {
      return lockGained;
    }
  }

  /**
   * Setting done under the monitor ends the polling loop at its next check; hiding the modal
   * dialog returns control to the code blocked in show().
   */
  private void closeDialog() {
    synchronized (this) {
      done = true;
    }
    setVisible(false);
    dispose();
  }

  private void initialize() {
    this.setModal(true);
    this.setResizable(false);
    this.setTitle("File Synch");
    this.setContentPane(getJContentPane());
    this.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent e) {
        closeDialog();
      }
    });
  }

  private JPanel getJContentPane() {
    if (jContentPane == null) {
      topLabel = new JLabel();
      // Uses Swing's HTML label support to split the message over two lines; the type name comes
      // from SynchItem, for example "Proxy Files" for SYNCH_PROXY.
      topLabel.setText("<html>Updated " + SynchItem.getTypeName(type) + " are now being copied from<br>a remote file server.  Please wait...</html>");
      BorderLayout borderLayout = new BorderLayout();
      borderLayout.setHgap(20);
      borderLayout.setVgap(10);
      jLabel = new JLabel();
      jLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
      jLabel.setVerticalAlignment(SwingConstants.TOP);
      jContentPane = new JPanel();
      jContentPane.setLayout(borderLayout);
      jContentPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
      jContentPane.add(jLabel, BorderLayout.WEST);
      jContentPane.add(getJPanel(), BorderLayout.CENTER);
    }
    return jContentPane;
  }

  private JPanel getJPanel() {
    if (jPanel == null) {
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.gridy = 2;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.insets = new Insets(10, 0, 10, 0);
      gridBagConstraints1.gridy = 1;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      jPanel = new JPanel();
      jPanel.setLayout(new GridBagLayout());
      jPanel.add(topLabel, gridBagConstraints);
      jPanel.add(getProgressBar(), gridBagConstraints1);
      jPanel.add(getJPanel1(), gridBagConstraints2);
    }
    return jPanel;
  }

  private JProgressBar getProgressBar() {
    if (progressBar == null) {
      progressBar = new JProgressBar();
    }
    return progressBar;
  }

  private JPanel getJPanel1() {
    if (jPanel1 == null) {
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
      jPanel1 = new JPanel();
      jPanel1.setLayout(new GridBagLayout());
      jPanel1.add(getStopButton(), new GridBagConstraints());
      jPanel1.add(getCancelButton(), gridBagConstraints3);
    }
    return jPanel1;
  }

  private JButton getCancelButton() {
    if (cancelButton == null) {
      cancelButton = new JButton();
      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          closeDialog();
        }
      });
    }
    return cancelButton;
  }

  private JButton getStopButton() {
    if (stopButton == null) {
      stopButton = new JButton();
      stopButton.setText("Stop Updating");
      stopButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Only raises the syncher's stop flag. The dialog stays open and keeps polling until the
          // writer finishes and a read lock can be taken.
          fileSyncher.stopSynch();
        }
      });
    }
    return stopButton;
  }

}
