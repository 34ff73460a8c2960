package garrovo.alarm;

import garrovo.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Dialog that displays an AlarmPanel.
 */
public class AlarmDialog extends JDialog {
    /**
     * Stays null until setPanel(); the dialog must not be shown or closed before that, because
     * both listeners call into the panel.
     */
    private AlarmPanel alarmPanel = null;
    private MainFrame mainFrame;

    
    /**
     * Constructor for an alarm dialog; the modal flag determines if it will block
     * parent windows when being displayed.
     */
    public AlarmDialog(MainFrame mainFrame, boolean modal) {
        super(mainFrame, modal);
        this.mainFrame = mainFrame;
        initComponents();
    }


    /**
     * Add the AlarmPanel to this dialog
     */
    public void setPanel(AlarmPanel alarmPanel) {
        this.alarmPanel = alarmPanel;
        getContentPane().add(alarmPanel, BorderLayout.CENTER);
        // Pack only when the panel has never been laid out. Otherwise the current size is kept.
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
                closeDialog(evt);
            }
        });

        // This first pack runs before any panel is added.
        pack();
    }
    

    private void formComponentShown(ComponentEvent evt) {    
        alarmPanel.windowOpened(this);
    }

    
    /**
     * The panel is told first, while the dialog still exists, then the dialog is hidden and
     * disposed.
     */
    private void closeDialog(WindowEvent evt) {
        alarmPanel.windowClosed();        
        setVisible(false);
        dispose();
    }
}
