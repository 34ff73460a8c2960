/*
 * Shows the shared log upload queue in a table and lets the user turn uploading on or off, pick a
 * file-server profile, edit profiles and start an upload. The constructor builds the widgets
 * lazily through the getter chain in initialize(), then fills the profile list, then registers a
 * listener on LogManager.uploadQueue. After each upload() that listener re-evaluates whether the
 * Upload Now button is enabled. Closing the window removes the listener again. The checkbox state
 * and the chosen profile are stored in MainOptions.prefsNode, and files dropped onto the table are
 * queued and uploaded at once.
 */
package garrovo.log;

import garrovo.FileServerProfile;
import garrovo.MainOptions;
import garrovo.ftp.FTPProfileDialog;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class LogUploadDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JScrollPane scrollPane = null;
    /**
     * Table whose model is the shared LogManager.uploadQueue; it is also its own drop listener.
     */
    private LogUploadTable queueTable = null;
    private JPanel jPanel = null;
    private JCheckBox uploadCheckBox = null;
    private JComboBox fileServerComboBox = null;
    private JButton fileServerButton = null;
    private DefaultComboBoxModel fileServerComboBoxModel = null;
    private MainOptions options;
    private DropTarget dropTarget = null;

    private JPanel jPanel1 = null;

    private JButton uploadButton = null;

    /**
     * Kept in a field so the windowClosing handler can remove the same instance that the
     * constructor registered.
     */
    private Runnable uploadCompleteListener = null;
    
    public LogUploadDialog(JFrame owner, MainOptions options) {
        // The false argument makes the dialog non-modal, so the owner frame stays usable while the
        // queue is shown.
        super(owner, false);
        this.options = options;
        initialize();
        // Must run after initialize(), because it fills fileServerComboBoxModel, which is only
        // created while the content pane is built.
        getProfiles();
        // The queue runs this Runnable at the end of every upload() call so the button state
        // follows the queue's active entries.
        LogManager.uploadQueue.addUploadCompleteListener(uploadCompleteListener = new Runnable() { public void run() { checkUploadStatus(); }});
        setLocationRelativeTo(owner);
    }
    
    private void getProfiles() {
        // The saved name is read before the model is cleared, because clearing or adding items can
        // fire the combo's action listener, which rewrites this same preference.
        String uploadprofile = MainOptions.prefsNode.get("uploadlogprofile", null);
        Object[] profiles = MainOptions.getFTPProfiles();
        fileServerComboBoxModel.removeAllElements();
        for (int i=0; i<profiles.length; i++) {
            FileServerProfile profile = (FileServerProfile)profiles[i];
            // Profiles whose method is 1 are left out; LogUploadQueue.upload() only has branches
            // for methods 0 and 2.
            if (profile.method!=1) {
                fileServerComboBoxModel.addElement(profile);
                // The stored string comes from the selected item's toString(), and here it is
                // compared with profile.name; with no match, the model's default selection stays
                // in place.
                if (uploadprofile!=null && profile.name.equals(uploadprofile))
                    fileServerComboBox.setSelectedItem(profiles[i]);
            }
        }
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setSize(506, 346);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle("Log File Upload Queue");
        this.setContentPane(getJContentPane());
        // With DISPOSE_ON_CLOSE the dialog goes away, but the queue would still hold the listener
        // and keep calling checkUploadStatus() on it; removing it here stops that.
        this.addWindowListener(new WindowAdapter() {
           public void windowClosing(WindowEvent e) { LogManager.uploadQueue.removeUploadCompleteListener(uploadCompleteListener); }
        });
        // Safe to call here because getJContentPane() has already created both uploadCheckBox and
        // uploadButton, which this method dereferences.
        checkUploadStatus();
    }
    
    private void checkUploadStatus() {
        // Upload Now is enabled only when uploading is ticked and the queue reports at least one
        // active entry; for example, with the box ticked and every entry finished, the button is
        // disabled.
        uploadButton.setEnabled(uploadCheckBox.isSelected() && LogManager.uploadQueue.hasActiveEntries());
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            BorderLayout borderLayout = new BorderLayout();
            borderLayout.setVgap(10);
            jContentPane = new JPanel();
            jContentPane.setLayout(borderLayout);
            jContentPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            jContentPane.add(getJPanel(), BorderLayout.NORTH);
            jContentPane.add(getScrollPane(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes scrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(getQueueTable());
        }
        return scrollPane;
    }

    /**
     * This method initializes queueTable
     *
     * @return javax.swing.JTable
     */
    private JTable getQueueTable() {
        if (queueTable == null) {
            queueTable = new LogUploadTable();
            queueTable.setModel(LogManager.uploadQueue);
            // Columns are looked up by header text, so these names must match
            // LogUploadQueue.getColumnName(); a mismatch makes getColumn throw
            // IllegalArgumentException.
            queueTable.getColumn("Time").setPreferredWidth(100);
            queueTable.getColumn("Time").setMaxWidth(100);
            queueTable.getColumn("Time").setResizable(false);
            queueTable.getColumn("Status").setPreferredWidth(100);
            queueTable.getColumn("Status").setMaxWidth(80);
            queueTable.getColumn("Status").setResizable(false);
            // The table is both the drop component and the DropTargetListener, so drops land in
            // LogUploadTable.drop().
            dropTarget = new DropTarget(queueTable, queueTable);
            dropTarget.setDefaultActions(DnDConstants.ACTION_COPY);
            queueTable.setDropTarget(dropTarget);
        }
        return queueTable;
    }

    /**
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            BorderLayout borderLayout1 = new BorderLayout();
            borderLayout1.setHgap(5);
            borderLayout1.setHgap(5);
            jPanel = new JPanel();
            jPanel.setLayout(borderLayout1);
            jPanel.add(getUploadCheckBox(), BorderLayout.WEST);
            jPanel.add(getFileServerComboBox(), BorderLayout.CENTER);
            jPanel.add(getJPanel1(), BorderLayout.EAST);
        }
        return jPanel;
    }

    /**
     * This method initializes uploadCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getUploadCheckBox() {
        if (uploadCheckBox == null) {
            uploadCheckBox = new JCheckBox();
            uploadCheckBox.setText("Upload log files to:");
            // Starts from the stored "uploadlogs" preference, which defaults to false.
            uploadCheckBox.setSelected(MainOptions.prefsNode.getBoolean("uploadlogs", false));
            uploadCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Writes the new state to the preferences and to MainOptions.uploadLogs,
                    // refreshes the button, and only then asks the log manager to upload.
                    MainOptions.prefsNode.putBoolean("uploadlogs", uploadCheckBox.isSelected());
                    MainOptions.uploadLogs = uploadCheckBox.isSelected();
                    checkUploadStatus();
                    MainOptions.logManager.uploadLogs();
                }
            });
        }
        return uploadCheckBox;
    }

    /**
     * This method initializes fileServerComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getFileServerComboBox() {
        if (fileServerComboBox == null) {
            fileServerComboBox = new JComboBox();
            fileServerComboBoxModel = new DefaultComboBoxModel();
            fileServerComboBox.setModel(fileServerComboBoxModel);
            fileServerComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // When the selection is null, as happens while getProfiles() clears the
                        // model, toString() throws and the catch stores an empty string instead.
                        MainOptions.prefsNode.put("uploadlogprofile", fileServerComboBox.getSelectedItem().toString());
                    } catch (Exception exc) {
                        MainOptions.prefsNode.put("uploadlogprofile", "");
                    }
                }
            });
        }
        return fileServerComboBox;
    }

    /**
     * This method initializes fileServerButton
     *
     * @return javax.swing.JButton
     */
    private JButton getFileServerButton() {
        if (fileServerButton == null) {
            fileServerButton = new JButton();
            fileServerButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Ftp16.gif")));
            fileServerButton.setToolTipText("File Server Profiles...");
            fileServerButton.setMargin(new Insets(0, 0, 0, 0));
            fileServerButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The parent is the JFrame owner passed to the constructor, so the cast holds
                    // for dialogs built through this constructor.
                    FTPProfileDialog d = new FTPProfileDialog((JFrame)getThisDialog().getParent(), true, options);
                    d.selectProfile((FileServerProfile)fileServerComboBox.getSelectedItem());
                    d.show();
                    // After show() returns, the list is reloaded so that added, renamed or deleted
                    // profiles appear. The profile chosen in the profile dialog, if any, is then
                    // reselected.
                    getProfiles();
                    if (d.getSelectedProfile() != null)
                        fileServerComboBox.setSelectedItem(d.getSelectedProfile());
                }
            });
        }
        return fileServerButton;
    }

    /**
     * Lets anonymous listeners reach the dialog, since inside them "this" is the listener object.
     */
    private JDialog getThisDialog() {
        return this;
    }

    /**
     * A JTable that accepts files dragged in from the desktop as copy operations and queues them
     * for upload.
     */
    private class LogUploadTable extends JTable implements DropTargetListener {
        public void drop(DropTargetDropEvent event) {
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                Transferable t = event.getTransferable();
                try { 
                    // The drop has to be accepted before getTransferData() is called, or the file
                    // list cannot be read.
                    event.acceptDrop(DnDConstants.ACTION_COPY);
                    List l = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
                    for (int i=0; i<l.size(); i++) {
                        // Dropped files are queued with no NodeInfo through the one-argument
                        // add(), each one inserted at the top of the queue.
                        LogManager.uploadQueue.add((File)l.get(i));
                    }
                    // Uploads right after queueing, so a drop acts like pressing Upload Now.
                    MainOptions.logManager.uploadLogs();
                } catch (Exception exc) {
                    exc.printStackTrace();
                    event.rejectDrop();
                }
            } else {
                event.rejectDrop();
            }
        }
        public void dragOver(DropTargetDragEvent event) {
            // Accepting only file lists during the drag gives the user copy feedback for files and
            // a refusal for other data, such as text.
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                event.acceptDrag(DnDConstants.ACTION_COPY);
            else
                event.rejectDrag();
        }
        /**
         * Nothing needs doing on enter, exit or action change; dragOver() already decides
         * acceptance on every move.
         */
        public void dragEnter(DropTargetDragEvent event) {}
        public void dragExit(DropTargetEvent event) {}
        public void dropActionChanged(DropTargetDragEvent event) {}
    }

    /**
     * This method initializes jPanel1
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel1() {
        if (jPanel1 == null) {
            BorderLayout borderLayout2 = new BorderLayout();
            borderLayout2.setHgap(5);
            jPanel1 = new JPanel();
            jPanel1.setLayout(borderLayout2);
            jPanel1.add(getFileServerButton(), BorderLayout.WEST);
            // Puts the profile editor button to the left of Upload Now on the right-hand side of
            // the top row.
            jPanel1.add(getUploadButton(), BorderLayout.EAST);
        }
        return jPanel1;
    }

    /**
     * This method initializes uploadButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getUploadButton() {
        if (uploadButton == null) {
            uploadButton = new JButton();
            uploadButton.setMargin(new Insets(0, 0, 0, 0));
            uploadButton.setText("Upload Now");
            uploadButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Export16.gif")));
            uploadButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Asks the log manager to upload. The button is only enabled while
                    // checkUploadStatus() finds uploading ticked and active entries present.
                    MainOptions.logManager.uploadLogs();
                }
            });
        }
        return uploadButton;
    }
}
