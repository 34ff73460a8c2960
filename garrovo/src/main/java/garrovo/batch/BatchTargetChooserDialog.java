/*
 * Hosts a BatchTargetChooserPanel in a dialog and forwards its public setters to that panel. The
 * panel is built from the parent MainFrame's frameManager and controller, then packed and
 * positioned. Log zipping is either run immediately or stored on the panel, depending on its
 * running-controller count. When the window opens, the panel is told it is shown as a dialog; on
 * close, the panel is shut down before the window is disposed.
 */
package garrovo.batch;

import garrovo.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class BatchTargetChooserDialog extends JDialog
{
    private BatchTargetChooserPanel chooserPanel;

    /**
     * Creates new BatchTargetChooser dialog
     */
    public BatchTargetChooserDialog(MainFrame parent,
            BatchTargetModel btm, boolean modal)
    {
        super(parent, modal);
        initComponents();
        // Created after initComponents; the window listeners registered there only run later, once
        // the window is shown or closed, when chooserPanel is already set.
        chooserPanel = new BatchTargetChooserPanel(parent, btm,
                false, parent.frameManager, parent.controller);
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(chooserPanel, BorderLayout.CENTER);
        pack();
        setTitle("Script Director");
        setLocationRelativeTo(parent);
        // Called last, after pack and centering, so anything it applies to this dialog's placement
        // comes after those defaults.
        chooserPanel.recallLastPosition(this);
    }

    /**
     * Set log filename to be zipped -- this is a deferred call if the job is still
     * running.
     */
    public void setZipTargetLogFilename(String filename)
    {
        // While the panel counts running controllers, the filename is only stored on the panel.
        // Otherwise the stored name is cleared and the controllers' log files are zipped right
        // away.
        if (chooserPanel.controllersRunning > 0)
        {
            // submitted job -- still running --
            // zip log files after jobs complete
            chooserPanel.zipTargetLogFilename = filename;
        }
        else
        {
            // already complete; zip now
            chooserPanel.zipTargetLogFilename = null;
            BatchTargetChooserPanel.zipTargetLogFiles(filename, this, chooserPanel.controllers);
        }
    }

    public void setMultitabForced(boolean b)
    {
        chooserPanel.setMultitabForced(b);
    }

    public void setSelectedJob(String s)
    {
        chooserPanel.setSelectedJob(s);
    }

    public void lookupPeersForJob()
    {
        chooserPanel.lookupPeersForJob();
    }

    public void setResultsOnlyMode(boolean b)
    {
        chooserPanel.setResultsOnlyMode(b);
    }

    private void initComponents()
    {
        // windowOpened fires only on the first time the window is shown, so shownAsDialog is
        // called once per dialog.
        addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent evt)
            {
                formWindowOpened(evt);
            }

            public void windowClosing(WindowEvent evt)
            {
                closeDialog(evt);
            }
        });
    }

    /**
     * Tells the chooser panel that it is shown in this dialog.
     */
    private void formWindowOpened(WindowEvent evt)
    {
        chooserPanel.shownAsDialog(this);
    }

    /**
     * The panel is shut down before the window is hidden and disposed.
     */
    private void closeDialog(WindowEvent evt)
    {
        chooserPanel.shutdown();
        setVisible(false);
        dispose();
    }
}
