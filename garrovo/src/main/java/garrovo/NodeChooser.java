/*
 * Wraps NodeChooserPanel in a dialog. It builds a padded content pane holding the panel, installs
 * OK and Cancel handlers on the panel that close the dialog, and forwards configuration and result
 * queries to the panel. The two constructors differ only in taking a Dialog or a Frame as owner,
 * so the chooser can be opened from either.
 */
package garrovo;

import garrovo.node.NodeInfo;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class NodeChooser extends JDialog {
    private NodeChooserPanel nodeChooserPanel;

    /** Creates new form NodeChooser */
    public NodeChooser(Dialog parent, MainFrame mainFrame, boolean modal) {
        super(parent, modal);
        init(mainFrame);
        // Positioned after init has packed, so centering uses the final size.
        setLocationRelativeTo(parent);
    }

    public NodeChooser(Frame parent, MainFrame mainFrame, boolean modal) {
        super(parent, modal);
        init(mainFrame);
        setLocationRelativeTo(parent);
    }

    private void init(MainFrame mainFrame) {
        this.setTitle("Node Chooser");
        
        // Add some padding and set the content pane
        JPanel contentPane = new JPanel();
        contentPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        this.setContentPane(contentPane);
        
        nodeChooserPanel = new NodeChooserPanel(mainFrame);
        
        getContentPane().add(nodeChooserPanel, BorderLayout.CENTER);
        pack();
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        // OK and Cancel both just close the dialog; which one was pressed is read afterwards
        // through isCanceled and getSelectedNodes.
        nodeChooserPanel.setOkHandler(new Runnable() {
           public void run() {
               closeDialog(null);
           } 
        });
        nodeChooserPanel.setCancelHandler(new Runnable() {
           public void run() {
               closeDialog(null);
           } 
        });
    }

    public void setCancelHandler(Runnable cancelHandler) {
        nodeChooserPanel.setCancelHandler(cancelHandler);
    }

    public void setMultipleSelectionAllowed(boolean b) {
        nodeChooserPanel.setMultipleSelectionAllowed(b);
    }

    public void setOkHandler(Runnable okHandler) {
        nodeChooserPanel.setOkHandler(okHandler);
    }

    public void setOkLabel(String s) {
        nodeChooserPanel.setOkLabel(s);
    }

    public NodeInfo[] getSelectedNodes() {
        return nodeChooserPanel.getSelectedNodes();
    }

    public void grabFilterFocus() {
        nodeChooserPanel.grabFilterFocus();
    }

    public boolean isCanceled() {
        return nodeChooserPanel.isCanceled();
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // The guard makes repeated close requests harmless once the dialog is no longer showing.
        if (isShowing()) {
            setVisible(false);
            dispose();
        }
    }
        
}
