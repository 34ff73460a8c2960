package garrovo;

import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Backs up the program's settings to a file, or restores them from one. A ".xml" file holds the
 * preferences only; a ".zip" file holds them as "preferences.xml" and, if chosen, the files of
 * the data folder under "data/".
 */
public class BackupSetupDialog extends javax.swing.JDialog {

    private static final String PREFS_ENTRY = "preferences.xml";
    private static final String DATA_ENTRY = "data/";

    private MainFrame mainFrame;

    /** true while set up for a restore, false for a backup */
    private boolean restoring = false;

    /** the file to restore from */
    private File restoreFile = null;

    /** Creates new form BackupSetupDialog */
    public BackupSetupDialog(JDialog parent, MainFrame mainFrame) {
        super(parent, true);
        this.mainFrame = mainFrame;
        initComponents();
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Asks what to back up and shows the dialog.
     */
    public void setupBackup() {
        restoring = false;
        setTitle("Back Up Settings");
        messageLabel.setText("Choose what to back up:");
        okButton.setText("Back Up...");
        pack();
        setVisible(true);
    }

    /**
     * Restores from the given file: a preferences file directly, a zip file after asking
     * which of its parts to restore.
     */
    public void setupRestore(File file) {
        restoring = true;
        restoreFile = file;
        if (!file.getName().toLowerCase().endsWith(".zip")) {
            restore(true, false);
            return;
        }
        setTitle("Restore Settings");
        messageLabel.setText("Choose what to restore from " + file.getName() + ":");
        okButton.setText("Restore");
        pack();
        setVisible(true);
    }

    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        messageLabel = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        preferencesCheckBox = new javax.swing.JCheckBox();
        dataFilesCheckBox = new javax.swing.JCheckBox();
        jPanel5 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        jPanel1.add(messageLabel, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new java.awt.GridLayout(2, 1));

        preferencesCheckBox.setSelected(true);
        preferencesCheckBox.setText("Settings and stored passwords");
        jPanel2.add(preferencesCheckBox);

        dataFilesCheckBox.setSelected(true);
        dataFilesCheckBox.setText("Files in the data folder");
        jPanel2.add(dataFilesCheckBox);

        jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jPanel5.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(null);
            }
        });
        jPanel5.add(cancelButton);

        jPanel1.add(jPanel5, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (restoring) {
            closeDialog(null);
            restore(preferencesCheckBox.isSelected(), dataFilesCheckBox.isSelected());
            return;
        }

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Back Up Settings");
        chooser.setSelectedFile(new File("garrovo_backup.zip"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        closeDialog(null);
        try {
            mainFrame.options.saveConfiguration();
            backup(file, preferencesCheckBox.isSelected(), dataFilesCheckBox.isSelected());
            JOptionPane.showMessageDialog(getParent(), "Settings backed up to\n" + file.getAbsolutePath(), "Back Up Settings", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getParent(), "Unable to back up to " + file + ":\n" + e, "Back Up Settings", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the preferences, and the data folder files if asked, to the given file.
     */
    static void backup(File file, boolean includeData) throws Exception {
        backup(file, true, includeData);
    }

    private static void backup(File file, boolean includePrefs, boolean includeData) throws Exception {
        Preferences root = Preferences.userNodeForPackage(GarroVo.class);
        root.flush();
        if (!file.getName().toLowerCase().endsWith(".zip")) {
            if (!includePrefs) {
                throw new Exception("An .xml backup holds only the settings");
            }
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                root.exportSubtree(out);
            } finally {
                out.close();
            }
            return;
        }
        ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            if (includePrefs) {
                zip.putNextEntry(new ZipEntry(PREFS_ENTRY));
                root.exportSubtree(zip);
                zip.closeEntry();
            }
            if (includeData) {
                File dataFolder = MainOptions.getDataFolder();
                addFiles(zip, dataFolder, DATA_ENTRY, file.getCanonicalFile());
            }
        } finally {
            zip.close();
        }
    }

    private static void addFiles(ZipOutputStream zip, File folder, String prefix, File exclude) throws Exception {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        byte[] buf = new byte[4096];
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                addFiles(zip, files[i], prefix + files[i].getName() + "/", exclude);
            } else if (!files[i].getCanonicalFile().equals(exclude)) {
                zip.putNextEntry(new ZipEntry(prefix + files[i].getName()));
                InputStream in = new BufferedInputStream(new FileInputStream(files[i]));
                int n;
                while ((n = in.read(buf)) != -1) {
                    zip.write(buf, 0, n);
                }
                in.close();
                zip.closeEntry();
            }
        }
    }

    private void restore(boolean preferences, boolean dataFiles) {
        try {
            restore(restoreFile, preferences, dataFiles);
            mainFrame.options.settingsRestored = true;
            JOptionPane.showMessageDialog(getParent(), "The settings have been restored.\nRestart GarroVo to use them.", "Restore Settings", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getParent(), "Unable to restore from " + restoreFile + ":\n" + e, "Restore Settings", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reads back what backup() wrote.
     */
    static void restore(File file, boolean preferences, boolean dataFiles) throws Exception {
        if (!file.getName().toLowerCase().endsWith(".zip")) {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                Preferences.importPreferences(in);
            } finally {
                in.close();
            }
            return;
        }
        File dataFolder = MainOptions.getDataFolder();
        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            byte[] buf = new byte[4096];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().equals(PREFS_ENTRY) && preferences) {
                    // importPreferences closes its stream, so the entry is read into memory first
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    int n;
                    while ((n = zip.read(buf)) != -1) {
                        bytes.write(buf, 0, n);
                    }
                    Preferences.importPreferences(new ByteArrayInputStream(bytes.toByteArray()));
                } else if (entry.getName().startsWith(DATA_ENTRY) && !entry.isDirectory() && dataFiles) {
                    File out = new File(dataFolder, entry.getName().substring(DATA_ENTRY.length()));
                    if (!out.getCanonicalPath().startsWith(dataFolder.getCanonicalPath() + File.separator)) {
                        throw new java.io.IOException("Invalid entry in zip file: " + entry.getName());
                    }
                    out.getParentFile().mkdirs();
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                    int n;
                    while ((n = zip.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                    os.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox dataFilesCheckBox;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JCheckBox preferencesCheckBox;
}
