package garrovo.ftp;

import garrovo.FileServerProfile;
import garrovo.FrameManager;
import garrovo.MainOptions;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The list of file server profiles (FTP, URL and mapped path). New and Edit open
 * FTPPropertiesDialog on one profile; the profiles are kept by MainOptions. The profile selected
 * when the dialog closes is handed back to the caller.
 */
public class FTPProfileDialog extends JDialog {
    private MainOptions options;
    private DefaultListModel listModel = new DefaultListModel();
    private FileServerProfile selectedProfile = null;

    public FTPProfileDialog(Frame parent, boolean modal, FrameManager frameManager) {
        this(parent, modal, frameManager.options);
    }

    public FTPProfileDialog(Frame parent, boolean modal, MainOptions options) {
        super(parent, modal);
        this.options = options;
        initComponents();
        loadProfiles();
        updateButtons();
        getRootPane().setDefaultButton(closeButton);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Returns the profile selected in the list when the dialog closed, or null.
     */
    public FileServerProfile getSelectedProfile() {
        return selectedProfile;
    }

    /**
     * Selects the profile with the same name in the list (null clears the selection).
     */
    public void selectProfile(FileServerProfile profile) {
        profileList.clearSelection();
        if (profile == null)
            return;
        for (int i = 0; i < listModel.size(); i++) {
            if (((FileServerProfile) listModel.get(i)).name.equals(profile.name)) {
                profileList.setSelectedIndex(i);
                profileList.ensureIndexIsVisible(i);
                break;
            }
        }
    }

    private void loadProfiles() {
        FileServerProfile selected = (FileServerProfile) profileList.getSelectedValue();
        listModel.clear();
        Object[] profiles = MainOptions.getFTPProfiles();
        for (int i = 0; i < profiles.length; i++)
            listModel.addElement(profiles[i]);
        selectProfile(selected);
    }

    private void updateButtons() {
        boolean selected = profileList.getSelectedIndex() != -1;
        editButton.setEnabled(selected);
        deleteButton.setEnabled(selected);
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        profileList = new JList(listModel);
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        newButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        closeButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("File Server Profiles");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog();
            }
        });

        jPanel1.setLayout(new BorderLayout(10, 0));
        jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        profileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        profileList.setVisibleRowCount(10);
        profileList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                updateButtons();
            }
        });
        profileList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2 && profileList.getSelectedIndex() != -1)
                    editButtonActionPerformed();
            }
        });
        jScrollPane1.setViewportView(profileList);
        jScrollPane1.setPreferredSize(new java.awt.Dimension(220, 180));
        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        jPanel2.setLayout(new BorderLayout());
        jPanel3.setLayout(new GridLayout(0, 1, 0, 5));

        newButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Add16.gif")));
        newButton.setText("New...");
        newButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newButtonActionPerformed();
            }
        });
        jPanel3.add(newButton);

        editButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Ftp16.gif")));
        editButton.setText("Edit...");
        editButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed();
            }
        });
        jPanel3.add(editButton);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
        deleteButton.setText("Delete");
        deleteButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed();
            }
        });
        jPanel3.add(deleteButton);

        jPanel2.add(jPanel3, BorderLayout.NORTH);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog();
            }
        });
        jPanel2.add(closeButton, BorderLayout.SOUTH);

        jPanel1.add(jPanel2, BorderLayout.EAST);

        getContentPane().add(jPanel1, BorderLayout.CENTER);
    }

    private void newButtonActionPerformed() {
        FTPPropertiesDialog d = new FTPPropertiesDialog((Frame) getOwner(), true);
        d.show();
        FileServerProfile profile = d.getProfile();
        if (profile == null)
            return;
        if (MainOptions.getFTPProfile(profile.name) != null) {
            JOptionPane.showMessageDialog(this, "A profile named \"" + profile.name + "\" already exists.",
                    "File Server Profiles", JOptionPane.ERROR_MESSAGE);
            return;
        }
        options.saveFTPProfile(profile);
        loadProfiles();
        selectProfile(profile);
    }

    private void editButtonActionPerformed() {
        FileServerProfile profile = (FileServerProfile) profileList.getSelectedValue();
        String oldname = profile.name;
        FTPPropertiesDialog d = new FTPPropertiesDialog((Frame) getOwner(), true, profile);
        d.show();
        // the dialog changes the profile in place; a renamed profile replaces the old one
        if (!oldname.equals(profile.name)) {
            if (MainOptions.getFTPProfile(profile.name) != null) {
                JOptionPane.showMessageDialog(this, "A profile named \"" + profile.name + "\" already exists.",
                        "File Server Profiles", JOptionPane.ERROR_MESSAGE);
                profile.name = oldname;
            } else {
                options.removeFTPProfile(oldname);
            }
        }
        options.saveFTPProfile(profile);
        loadProfiles();
        selectProfile(profile);
    }

    private void deleteButtonActionPerformed() {
        FileServerProfile profile = (FileServerProfile) profileList.getSelectedValue();
        int rv = JOptionPane.showConfirmDialog(this, "Delete the \"" + profile.name + "\" profile?",
                "File Server Profiles", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (rv != JOptionPane.YES_OPTION)
            return;
        options.removeFTPProfile(profile.name);
        loadProfiles();
    }

    private void closeDialog() {
        selectedProfile = (FileServerProfile) profileList.getSelectedValue();
        setVisible(false);
        dispose();
    }

    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JList profileList;
    private JButton newButton;
    private JButton editButton;
    private JButton deleteButton;
    private JButton closeButton;
}
