/*
 * Builds a fixed notice panel that says settings are being saved and all sessions are being logged
 * out. An icon sits at the left, and the center holds a "Logging Out..." heading above a wrapped,
 * read-only message. Everything is built once in the constructor, and no method changes it
 * afterwards.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ShutdownPanel extends JPanel {

    private JPanel jPanel6;
    private JPanel jPanel21;
    private JTextArea description2;
    private JLabel iconLabel2;
    private JLabel jLabel1;

    public ShutdownPanel() {
        initComponents();
    }
    
    private void initComponents() {
        jPanel6 = new JPanel();
        jLabel1 = new JLabel();
        jPanel21 = new JPanel();
        description2 = new JTextArea();
        iconLabel2 = new JLabel();
        
        setLayout(new BorderLayout());

        // A black outer line around a raised bevel frames the panel so it stands out when shown
        // alone.
        setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0)), new BevelBorder(BevelBorder.RAISED)));
        // The 8-pixel vertical gap moves the icon down from the top edge.
        jPanel6.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 8));

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        // The image must be on the classpath at this path; if it is missing, getResource returns
        // null and the ImageIcon constructor fails.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/icon32.gif")));
        jLabel1.setVerticalAlignment(SwingConstants.TOP);
        jLabel1.setPreferredSize(new Dimension(40, 40));
        jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
        jPanel6.add(jLabel1);

        add(jPanel6, BorderLayout.WEST);

        jPanel21.setLayout(new BorderLayout());

        jPanel21.setBorder(new EmptyBorder(new Insets(0, 0, 10, 10)));
        description2.setBackground(Color.lightGray);
        description2.setEditable(false);
        description2.setLineWrap(true);
        description2.setRows(2);
        description2.setText("CLI*manager is saving your settings and logging out from all sessions.");
        description2.setWrapStyleWord(true);
        description2.setPreferredSize(new Dimension(300, 32));
        // A non-opaque text area lets the panel background show through, so the message reads like
        // a label.
        description2.setOpaque(false);
        jPanel21.add(description2, BorderLayout.CENTER);

        iconLabel2.setText("Logging Out...");
        iconLabel2.setPreferredSize(new Dimension(41, 38));
        jPanel21.add(iconLabel2, BorderLayout.NORTH);

        add(jPanel21, BorderLayout.CENTER);

    }
    
}
