/*
 * Shows a dialog that collects a script entry's location (a file path or URL), an optional display
 * name and three option flags, and writes them into a BatchJobInfo when OK is pressed. One
 * constructor starts from a fresh BatchJobInfo, while the other fills the controls from an
 * existing one and disables every input when that job came from a URL. Edits in the filename field
 * decide whether OK is enabled and whether the name can be edited. OK checks the location before
 * copying the control values into job, while Cancel and closing the window set job to null, so
 * callers read job or getJob after the dialog closes to learn the outcome.
 */
package garrovo.batch;

import garrovo.ClipboardMouseAdapter;
import garrovo.MainFrame;
import garrovo.MainOptions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;

/**
 * This class is a dialog used to enter properties of an item in the Scripts
 * Menu, i.e. the filename/url, name, and options (startup button, disable,
 * etc.).
 */
public class BatchPropertiesDialog extends JDialog {

  // Classes that instantiate this dialog can read the filled-in job right
  // from here:
  public BatchJobInfo job;
  /**
   * Supplies the Preferences store that the file chooser uses to remember the last script
   * directory.
   */
  private MainFrame mainFrame;


  /**
   * Creates a Scripts Properties dialog to add a new job.
   */
  public BatchPropertiesDialog(MainFrame parent, boolean modal) {
    super(parent,modal);
    mainFrame=parent;
    job=new BatchJobInfo();
    initComponents();
    addClipboardAdapter();
    setLocationRelativeTo(parent);
    getRootPane().setDefaultButton(okButton);
    // The filename field starts empty and the caret listener only reacts to later edits, so OK has
    // to be disabled here until something is typed.
    okButton.setEnabled(false);

    // Double quotes are not allowed in the script name
    nameField.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        if(e.getKeyChar()=='"') e.consume();
      }
      public void keyReleased(KeyEvent e) {
        if(e.getKeyChar()=='"') e.consume();
      }
      public void keyTyped(KeyEvent e) {
        if(e.getKeyChar()=='"') e.consume();
      }
    }
    );

  }


  /**
   * Creates a Scripts Properties dialog to edit an existing job.
   */
  public BatchPropertiesDialog(MainFrame parent, boolean modal, BatchJobInfo job) {
    super(parent,modal);
    mainFrame=parent;
    // OK edits the passed object in place, so the caller's instance changes. Cancel only drops
    // this reference and leaves the caller's object as it was.
    this.job=job;
    initComponents();
    addClipboardAdapter();
    nameField.setText(job.name);
    filenameField.setText(job.filename);
    targetCheckBox.setSelected(job.targets);
    startupCheckBox.setSelected(job.startup);
    disableCheckBox.setSelected(!job.enabled);
    setLocationRelativeTo(parent);
    getRootPane().setDefaultButton(okButton);
    // Runs the caret handler's state update once, so OK and the name field match the loaded
    // filename straight away; the handler never reads its event argument, so null is accepted.
    filenameFieldCaretUpdate(null);
    targetCheckBoxActionPerformed(null);

    // A job loaded from a URL cannot be edited here: every input and the chooser are disabled,
    // leaving only OK and Cancel.
    if(job.fromurl) {
      filenameField.setEnabled(false);
      nameField.setEnabled(false);
      targetCheckBox.setEnabled(false);
      startupCheckBox.setEnabled(false);
      disableCheckBox.setEnabled(false);
      chooserButton.setEnabled(false);
    }
  }

  /**
   * A single adapter instance is shared by both text fields.
   */
  private void addClipboardAdapter() {
    ClipboardMouseAdapter clipboardAdapter=new ClipboardMouseAdapter();
    nameField.addMouseListener(clipboardAdapter);
    filenameField.addMouseListener(clipboardAdapter);
  }

  /**
   * Returns the job that this dialog added or edited, or null if the job
   * was cancelled (whether it was new or existing).
   */
  public BatchJobInfo getJob() {
    return job;
  }


  private void initComponents() {//GEN-BEGIN:initComponents
    mainPanel = new JPanel();
    labelsPanel = new JPanel();
    filenameLabel = new JLabel();
    nameLabel = new JLabel();
    optionsLabel = new JLabel();
    optionsPanel = new JPanel();
    filenameRowPanel = new JPanel();
    filenameField = new JTextField();
    chooserButton = new JButton();
    nameRowPanel = new JPanel();
    nameField = new JTextField();
    optionalLabel = new JLabel();
    startupCheckBox = new JCheckBox();
    disableCheckBox = new JCheckBox();
    targetCheckBox = new JCheckBox();
    buttonsContainer = new JPanel();
    buttonPanel = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();

    // Closing the window disposes it directly, and windowClosing routes through closeDialog.
    // Like Cancel, this path clears job.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Script Properties");
    setResizable(false);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        job=null;
        closeDialog(evt);
      }
    }
    );

    mainPanel.setLayout(new BorderLayout(5, 10));

    mainPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
    // Five rows with three labels means each label takes one row's height, so the labels line up
    // with the first three rows of the five-row options panel.
    labelsPanel.setLayout(new GridLayout(5, 0, 0, 2));

    filenameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    filenameLabel.setText("Filename or URL:");
    labelsPanel.add(filenameLabel);

    nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    nameLabel.setText("Script Name:");
    labelsPanel.add(nameLabel);

    optionsLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    optionsLabel.setText("Options:");
    labelsPanel.add(optionsLabel);

    mainPanel.add(labelsPanel, BorderLayout.WEST);

    optionsPanel.setLayout(new GridLayout(5, 0, 0, 2));

    filenameRowPanel.setLayout(new BorderLayout(5, 0));

    filenameField.addCaretListener(new CaretListener() {
      public void caretUpdate(CaretEvent evt) {
        filenameFieldCaretUpdate(evt);
      }
    }
    );

    filenameRowPanel.add(filenameField, BorderLayout.CENTER);

    // The icon resource must exist on the classpath; getResource returns null otherwise and the
    // icon cannot be built.
    chooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
    chooserButton.setMargin(new Insets(0, 0, 0, 0));
    chooserButton.setPreferredSize(new Dimension(20, 20));
    chooserButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        chooserButtonActionPerformed(evt);
      }
    }
    );

    filenameRowPanel.add(chooserButton, BorderLayout.EAST);

    optionsPanel.add(filenameRowPanel);

    nameRowPanel.setLayout(new BorderLayout(5, 0));

    // This preferred width mostly fixes the dialog's width once pack runs, because the dialog is
    // not resizable.
    nameField.setPreferredSize(new Dimension(350, 20));
    nameRowPanel.add(nameField, BorderLayout.CENTER);

    optionalLabel.setText("(optional)");
    nameRowPanel.add(optionalLabel, BorderLayout.EAST);

    optionsPanel.add(nameRowPanel);

    startupCheckBox.setText("Show a button in the startup banner");
    startupCheckBox.setMargin(new Insets(0, 0, 0, 0));
    optionsPanel.add(startupCheckBox);

    disableCheckBox.setText("Disable in the Script menu");
    disableCheckBox.setMargin(new Insets(0, 0, 0, 0));
    optionsPanel.add(disableCheckBox);

    targetCheckBox.setText("Run using the Script Director");
    targetCheckBox.setMargin(new Insets(0, 0, 0, 0));
    targetCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        targetCheckBoxActionPerformed(evt);
      }
    }
    );

    optionsPanel.add(targetCheckBox);

    mainPanel.add(optionsPanel, BorderLayout.CENTER);

    buttonsContainer.setLayout(new BorderLayout(0, 10));

    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    }
    );

    buttonPanel.add(okButton);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    }
    );

    buttonPanel.add(cancelButton);

    buttonsContainer.add(buttonPanel, BorderLayout.CENTER);

    mainPanel.add(buttonsContainer, BorderLayout.SOUTH);

    getContentPane().add(mainPanel, BorderLayout.CENTER);

    // Sizes the dialog to its components' preferred sizes; this has to run after every component
    // is added.
    pack();
  }//GEN-END:initComponents


  private void targetCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_targetCheckBoxActionPerformed
  }//GEN-LAST:event_targetCheckBoxActionPerformed


  private void filenameFieldCaretUpdate(CaretEvent evt) {//GEN-FIRST:event_filenameFieldCaretUpdate
    // Only whitespace counts as empty, so "   " leaves OK disabled and " a.txt " enables it.
    okButton.setEnabled(filenameField.getText().trim().length()>0);
    if(okButton.isEnabled()) getRootPane().setDefaultButton(okButton);
    // A name is only editable when a single file is given (no ';' list)
    nameField.setEnabled(filenameField.getText().indexOf(';')==-1);
    // A disabled name field also turns non-opaque, so its background no longer paints as an
    // editable field.
    nameField.setOpaque(nameField.isEnabled());
  }//GEN-LAST:event_filenameFieldCaretUpdate


  private void chooserButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chooserButtonActionPerformed
    JFileChooser chooser=new JFileChooser();
    FileFilter filter=new FileFilter() {
      // Directories are accepted so the user can navigate. The suffix match is case-sensitive, so
      // "RUN.TXT" is hidden while "run.txt" is shown.
      public boolean accept(File f) {
        String fileName=f.getName();
        return f.isDirectory() ||
          fileName.endsWith(".batch") ||
          fileName.endsWith(".cbj") ||
          fileName.endsWith(".txt") ||
          fileName.endsWith(".cli") ||
          fileName.endsWith(".pas");
      }
      public String getDescription() {
        return "CLI*manager Scripts (*.txt, *.batch, *.cbj, *.cli, *.pas)";
      }
    };
    chooser.setFileFilter(filter);
    chooser.setDialogTitle("Choose Script...");
    Preferences prefs=mainFrame.options.getPreferences();
    // Falls back to the Batch folder under the working directory until a chosen file has stored
    // its parent folder under "batchjobpath".
    String batchChooserPath=prefs.get("batchjobpath",new File(MainOptions.workingDirectory,"Batch").getAbsolutePath());
    chooser.setCurrentDirectory(new File(batchChooserPath));

    // Preselects the job's stored filename, not the text currently in the field, and skips this
    // when that value is null or empty.
    if(job.filename!=null && job.filename.length()>0) {
      chooser.setSelectedFile(new File(job.filename));
    }
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int returnVal=chooser.showDialog(this,"Choose");
    if(returnVal==JFileChooser.APPROVE_OPTION) {
      File file=chooser.getSelectedFile();
      // Stores the chosen file's folder so the next chooser opens there.
      prefs.put("batchjobpath",file.getParent());
      filenameField.setText(chooser.getSelectedFile().getAbsolutePath());
    }
  }//GEN-LAST:event_chooserButtonActionPerformed


  private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
    job.url=false;
    try {
      new URL(filenameField.getText().trim());
      job.url=true;
    }
    catch(MalformedURLException e) { }
    if(!job.url) {
      File file=new File(filenameField.getText().trim());
      // A missing path or a directory keeps the dialog open, and no job field other than url has
      // been changed at this point.
      if(!file.exists()||!file.isFile()) {
        JOptionPane.showMessageDialog(
          this,
          "The specified script filename is invalid:\n"+filenameField.getText(),
          "Script Filename",
          JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    // The name is stored exactly as typed, while the filename is trimmed to match the text that
    // was validated above.
    job.name=nameField.getText();
    job.filename=filenameField.getText().trim();
    job.startup=startupCheckBox.isSelected();
    job.enabled=!disableCheckBox.isSelected();
    job.targets=targetCheckBox.isSelected();
    closeDialog(null);
  }//GEN-LAST:event_okButtonActionPerformed


  private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
    // Clearing job tells the caller that nothing was accepted, for both new and existing jobs.
    job=null;
    closeDialog(null);
  }//GEN-LAST:event_cancelButtonActionPerformed


  /** Closes the dialog */
  private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
    // Hiding the dialog returns control to a caller blocked in a modal setVisible(true), and
    // dispose then releases the window's native resources.
    setVisible(false);
    dispose();
  }//GEN-LAST:event_closeDialog


  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JPanel buttonsContainer;
  private JPanel nameRowPanel;
  private JPanel filenameRowPanel;
  private JPanel optionsPanel;
  private JPanel labelsPanel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JTextField filenameField;
  private JTextField nameField;
  private JButton okButton;
  private JCheckBox disableCheckBox;
  private JCheckBox targetCheckBox;
  private JButton chooserButton;
  private JButton cancelButton;
  private JLabel optionalLabel;
  private JLabel optionsLabel;
  private JLabel filenameLabel;
  private JLabel nameLabel;
  private JCheckBox startupCheckBox;
  // End of variables declaration//GEN-END:variables

}
