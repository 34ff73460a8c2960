package garrovo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ConsoleFrame extends JFrame {
    MainFrame mainFrame;
    Document document;

    public ConsoleFrame(MainFrame parent) {
        initComponents();
        jTextArea1.setBackground(Color.white);
        ImageIcon cornerIcon = new ImageIcon(getClass().getResource("/garrovo/images/Console16.gif"));
        setIconImage(cornerIcon.getImage());
        mainFrame = parent;
        document = jTextArea1.getDocument();
        versionLabel.setText("CLI*manager "+GarroVo.versionString+" (built "+GarroVo.versionDate+")");
        getRootPane().setDefaultButton(closeButton);
    }

    public void addText(String newText) {
        StringBuffer buf = new StringBuffer(newText);
        int index = 0;
        while (index < buf.length()) {
            char c = buf.charAt(index);
            if (c == '\r' || c == '\u0000' || c == '\u0007' || c == '\u00FF') {
                buf.deleteCharAt(index);
            }
            else index++;
        }
        newText = buf.toString();

        try {
            document.insertString(document.getLength(), newText, null);

            // See if we need to trim the size of the console output to avoid
            // consuming too much memory.
            if (newText != null && newText.indexOf('\n') != -1) {
                int numberOfLines = document.getDefaultRootElement().getElementCount();
                if (numberOfLines > 500) {
                    document.remove(0,
                        document.getDefaultRootElement().getElement(
                            numberOfLines - 500).getStartOffset());
                }
            }

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (document.getLength() > 0) {
                        jTextArea1.setCaretPosition(document.getLength()-1);
                    }
                }
            });
        }
        catch (BadLocationException exc) { }
        catch (IllegalArgumentException exc) { }
    }

    public void gotoDefaultLocation() {
        Preferences prefs = MainOptions.prefsNode;
        int newX = prefs.getInt("consolewindowx", mainFrame.getX()-getWidth()*1/8);
        int newY = prefs.getInt("consolewindowy", mainFrame.getY()+mainFrame.getHeight()/2-getHeight()/2);
        int newWidth = prefs.getInt("consolewindowwidth", -1);
        int newHeight = prefs.getInt("consolewindowheight", -1);
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        if (newWidth != -1 && newHeight != -1) setSize(newWidth, newHeight);
        if (newX > screensize.width) newX = screensize.width-getWidth();
        if (newY > screensize.height) newY = screensize.height-getHeight();
        setLocation(newX, newY);
        if (newY + getHeight() > screensize.height) {
            setSize(getWidth(), screensize.height-newY-64);
        }
        if (newX + getWidth() > screensize.width && getWidth() > 500) setSize(500, getHeight());
    }

    private void initComponents()
    {
        jPanel4 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jPanel2 = new JPanel();
        jPanel1 = new JPanel();
        clearButton = new JButton();
        copyButton = new JButton();
        closeButton = new JButton();
        jPanel3 = new JPanel();
        versionLabel = new JLabel();
        messageLabel = new JLabel();
        getContentPane().setLayout(new BorderLayout(0, 5));

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("CLI*manager Console");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel4.setLayout(new BorderLayout(0, 5));

        jPanel4.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        jScrollPane1.setPreferredSize(new Dimension(600, 200));
        jTextArea1.setEditable(false);
        jTextArea1.setFont(new Font("Courier New", 0, 11));
        jTextArea1.setAutoscrolls(false);
        jScrollPane1.setViewportView(jTextArea1);

        jPanel4.add(jScrollPane1, BorderLayout.CENTER);

        jPanel2.setLayout(new BorderLayout());

        jPanel1.setLayout(new FlowLayout(2));

        clearButton.setText("Clear");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        jPanel1.add(clearButton);

        copyButton.setText("Copy");
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });

        jPanel1.add(copyButton);

        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        jPanel1.add(closeButton);

        jPanel2.add(jPanel1, BorderLayout.CENTER);

        jPanel3.setLayout(new BorderLayout());

        jPanel3.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));
        versionLabel.setFont(new Font("SansSerif", 1, 12));
        versionLabel.setForeground(new Color(1, 0, 0));
        versionLabel.setText("CLI*manager");
        jPanel3.add(versionLabel, BorderLayout.WEST);

        jPanel2.add(jPanel3, BorderLayout.WEST);

        jPanel4.add(jPanel2, BorderLayout.SOUTH);

        messageLabel.setFont(new Font("Dialog", 0, 12));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("This window shows raw output from all connections, which can be useful for debugging purposes.");
        jPanel4.add(messageLabel, BorderLayout.NORTH);

        getContentPane().add(jPanel4, BorderLayout.CENTER);

        pack();
    }

    private void formWindowClosing(WindowEvent evt)
    {
        Preferences prefs = MainOptions.prefsNode;
        prefs.putInt("consolewindowx", getX());
        prefs.putInt("consolewindowy", getY());
        prefs.putInt("consolewindowwidth", getWidth());
        prefs.putInt("consolewindowheight", getHeight());
        setVisible(false);
        mainFrame.setConsoleCheckBox(false);
    }


    private void closeButtonActionPerformed(ActionEvent evt)
    {
        closeConsole(null);
    }


    private void copyButtonActionPerformed(ActionEvent evt)
    {
        jTextArea1.selectAll();
        StringSelection contents = new StringSelection(jTextArea1.getSelectedText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
    }


    private void clearButtonActionPerformed(ActionEvent evt)
    {
        try {
            jTextArea1.getDocument().remove(0, jTextArea1.getDocument().getLength());
        }
        catch (BadLocationException exc) { }
    }

    private void closeConsole(WindowEvent evt) {
        formWindowClosing(null);
        dispose();
    }


    private JButton clearButton;
    private JButton closeButton;
    private JButton copyButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;
    private JLabel messageLabel;
    private JLabel versionLabel;

}
