/*
 * Edits the name, index URL and enabled flag of a BatchServer, either a new blank one or one
 * passed in. OK is enabled only while the URL field has non-blank text. Pressing it checks that
 * the URL parses and ends in ".xml", then writes the trimmed values back into that same
 * BatchServer object and clears the canceled flag. Because fields are written only on a successful
 * OK, a cancelled dialog leaves the passed-in server unchanged. Callers read canceled and
 * getServer after the dialog closes.
 */
package garrovo.batch;

import garrovo.ClipboardMouseAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class BatchServerDialog extends JDialog
{
    /**
     * Holds either a fresh BatchServer or the caller's own instance; OK mutates it in place rather
     * than creating a copy.
     */
    BatchServer server = null;
    /**
     * Stays true unless okButtonActionPerformed gets past both URL checks.
     */
    boolean canceled = true;
    private JPanel jPanel6;
    private JPanel jPanel5;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JTextField nameField;
    private JButton okButton;
    private JButton cancelButton;
    private JTextField urlField;
    private JCheckBox enabledBox;
    private JLabel jLabel4;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JLabel jLabel1;

    /**
     * OK starts disabled because the URL field is empty; the caret handler enables it and makes it
     * the default button once text is typed.
     */
    public BatchServerDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        server = new BatchServer();
        initComponents();
        addClipboardAdapter();
        setLocationRelativeTo(parent);
        okButton.setEnabled(false);
    }

    public BatchServerDialog(Frame parent, boolean modal, BatchServer server)
    {
        super(parent, modal);
        this.server = server;
        initComponents();
        addClipboardAdapter();
        // Only a non-null name is copied into the field; the URL and enabled flag are copied as
        // they are.
        if (server.name != null)
        {
            nameField.setText(server.name);
        }
        urlField.setText(server.url);
        enabledBox.setSelected(server.enabled);
        setLocationRelativeTo(parent);
        getRootPane().setDefaultButton(okButton);
        // Calls the caret handler directly (it ignores its argument) so the OK button's state
        // matches the pre-filled URL before the user types anything.
        urlFieldCaretUpdate(null);
    }
    
    /**
     * A single adapter instance is shared by both text fields.
     */
    private void addClipboardAdapter()
    {
        ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();
        urlField.addMouseListener(clipboardAdapter);
        nameField.addMouseListener(clipboardAdapter);
    }

    public BatchServer getServer()
    {
        return server;
    }

    private void initComponents()
    {
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        jPanel4 = new JPanel();
        urlField = new JTextField();
        jPanel6 = new JPanel();
        nameField = new JTextField();
        jLabel4 = new JLabel();
        enabledBox = new JCheckBox();
        jPanel5 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setTitle("Remote Script Folder Properties");
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                BatchServerDialog.this.closeDialog(evt);
            }
        });

        jPanel1.setLayout(new BorderLayout(0, 10));

        jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel2.setLayout(new BorderLayout(5, 0));

        jPanel3.setLayout(new GridLayout(3, 0, 0, 2));

        jLabel2.setText("Index URL:");
        jPanel3.add(jLabel2);

        jLabel1.setText("Folder Name:");
        jPanel3.add(jLabel1);

        jLabel3.setText("Options:");
        jPanel3.add(jLabel3);

        jPanel2.add(jPanel3, BorderLayout.WEST);

        jPanel4.setLayout(new GridLayout(3, 0, 0, 2));

        urlField.setPreferredSize(new Dimension(350, 20));
        // Caret events fire on every edit and caret move, so the OK button's enabled state follows
        // the URL text as it changes.
        urlField.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent evt)
            {
                urlFieldCaretUpdate(evt);
            }
        });

        jPanel4.add(urlField);

        jPanel6.setLayout(new BorderLayout(5, 0));

        jPanel6.add(nameField, BorderLayout.CENTER);

        jLabel4.setText("(optional)");
        jPanel6.add(jLabel4, BorderLayout.EAST);

        jPanel4.add(jPanel6);

        enabledBox.setSelected(true);
        enabledBox.setText("Server enabled");
        jPanel4.add(enabledBox);

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        jPanel1.add(jPanel2, BorderLayout.CENTER);

        jPanel5.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });

        jPanel5.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel5.add(cancelButton);

        jPanel1.add(jPanel5, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }

    /**
     * Whitespace alone does not count, so a URL of "   " trims to empty and disables OK. The
     * default button is set only when OK is enabled and is not cleared when it is disabled again.
     */
    private void urlFieldCaretUpdate(CaretEvent evt)
    {
        // enable/disable OK button
        okButton.setEnabled(urlField.getText().trim().length() > 0);
        if (okButton.isEnabled()) getRootPane().setDefaultButton(okButton);
    }

    private void okButtonActionPerformed(ActionEvent evt)
    {
        try
        {
            // The URL object is built only to test its syntax and is then discarded; a string
            // without a known protocol, such as "index.xml", throws MalformedURLException and
            // keeps the dialog open.
            new URL(urlField.getText().trim());
        }
        catch (MalformedURLException e)
        {
            JOptionPane.showMessageDialog(
                    this,
                    "The specified server URL is invalid:\n" + urlField.getText().trim(),
                    "Script Server URL", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The suffix test is case-insensitive, so ".XML" passes, but a URL with a query string
        // such as "list.xml?x=1" fails.
        if (!urlField.getText().trim().toLowerCase().endsWith(".xml"))
        {
            JOptionPane.showMessageDialog(
                    this,
                    "The target URL must be an XML file.\n" + urlField.getText().trim(),
                    "XML File Expected", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Runs only after both checks pass. A blank name is stored as an empty string, which
        // BatchServer.getName treats as missing and so falls back to the URL.
        server.name = nameField.getText().trim();
        server.url = urlField.getText().trim();
        server.enabled = enabledBox.isSelected();
        canceled = false;
        closeDialog(null);
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        closeDialog(null);
    }

    /**
     * Does not change canceled; only the OK path clears it before calling here.
     */
    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }
}
