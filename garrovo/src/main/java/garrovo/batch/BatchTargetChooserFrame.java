package garrovo.batch;

import garrovo.Controller;
import garrovo.ControllerManager;
import garrovo.FrameManager;
import garrovo.LoginBanner;
import garrovo.MainOptions;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Standalone window that hosts a BatchTargetChooserPanel with its own options, frame manager and
 * controller, for running batch jobs outside the main application.
 */
public class BatchTargetChooserFrame extends JFrame {
    private BatchTargetChooserPanel chooserPanel;
    
    public BatchTargetChooserFrame() {
        // Try to enforce the X LaF... also disable drop shadows in popups.
        try {
            PlasticLookAndFeel.setTabStyle("metal");
            // Look-and-feel setup must happen before initComponents so components pick up these
            // defaults; any failure is swallowed and the default look and feel stays.
            UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
            Options.setPopupDropShadowEnabled(false);
            UIManager.put("jgoodies.popupDropShadowEnabled", Boolean.FALSE);
            // Replaces the UI delegate for every menu item created after this point with the class
            // named here.
            UIManager.getDefaults().put("MenuItemUI", "garrovo.WorkaroundMenuItemUI");

        }
        catch (Exception e) {
        }

        // Set up main UI
        initComponents();
        
        /* Generate the options, frame manager and controllers that the
         * chooser panel needs to run.
         */
        FrameManager frameManager = new FrameManager();
        // Options must be initialized before being handed to the frame manager, which the
        // controller and panel then read.
        MainOptions options = new MainOptions(LoginBanner.getDefaultUsername());
        options.initialize();
        frameManager.setOptions(options);
        Controller controller = new Controller(frameManager,null);
        // The controller and its manager reference each other, so both links are set after
        // construction.
        controller.parentFrame = this;
        ControllerManager controllerManager = new ControllerManager(frameManager);
        controllerManager.add(controller);
        controller.controllerManager = controllerManager;
        
        // Create the chooser panel
        chooserPanel = new BatchTargetChooserPanel(this,null,true,frameManager,controller);
        // The panel keeps a back-reference to this frame in addition to the one passed to its
        // constructor.
        chooserPanel.frame = this;
        // Add the chooser panel, set up size/visibility/attributes etc...
        getContentPane().add(chooserPanel,BorderLayout.CENTER);
        // pack must run before recallLastPosition so the frame has a realized size that the stored
        // position can be applied to.
        pack();
        // recallLastPosition needs to be run when the frame resides within the window manager
        chooserPanel.recallLastPosition(this);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Closing the window always ends the whole process via exitForm.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
    }

    /** Exit the Application */
    private void exitForm(WindowEvent evt) {
        // The panel is shut down before System.exit so its work can finish cleanup; System.exit
        // never returns.
        chooserPanel.shutdown();
        System.exit(0);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // show is the older equivalent of setVisible(true).
        new BatchTargetChooserFrame().show();
    }
}
