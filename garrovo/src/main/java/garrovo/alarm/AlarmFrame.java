/*
 * Wraps an AlarmPanel in a top-level window with its own icon and forwards the window's show and
 * close events to that panel. setPanel must run before the frame is first shown, because the shown
 * handler calls into alarmPanel without a null check.
 */
package garrovo.alarm;

import garrovo.MainFrame;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
*  Frame that displays an AlarmPanel.
*/
public class AlarmFrame extends JFrame 
{
    private AlarmPanel alarmPanel = null;
    private MainFrame mainFrame;

    
    /**
     * Constructor for an alarm frame.
     */
    public AlarmFrame(MainFrame mainFrame) 
    {
        // The listeners are registered before setPanel is called, so they depend on the field
        // being set later rather than at construction.
        this.mainFrame = mainFrame;
        initComponents();
    	Image icon = new ImageIcon(this.getClass().getResource("/garrovo/images/bangicon.gif")).getImage();
    	this.setIconImage(icon);
    }


    /**
     * Add the AlarmPanel to this frame
     */
    public void setPanel(AlarmPanel alarmPanel) {
        this.alarmPanel = alarmPanel;
        getContentPane().add(alarmPanel, BorderLayout.CENTER);
        // A height of zero means the panel has not been laid out yet, so the frame is sized to it;
        // a panel that already has a size keeps the frame as it is.
        if (alarmPanel.getHeight() == 0)
            pack();
    }
    
    
    /** Build the gui components */
    private void initComponents() {
        setTitle("Alarms");
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // At this point the content pane is still empty; setPanel packs again once the panel is
        // added.
        pack();
    }
    

    private void formComponentShown(ComponentEvent evt) {    
        alarmPanel.windowOpened(this);
    }

    /**
     * The panel is told about the close before the frame is hidden and released.
     */
    private void formWindowClosing(WindowEvent evt) {
        alarmPanel.windowClosed();        
        setVisible(false);
        dispose();
    }
}
