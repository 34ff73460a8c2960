/*
 * Shows the JavaHelp help set packaged on the classpath in its own frame, or a text area with the
 * error message if the help set cannot be built. The constructor restores the window size and
 * position from the supplied preferences under the keys helpwidth, helpheight, helpx and helpy,
 * and closing the window writes the current values back under the same keys so the next frame
 * reopens where this one was left.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTextArea;

/**
 * GUI for viewing the help set stored in our JAR file<P>
 *
 */
public class HelpFrame extends JFrame {


    /** Reference to the preferences file */
    Preferences prefs;

    JHelp help;

    /** Creates new form HelpFrame */
    public HelpFrame(Preferences prefs) {
        this.prefs = prefs;

        // initComponents packs the still-empty frame; the setBounds call at the end of the
        // constructor then overrides that packed size with the stored or default bounds.
        initComponents();

        ImageIcon cornerIcon = new ImageIcon(getClass().getResource("/garrovo/images/Help16.gif"));
        setIconImage(cornerIcon.getImage());

        String helpHS = "/garrovo/help/GarroVo.hs";

        // Any exception while locating or parsing the help set replaces the viewer with a text
        // area naming the resource path and the exception message, so the frame still opens.
        try {
            URL hsURL = getClass().getResource(helpHS);

            // create a help set
            HelpSet hs = new HelpSet(null, hsURL);

            // create a help
            help = new JHelp(hs);

            // apply the same font to JHelp's components
            help.setFont(this.getFont());

            getContentPane().add(help, BorderLayout.CENTER);

        } catch (Exception e) {
            // show error message
            JTextArea errorArea = new JTextArea("Unable to open help file \"" + helpHS + "\"\n\n" + e.getMessage());
            getContentPane().add(errorArea, BorderLayout.CENTER);
        }

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int helpWidth = prefs.getInt("helpwidth", 700);
        int helpHeight = prefs.getInt("helpheight", 500);
        // Without stored values the window is centred; for example, on a 1280x1024 screen with the
        // default 700x500 size, x = (1280 - 700) / 2 = 290 and y = (1024 - 500) / 2 = 262.
        int locX = prefs.getInt("helpx", (screenSize.width - helpWidth) / 2);
        int locY = prefs.getInt("helpy", (screenSize.height - helpHeight) / 2);

        setBounds(locX, locY, helpWidth, helpHeight);
    }

    private void initComponents() {
        setTitle("CLI*manager Help");
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        pack();
    }

    /** Save the window bounds and close */
    private void exitForm(WindowEvent evt) {
        // These keys are the ones the constructor reads, so the saved bounds take effect the next
        // time a help frame is created.
        prefs.putInt("helpwidth", getWidth());
        prefs.putInt("helpheight", getHeight());
        prefs.putInt("helpx", getX());
        prefs.putInt("helpy", getY());

        dispose();
    }
}
