/*
 * Startup dialog that makes the user choose a local working directory, either by typing it or
 * through a chooser. Each caret change runs updateOkEnabled, which enables OK only for an
 * absolute, existing, writable directory. OK then proves the directory can be written by creating
 * and deleting a test file before the dialog closes, while Exit ends the whole program. Callers
 * read getSelectedDirectory once the dialog has closed.
 */
package garrovo;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.jdesktop.swingx.JXHeader;

public class WorkingDirectoryDialog extends JDialog {

    private JButton browseButton;
    private JButton exitButton;
    private JXHeader jXHeader1;
    private JXHeader jXHeader2;
    private JButton okButton;
    private JTextField textField;

    /**
     * initComponents must run first because it ends with pack, so the width and height used below
     * to center the dialog are its real size.
     */
    public WorkingDirectoryDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int) ((screensize.getWidth() / 2) - (getWidth() / 2)),
                (int) ((screensize.getHeight() / 2) - (getHeight() / 2)));
    }

    /**
     * Trims the field text; an empty field yields an empty path.
     */
    public String getSelectedDirectory() {
        return new File(textField.getText().trim()).getPath();
    }

    /**
     * Any exception from the File checks leaves valid false. OK becomes the Enter default only
     * while it is enabled.
     */
    private void updateOkEnabled() {
        boolean valid = false;
        try {
            if (textField.getText().trim().length() > 0) {
                File file = new File(textField.getText().trim());
                valid = (file.isDirectory() && file.canWrite() && file.isAbsolute());
            }
        } catch (Exception e) {/* do nothing */}
        okButton.setEnabled(valid);
        if (okButton.isEnabled()) {
            getRootPane().setDefaultButton(okButton);
        }
    }

    private void initComponents() {
        jXHeader1 = new JXHeader();
        textField = new JTextField();
        browseButton = new JButton();
        okButton = new JButton();
        exitButton = new JButton();
        jXHeader2 = new JXHeader();

        // Closing the window only disposes the dialog, unlike Exit, which stops the JVM.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("CLI*manager Startup");
        // Typing moves the caret, so validation runs again after every edit.
        textField.addCaretListener(new CaretListener() {

            public void caretUpdate(CaretEvent evt) {
                textFieldCaretUpdate(evt);
            }
        });

        browseButton.setText("Browse...");
        browseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        // Stays disabled until updateOkEnabled accepts the text.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        exitButton.setText("Exit");
        exitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        jXHeader2.setDescription("Before you can start CLI*manager for the first time, you must choose a local directory where data files will be stored.");
        jXHeader2.setTitle("Working Directory");
        // The header spans the full width at a fixed 79-pixel height, the text field grows from a
        // preferred 295 pixels, and OK and Exit stay right-aligned.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                addGroup(layout.createSequentialGroup().
                addContainerGap().
                addComponent(textField, GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE).
                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                addComponent(browseButton).
                addContainerGap()).
                addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().
                addContainerGap(286, Short.MAX_VALUE).
                addComponent(okButton).
                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                addComponent(exitButton).
                addContainerGap()).
                addComponent(jXHeader2, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                addGroup(layout.createSequentialGroup().
                addComponent(jXHeader2, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE).
                addGap(18, 18, 18).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                addComponent(textField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                addComponent(browseButton)).
                addGap(18, 18, 18).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                addComponent(exitButton).
                addComponent(okButton)).
                addContainerGap()));
        pack();
    }

    private void textFieldCaretUpdate(CaretEvent evt) {
        updateOkEnabled();
    }

    private void browseButtonActionPerformed(ActionEvent evt) {
        // 1 selects directories only
        String path = Utils.getPathFromChooser(this, 1, "Choose Working Directory", null, null, null);
        // A null result leaves the field unchanged; validation runs again in either case.
        if (path != null) {
            textField.setText(new File(path).getAbsolutePath());
        }
        updateOkEnabled();
    }

    /**
     * A file named writeTest is created in the chosen directory and then deleted, overwriting any
     * existing one. Any failure shows an error and returns early so the dialog stays open for
     * another choice.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        // check that directory is writable
        try {
            File f = new File(getSelectedDirectory(), "writeTest");
            PrintWriter pw = new PrintWriter(f);
            pw.print("This is a test to make sure that CLI*manager can write into the \"" + getSelectedDirectory() + "\" directory.");
            pw.close();
            f.delete();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "CLI*manager is unable to write into the chosen working directory.",
                    "Write Failed", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Only a passed write test gets here; hiding releases a modal caller, then dispose frees
        // the window.
        setVisible(false);
        dispose();
    }

    private void exitButtonActionPerformed(ActionEvent evt) {
        // Ends the whole program with status 0 instead of only closing the dialog.
        System.exit(0);
    }
}
