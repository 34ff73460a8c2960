/*
 * Builds a Swing sidebar whose "Tasks" panel holds collapsible swingx task panes of hyperlinks,
 * and manages how that panel and any other panels share the sidebar's space. addTab and removeTab
 * keep one layout rule: a lone panel sits directly in the sidebar, and when a second panel arrives
 * both move into a tabbed pane that is attached on demand and detached again once only one tab is
 * left. The saved and recent connection hyperlinks each create their detail panel once, insert it
 * just below the link, and toggle it so that opening one hides the other. Subclasses supply
 * issueCommand, setSidebarOnRight and closeSidebar, which the detail panels and the tab logic call
 * back into.
 */
package garrovo.sidebar;

import garrovo.MainOptions;
import garrovo.SessionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXTaskPane;

/**
 * A nice sidebar.  It uses TaskPanes from the swingx project.
 */
public abstract class Sidebar extends javax.swing.JPanel {
    /**
     * Created the first time its hyperlink is pressed; the constructor presses it, so this is
     * non-null once construction finishes.
     */
    private SidebarRecentConnections recentConnectionsPanel=null;
    private SidebarListPanel commandHistoryPanel=null;
    private SidebarListPanel recentScriptsPanel=null;
    /**
     * Created lazily by savedConnectionsPressed and then kept, so its state survives being hidden
     * and shown again.
     */
    private SidebarSavedConnectionPanel sidebarSavedConnectionPanel=null;

    /** Creates new form Sidebar */
    public Sidebar() {
        // The order below matters: the components must exist before the swap icon is set, and the
        // recent connections panel must be built before cleanup or updateRecentConnections can
        // reach it.
        super();
        initComponents();
        updateSwapButton();
        // The tasks panel was added directly, with no tabbed pane, so this detaches it and leaves
        // the sidebar empty; removeTab then finds no tabs and no components and calls
        // closeSidebar. The panel is shown again through showTasksPanel.
        removeTab(tasksPanel);
        // Builds the recent connections panel and opens it under its link, so it is already
        // expanded when the tasks panel is first shown.
        recentConnectionsPressed(null);
        // Runs the close button's handler; the tasks panel is already detached, so this only
        // repeats the empty-sidebar check and closeSidebar call.
        closeButtonActionPerformed(null);
    }
    
    /**
     * Must be called before the sidebar panel is removed from the screen.
     */
    public void cleanup() {
        // Only the recent connections panel has cleanup work; the saved connections panel gets no
        // call here.
        if (recentConnectionsPanel!=null) recentConnectionsPanel.cleanup();
    }
    
    /**
     * Must be implemented by subclass to handle issuing a command from within the sidebar.
     * @param command command to issue
     */
    public abstract void issueCommand(String command);
    
    /**
     * Must be implemented by subclass to handle the sidebar swap button.
     * @param onRight true = swap to right, false = swap to left
     */
    public abstract void setSidebarOnRight(boolean onRight);

    /**
     * Must be implemented to close the sidebar once its last panel is removed.
     */
    public abstract void closeSidebar();

    /**
     * Updates the swap button based on the mode.
     */
    public void updateSwapButton() {
        // The icon shows the direction a press will move the sidebar: while it sits on the left,
        // the to-right arrow is shown.
        if (!MainOptions.getInstance().sideBarOnRight)
            swapButton.setIcon(new ImageIcon(getClass().
                getResource("/garrovo/images/SideBarToRight16.gif")));
        else swapButton.setIcon(new ImageIcon(getClass().
                getResource("/garrovo/images/SideBarToLeft16.gif")));
    }
    
    /**
     * Updates the recent connections panel.
     */
    public void updateRecentConnections() {
        // Passes the panel's own model back to setModel; before that panel exists there is nothing
        // to refresh.
        if (recentConnectionsPanel!=null)
            recentConnectionsPanel.setModel(recentConnectionsPanel.model);
    }

    /**
     * Uses the panel's name, "Tasks" from initComponents, as the tab title and selects it if it
     * ends up in the tab bar.
     */
    public void showTasksPanel() {
        addTab(tasksPanel.getName(), tasksPanel, true);
    }

    /**
     * Opens and selects a tab.  This should be used instead of setVisible.
     * @param title title to use for tab label
     * @param panel panel to add as a tab or select
     */
    public void addTab(String title,JPanel panel,boolean select) {
        // The name is set first because an existing panel's name becomes the title of its tab when
        // the tabbed pane is created later.
        panel.setName(title);
        // If it's already in the sidebar or in our tabbed pane (and we have a tabbed pane)
        if ((panel.getParent()==this)||
            ((panel.getParent()==tabbedPane)&&(tabbedPane!=null))) {
            // If it's in our tab bar and we've been asked to select it
            if ((select)&&(panel.getParent()==tabbedPane)) tabbedPane.setSelectedComponent(panel);
        } else {
            // If there's already something here, we have to put it in
            // our tab bar.
            if (getComponentCount()>0) {
                // If the tabbed pane was never added as the first part
                // of the sidebar and there's something there (the component
                // count is checked above), then add the tabbed pane to the
                // sidebar and the existing pane as the first tab.
                if (tabbedPane.getParent()==null) {
                    // Adding the current direct child to the tabbed pane also removes it from the
                    // sidebar, since a component has one parent. Example: with only Tasks showing,
                    // addTab("Notes", p, true) makes tabs Tasks and Notes and selects Notes.
                    tabbedPane.addTab(getComponent(0).getName(),getComponent(0));
                    // Attached only when a second panel arrives; removeTab detaches it again when
                    // one tab is left.
                    add(tabbedPane,BorderLayout.CENTER);
                }
                // Reached on every later addition too, while the tabbed pane is already attached
                // and is itself the sidebar's component.
                tabbedPane.addTab(title,panel);
                // When select is false the new tab is added behind the current selection.
                if (select) tabbedPane.setSelectedComponent(panel);
                // If there is nothing in the sidebar, simply add it to the sidebar.
            } else {
                // With a BorderLayout and no constraint this lands in CENTER, the same slot as the
                // tabbed pane.
                add(panel);
            }
        }
    }

    /**
     * Closes a tab pane.
     */
    public void removeTab(JPanel panel) {
        // A null panel is ignored, so neither the tab count nor closeSidebar is checked.
        if (panel==null) return;
        // If we have a tabbed pane as part of our sidebar
        if (tabbedPane.getParent()!=null) {
            // Remove this panel
            int index=tabbedPane.indexOfComponent(panel);
            // A panel that is not a tab gives index -1 and nothing is removed.
            if (index!=-1) tabbedPane.removeTabAt(index);
        } else {
            // With no tabbed pane attached the panel is a direct child; removing a panel that is
            // not there changes nothing.
            remove(panel);
        }
        // If we're down to one tabbed panel, remove the tabber.
        if (tabbedPane.getTabCount()==1) {
            // Collapses the tab bar: with two tabs, removing one leaves one, which is pulled out
            // of the tabbed pane and set directly in CENTER.
            remove(tabbedPane);
            // Adding the last tab's component elsewhere takes it out of the tabbed pane, so the
            // tab count drops to zero and a later addTab rebuilds the tab bar.
            add(tabbedPane.getComponentAt(0),BorderLayout.CENTER);
            // If we've removed everything, close the sidebar
        } else if (tabbedPane.getTabCount()==0) {
            // Both counts must be zero, so the sidebar closes only when no panel remains either in
            // tabs or directly.
            if (getComponentCount()==0) closeSidebar();
        }
    }

    // Adds a detail panel to the hierarchy of a hyperlink.
    private void addDetailPanel(JXHyperlink hyperlink,JPanel panel) {
        // The detail panel goes into the hyperlink's own container, the task pane content, so it
        // shows up inside the same task pane.
        Container parent=hyperlink.getParent();
        for (int i=0;i<parent.getComponentCount();i++) {
            if (parent.getComponent(i)==hyperlink) {
                // Inserted right after its hyperlink; toggleHyperlinkPanel relies on this to find
                // which link owns each panel.
                parent.add(panel,i+1);
                ((JComponent)parent).revalidate();
                // A hyperlink appears once in its parent, so the search stops at the first match.
                break;
            }
        }
    }

    // Toggles the hyperlink's pressed state and visibility of the panel.
    private void toggleHyperlinkPanel(JXHyperlink hyperlink,JPanel panel) {
        // Emulate an exclusive toggle button
        hyperlink.setSelected(!hyperlink.isSelected());
        // Panels are hidden for the others only when opening; closing just hides this panel below.
        if (hyperlink.isSelected()) {
            Container parent=panel.getParent();
            JXHyperlink lastHyperlink=null;
            // Walks the siblings in order, remembering the latest hyperlink, which by the
            // insertion rule is the owner of any panel that follows it.
            for (int i=0;i<parent.getComponentCount();i++) {
                Component component=parent.getComponent(i);
                // Hyperlinks and this panel itself are skipped, so only other detail panels are
                // hidden.
                if ((!(component instanceof JPanel))||(component==panel)) {
                    if (component instanceof JXHyperlink) {
                        lastHyperlink=(JXHyperlink)component;
                    }
                    continue;
                }
                // Example: with recent connections open, pressing Saved Connections hides the
                // recent panel and unselects the Recent Connections link.
                component.setVisible(false);
                // Deselecting keeps the other link's state in line with its hidden panel, so its
                // next press opens it again.
                if (lastHyperlink!=null)
                    lastHyperlink.setSelected(false);
            }
        }
        // The panel follows the link's new state, so a second press on the same link closes it.
        panel.setVisible(hyperlink.isSelected());
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Created here but left out of the sidebar; addTab attaches it only when two panels must
        // share the space.
        tabbedPane = new javax.swing.JTabbedPane();
        tasksPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        cornerToolBar = new javax.swing.JToolBar();
        swapButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        outerScrollPane = new javax.swing.JScrollPane();
        jXTaskPaneContainer1 = new org.jdesktop.swingx.JXTaskPaneContainer();
        connectTaskPane = new org.jdesktop.swingx.JXTaskPane();
        newConnectionHyperlink = new org.jdesktop.swingx.JXHyperlink();
        savedConnectionsHyperlink = new org.jdesktop.swingx.JXHyperlink();
        recentConnectionsHyperlink = new org.jdesktop.swingx.JXHyperlink();
        commandsTaskPane1 = new org.jdesktop.swingx.JXTaskPane();
        notesHyperlink = new org.jdesktop.swingx.JXHyperlink();
        recentDeviceCommandsHyperlink = new org.jdesktop.swingx.JXHyperlink();
        recentTypeCommandsHyperlink = new org.jdesktop.swingx.JXHyperlink();
        favouriteCommandsHyperlink1 = new org.jdesktop.swingx.JXHyperlink();
        translateHyperlink = new org.jdesktop.swingx.JXHyperlink();
        commandsTaskPane = new org.jdesktop.swingx.JXTaskPane();
        recentCommandsHyperlink = new org.jdesktop.swingx.JXHyperlink();
        favouriteCommandsHyperlink = new org.jdesktop.swingx.JXHyperlink();
        scriptsTaskPane = new org.jdesktop.swingx.JXTaskPane();
        recentScriptsHyperlink = new org.jdesktop.swingx.JXHyperlink();

        // Scroll layout keeps all tabs on a single row instead of wrapping.
        tabbedPane.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setFocusable(false);
        // BorderLayout is what lets addTab and removeTab swap panels in and out of CENTER.
        setLayout(new java.awt.BorderLayout());

        // This name becomes the tab title in showTasksPanel and whenever the panel is moved into
        // the tab bar.
        tasksPanel.setName("Tasks");
        tasksPanel.setLayout(new java.awt.BorderLayout());

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.setLayout(new java.awt.BorderLayout());

        // The corner toolbar at the top right of the tasks panel holds the swap and close buttons.
        cornerToolBar.setFloatable(false);
        cornerToolBar.setRollover(true);
        cornerToolBar.setBorderPainted(false);
        swapButton.setFocusable(false);
        swapButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        swapButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        swapButton.setRequestFocusEnabled(false);
        swapButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        swapButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                swapButtonActionPerformed(evt);
            }});

        cornerToolBar.add(swapButton);

        // Closing removes only the tasks panel; other panels in the sidebar stay.
        closeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/closewindow.gif")));
        closeButton.setFocusable(false);
        closeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        closeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }});

        cornerToolBar.add(closeButton);

        jPanel1.add(cornerToolBar, java.awt.BorderLayout.EAST);

        tasksPanel.add(jPanel1, java.awt.BorderLayout.PAGE_START);

        // Connect is the one pane that starts expanded and highlighted; the others start
        // collapsed.
        connectTaskPane.setScrollOnExpand(true);
        connectTaskPane.setSpecial(true);
        connectTaskPane.setTitle("Connect");
        connectTaskPane.setFocusable(false);
        // Every task pane shares this listener, so expanding or collapsing any of them moves the
        // highlight to it.
        connectTaskPane.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                taskPaneExpanded(evt);
            }});

        newConnectionHyperlink.setClickedColor(new java.awt.Color(0, 51, 255));
        newConnectionHyperlink.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
        newConnectionHyperlink.setText("New Connection");
        // Disabled from the start, so its handler is not reached by a click.
        newConnectionHyperlink.setEnabled(false);
        newConnectionHyperlink.setFocusable(false);
        newConnectionHyperlink.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newConnectionPressed(evt);
            }});

        connectTaskPane.getContentPane().add(newConnectionHyperlink);

        savedConnectionsHyperlink.setClickedColor(new java.awt.Color(0, 51, 255));
        savedConnectionsHyperlink.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/AddressBook16.gif")));
        savedConnectionsHyperlink.setText("Saved Connections");
        savedConnectionsHyperlink.setFocusable(false);
        savedConnectionsHyperlink.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                savedConnectionsPressed(evt);
            }});

        connectTaskPane.getContentPane().add(savedConnectionsHyperlink);

        recentConnectionsHyperlink.setClickedColor(new java.awt.Color(0, 51, 255));
        recentConnectionsHyperlink.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/History16.gif")));
        recentConnectionsHyperlink.setText("Recent Connections");
        recentConnectionsHyperlink.setFocusable(false);
        recentConnectionsHyperlink.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                recentConnectionsPressed(evt);
            }});

        connectTaskPane.getContentPane().add(recentConnectionsHyperlink);

        jXTaskPaneContainer1.add(connectTaskPane);

        // This pane is titled Context and holds the device specific links.
        commandsTaskPane1.setScrollOnExpand(true);
        commandsTaskPane1.setTitle("Context");
        commandsTaskPane1.setCollapsed(true);
        commandsTaskPane1.setFocusable(false);
        commandsTaskPane1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                taskPaneExpanded(evt);
            }});

        notesHyperlink.setClickedColor(new java.awt.Color(0, 51, 255));
        notesHyperlink.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
        notesHyperlink.setText("Notes for this device");
        notesHyperlink.setFocusable(false);
        notesHyperlink.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                notesHyperlinkrecentConnectionsPressed(evt);
            }});

        commandsTaskPane1.getContentPane().add(notesHyperlink);

        recentDeviceCommandsHyperlink.setClickedColor(new java.awt.Color(0, 51, 255));
        recentDeviceCommandsHyperlink.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/History16.gif")));
        recentDeviceCommandsHyperlink.setText("Recent commands on this device");
        // This link and several others below have no listener and stay disabled.
        recentDeviceCommandsHyperlink.setEnabled(false);
        recentDeviceCommandsHyperlink.setFocusable(false);
        commandsTaskPane1.getContentPane().add(recentDeviceCommandsHyperlink);

        recentTypeCommandsHyperlink.setClickedColor(new java.awt.Color(0, 51, 255));
        recentTypeCommandsHyperlink.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/History16.gif")));
        recentTypeCommandsHyperlink.setText("Recent commands on this type");
        recentTypeCommandsHyperlink.setEnabled(false);
        recentTypeCommandsHyperlink.setFocusable(false);
        commandsTaskPane1.getContentPane().add(recentTypeCommandsHyperlink);

        favouriteCommandsHyperlink1.setClickedColor(new java.awt.Color(0, 51, 255));
        favouriteCommandsHyperlink1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Bookmarks16.gif")));
        favouriteCommandsHyperlink1.setText("Favorites for...");
        favouriteCommandsHyperlink1.setEnabled(false);
        favouriteCommandsHyperlink1.setFocusable(false);
        commandsTaskPane1.getContentPane().add(favouriteCommandsHyperlink1);

        translateHyperlink.setClickedColor(new java.awt.Color(0, 51, 255));
        translateHyperlink.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Translate16.gif")));
        translateHyperlink.setText("Translate");
        translateHyperlink.setEnabled(false);
        translateHyperlink.setFocusable(false);
        commandsTaskPane1.getContentPane().add(translateHyperlink);

        jXTaskPaneContainer1.add(commandsTaskPane1);

        // Titled Commands; both of its links are disabled.
        commandsTaskPane.setScrollOnExpand(true);
        commandsTaskPane.setTitle("Commands");
        commandsTaskPane.setCollapsed(true);
        commandsTaskPane.setFocusable(false);
        commandsTaskPane.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                taskPaneExpanded(evt);
            }});

        recentCommandsHyperlink.setClickedColor(new java.awt.Color(0, 51, 255));
        recentCommandsHyperlink.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/History16.gif")));
        recentCommandsHyperlink.setText("Command History");
        recentCommandsHyperlink.setEnabled(false);
        recentCommandsHyperlink.setFocusable(false);
        commandsTaskPane.getContentPane().add(recentCommandsHyperlink);

        favouriteCommandsHyperlink.setClickedColor(new java.awt.Color(0, 51, 255));
        favouriteCommandsHyperlink.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Bookmarks16.gif")));
        favouriteCommandsHyperlink.setText("Favorites for...");
        favouriteCommandsHyperlink.setEnabled(false);
        favouriteCommandsHyperlink.setFocusable(false);
        commandsTaskPane.getContentPane().add(favouriteCommandsHyperlink);

        jXTaskPaneContainer1.add(commandsTaskPane);

        // The Scripts pane has one link, disabled like the others without handlers.
        scriptsTaskPane.setScrollOnExpand(true);
        scriptsTaskPane.setTitle("Scripts");
        scriptsTaskPane.setCollapsed(true);
        scriptsTaskPane.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                taskPaneExpanded(evt);
            }});

        recentScriptsHyperlink.setClickedColor(new java.awt.Color(0, 51, 255));
        recentScriptsHyperlink.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/History16.gif")));
        recentScriptsHyperlink.setText("Recent Scripts");
        recentScriptsHyperlink.setEnabled(false);
        recentScriptsHyperlink.setFocusable(false);
        scriptsTaskPane.getContentPane().add(recentScriptsHyperlink);

        jXTaskPaneContainer1.add(scriptsTaskPane);

        // The task pane container sits in a scroll pane so expanded panes and detail panels can
        // scroll when taller than the sidebar.
        outerScrollPane.setViewportView(jXTaskPaneContainer1);

        tasksPanel.add(outerScrollPane, java.awt.BorderLayout.CENTER);

        // The tasks panel starts as the sidebar's only component, which the constructor then
        // detaches.
        add(tasksPanel, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    private void taskPaneExpanded(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_taskPaneExpanded
        // Task panes fire other property changes as well; only changes to the collapsed state move
        // the highlight.
        if (!evt.getPropertyName().equalsIgnoreCase("collapsed")) return;
        // Any exception, such as a cast failure on a child that is not a task pane, is swallowed
        // and the highlight may be left partly updated.
        try {
            JXTaskPane source=(JXTaskPane)evt.getSource();
            for (int i=0;i<jXTaskPaneContainer1.getComponentCount();i++)
                ((JXTaskPane)jXTaskPaneContainer1.getComponent(i)).setSpecial(false);
            // The source is marked after all are cleared, so exactly one pane is highlighted,
            // whether it was just expanded or just collapsed.
            source.setSpecial(true);
        } catch (Exception ex) {
        }
}//GEN-LAST:event_taskPaneExpanded

    private void newConnectionPressed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newConnectionPressed
}//GEN-LAST:event_newConnectionPressed

    /**
     * The panel is built once and inserted under its link; later presses only toggle it.
     */
    private void savedConnectionsPressed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_savedConnectionsPressed
        if (sidebarSavedConnectionPanel==null) {
            sidebarSavedConnectionPanel=new SidebarSavedConnectionPanel() {
                public void connect(String command) {
                    // The chosen connection is passed to the subclass as a command string.
                    Sidebar.this.issueCommand(command);
                }
            };
            addDetailPanel(savedConnectionsHyperlink,sidebarSavedConnectionPanel);
        }
        toggleHyperlinkPanel(savedConnectionsHyperlink,sidebarSavedConnectionPanel);
    }//GEN-LAST:event_savedConnectionsPressed

    /**
     * Same lazy build as saved connections; the constructor's own call is the one that builds it.
     */
    private void recentConnectionsPressed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_recentConnectionsPressed
        if (recentConnectionsPanel==null) {
            recentConnectionsPanel=new SidebarRecentConnections() {
                public void connect(SessionInfo si) {
                    // The session's command is what gets issued, not the session itself.
                    Sidebar.this.issueCommand(si.getCommand());
                }
            };
            addDetailPanel(recentConnectionsHyperlink,recentConnectionsPanel);
        }
        toggleHyperlinkPanel(recentConnectionsHyperlink,recentConnectionsPanel);
}//GEN-LAST:event_recentConnectionsPressed

    /**
     * Also called by the constructor with a null event, which the handler does not use.
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        removeTab(tasksPanel);
    }//GEN-LAST:event_closeButtonActionPerformed

    private void swapButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_swapButtonActionPerformed
        // Reads the current side from MainOptions and asks for the opposite; the subclass applies
        // the change.
        setSidebarOnRight(!MainOptions.getInstance().sideBarOnRight);
    }//GEN-LAST:event_swapButtonActionPerformed

    private void notesHyperlinkrecentConnectionsPressed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_notesHyperlinkrecentConnectionsPressed
}//GEN-LAST:event_notesHyperlinkrecentConnectionsPressed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton closeButton;
    /**
     * Titled Commands in initComponents.
     */
    private org.jdesktop.swingx.JXTaskPane commandsTaskPane;
    /**
     * Titled Context in initComponents.
     */
    private org.jdesktop.swingx.JXTaskPane commandsTaskPane1;
    private org.jdesktop.swingx.JXTaskPane connectTaskPane;
    private javax.swing.JToolBar cornerToolBar;
    private org.jdesktop.swingx.JXHyperlink favouriteCommandsHyperlink;
    /**
     * The Favorites link in the Context pane.
     */
    private org.jdesktop.swingx.JXHyperlink favouriteCommandsHyperlink1;
    /**
     * The bordered header strip of the tasks panel that holds the corner toolbar.
     */
    private javax.swing.JPanel jPanel1;
    private org.jdesktop.swingx.JXTaskPaneContainer jXTaskPaneContainer1;
    private org.jdesktop.swingx.JXHyperlink newConnectionHyperlink;
    private org.jdesktop.swingx.JXHyperlink notesHyperlink;
    private javax.swing.JScrollPane outerScrollPane;
    private org.jdesktop.swingx.JXHyperlink recentCommandsHyperlink;
    private org.jdesktop.swingx.JXHyperlink recentConnectionsHyperlink;
    private org.jdesktop.swingx.JXHyperlink recentDeviceCommandsHyperlink;
    private org.jdesktop.swingx.JXHyperlink recentScriptsHyperlink;
    private org.jdesktop.swingx.JXHyperlink recentTypeCommandsHyperlink;
    private org.jdesktop.swingx.JXHyperlink savedConnectionsHyperlink;
    private org.jdesktop.swingx.JXTaskPane scriptsTaskPane;
    private javax.swing.JButton swapButton;
    /**
     * The tab bar that addTab attaches and removeTab detaches; it is never null after
     * initComponents.
     */
    private javax.swing.JTabbedPane tabbedPane;
    /**
     * The panel holding the task pane container and the header, named "Tasks".
     */
    private javax.swing.JPanel tasksPanel;
    private org.jdesktop.swingx.JXHyperlink translateHyperlink;
    // End of variables declaration//GEN-END:variables
}
