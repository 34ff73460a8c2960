package garrovo;

import garrovo.node.NodeInfo;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

/**
 * Chooses nodes from the address books and connects to them: one node in the current tab,
 * several nodes each in a tab of its own, the first in the current tab.
 */
public class ConnectDialog extends javax.swing.JDialog {

    private MainFrame mainFrame;

    /** Creates new form ConnectDialog */
    public ConnectDialog(MainFrame parent, boolean modal) {
        super(parent, modal);
        mainFrame = parent;
        initComponents();
        pack();
        nodeChooserPanel.grabFilterFocus();
    }

    /**
     * Clears the node selection.
     */
    public void clear() {
        nodeChooserPanel.clearSelection();
    }

    /**
     * Selects the named nodes.
     */
    public void selectNodes(String[] names) {
        nodeChooserPanel.selectNodes(names);
    }

    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        nodeChooserPanel = new NodeChooserPanel(mainFrame);

        setTitle("Connect");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        nodeChooserPanel.setMultipleSelectionAllowed(true);
        nodeChooserPanel.setOkLabel("Connect");
        nodeChooserPanel.setOkHandler(new Runnable() {
            public void run() {
                connectButtonActionPerformed();
            }
        });
        nodeChooserPanel.setCancelHandler(new Runnable() {
            public void run() {
                closeDialog(null);
            }
        });
        jPanel1.add(nodeChooserPanel, BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
    }

    private void connectButtonActionPerformed() {
        NodeInfo[] nodes = nodeChooserPanel.getSelectedNodes();
        closeDialog(null);
        if (nodes.length == 1) {
            mainFrame.controller.issueConnect(nodes);
        } else if (nodes.length > 1) {
            mainFrame.addCLITabConnections(nodes, true);
        }
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private javax.swing.JPanel jPanel1;
    private NodeChooserPanel nodeChooserPanel;
}
