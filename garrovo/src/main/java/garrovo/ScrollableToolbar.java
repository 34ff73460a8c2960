/*
 * Wraps a JToolBar in a scroll pane with hidden scroll bars and puts arrow buttons on the panel's
 * borders that scroll it in 24-pixel steps. On each resize, the button pair for the current
 * orientation is shown if the toolbar's preferred size exceeds the panel and hidden otherwise.
 * After every scroll or show, updateButtonStatus enables each button only while room remains in
 * its direction. Components passed to add(Component) go into the toolbar, while the panel itself
 * holds the buttons and the scroll pane. Orientation must go through setOrientation so the stored
 * value, which picks the scroll bar and buttons, matches the toolbar.
 */
package garrovo;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class ScrollableToolbar extends javax.swing.JPanel {

    /**
     * When false, panelResized does nothing, so button visibility no longer follows the panel
     * size.
     */
    private boolean scrollable = true;
    /**
     * Selects which scroll bar and button pair panelResized and updateButtonStatus use. Only
     * setOrientation keeps it in step with the toolbar.
     */
    private int orientation = JToolBar.HORIZONTAL;
    private javax.swing.JToolBar toolbar;
    private JButton rightButton;
    private JButton leftButton;
    private JButton topButton;
    private JButton bottomButton;
    private JScrollPane scrollPane;


    /**
     *  Constructor for the ScrollableToolbar object
     */
    public ScrollableToolbar() {
        initComponents();
    }


    /**
     *  Adds the component to the toolbar rather than to this panel.
     */
    public java.awt.Component add(java.awt.Component comp) {
        // Only this one-argument overload is redirected. add(Component, Object), which
        // initComponents uses, still places components on this panel.
        return toolbar.add(comp);
    }


    /**
     *  Sets the rollover attribute of the ScrollableToolbar object
     *
     *@param  b  The new rollover value
     */
    public void setRollover(boolean b) {
        toolbar.setRollover(b);
    }


    /**
     *  Sets the orientation attribute of the ScrollableToolbar object
     *
     *@param  o  The new orientation value
     */
    public void setOrientation(int o) {
        this.orientation = o;
        toolbar.setOrientation(o);
    }

    /**
     * If scrollbar turned off, hide all scroll buttons.
     */
    public void setScrollable(boolean b) {
        scrollable = b;
        // Setting true shows nothing by itself; the buttons reappear on the next resize that finds
        // the toolbar too large.
        if (b == false) {
            rightButton.setVisible(false);
            leftButton.setVisible(false);
            topButton.setVisible(false);
            bottomButton.setVisible(false);
        }
    }
    
    /**
     * Ignores layout changes; the panel keeps its own BorderLayout.
     */
    public void setLayout(java.awt.LayoutManager mgr) {
    }
    
    /**
     * Called by initComponents to set the layout.  The argument is ignored
     * and a BorderLayout is always used.
     */
    public void setPanelLayout(java.awt.LayoutManager mgr) {
        // Calls super.setLayout because this class's setLayout override ignores its argument.
        super.setLayout(new java.awt.BorderLayout());
    }


    /**
     *  This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        rightButton = new JButton();
        leftButton = new JButton();
        topButton = new JButton();
        bottomButton = new JButton();
        scrollPane = new JScrollPane();
        toolbar = new JToolBar();
        // The layout must be set before the add calls below so their BorderLayout constraints take
        // effect.
        setPanelLayout(new java.awt.BorderLayout());

        // Resizing is the only trigger that shows or hides the buttons, so a toolbar filled after
        // the last resize gets no buttons until the panel changes size.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                panelResized(evt);
            }
        });

        rightButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/right.gif")));
        rightButton.setFocusPainted(false);
        rightButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rightButton.setVisible(false);
        rightButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rightButtonActionPerformed(evt);
            }
        });

        // Uses the two-argument add, so the button goes on this panel's east border, not into the
        // toolbar.
        add(rightButton, java.awt.BorderLayout.EAST);

        leftButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/left.gif")));
        leftButton.setFocusPainted(false);
        leftButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        leftButton.setVisible(false);
        leftButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                leftButtonActionPerformed(evt);
            }
        });

        add(leftButton, java.awt.BorderLayout.WEST);

        topButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/smallup.gif")));
        topButton.setFocusPainted(false);
        topButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topButton.setVisible(false);
        topButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                topButtonActionPerformed(evt);
            }
        });

        add(topButton, java.awt.BorderLayout.NORTH);

        bottomButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/smalldown.gif")));
        bottomButton.setFocusPainted(false);
        bottomButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        bottomButton.setVisible(false);
        bottomButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bottomButtonActionPerformed(evt);
            }
        });

        add(bottomButton, java.awt.BorderLayout.SOUTH);

        // Both scroll bars are hidden, but the arrow handlers still move the view through their
        // values.
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        scrollPane.setViewportView(toolbar);

        add(scrollPane, java.awt.BorderLayout.CENTER);

    }


    /**
     *  Scrolls the toolbar left by one step.
     */
    private void leftButtonActionPerformed(ActionEvent evt) {
        JScrollBar sb = scrollPane.getHorizontalScrollBar();
        // Example: a value of 30 becomes 6. A value of 10 gives -14, which is clamped to the
        // minimum.
        int newValue = sb.getValue() - 24;
        if (newValue <= sb.getMinimum()) {
            newValue = sb.getMinimum();
        }
        sb.setValue(newValue);
        updateButtonStatus();
    }


    /**
     *  Scrolls the toolbar right by one step.
     */
    private void rightButtonActionPerformed(ActionEvent evt) {
        JScrollBar sb = scrollPane.getHorizontalScrollBar();
        int newValue = sb.getValue() + 24;
        // Example: value 100, width 200, maximum 320. The step gives 124, and 124 + 200 = 324 ≥
        // 320, so the value jumps to the maximum instead of leaving a gap under 24 pixels.
        if ((newValue + scrollPane.getWidth()) >= sb.getMaximum()) {
            newValue = sb.getMaximum();
        }
        sb.setValue(newValue);
        updateButtonStatus();
    }


    /**
     *  Scrolls the toolbar up by one step.
     */
    private void topButtonActionPerformed(ActionEvent evt) {
        JScrollBar sb = scrollPane.getVerticalScrollBar();
        int newValue = sb.getValue() - 24;
        if (newValue <= sb.getMinimum()) {
            newValue = sb.getMinimum();
        }
        sb.setValue(newValue);
        updateButtonStatus();
    }


    /**
     *  Scrolls the toolbar down by one step.
     */
    private void bottomButtonActionPerformed(ActionEvent evt) {
        JScrollBar sb = scrollPane.getVerticalScrollBar();
        int newValue = sb.getValue() + 24;
        // Same end test as the right button, using the pane height instead of its width.
        if ((newValue + scrollPane.getHeight()) >= sb.getMaximum()) {
            newValue = sb.getMaximum();
        }
        sb.setValue(newValue);
        updateButtonStatus();
    }


    /**
     *  Enables each scroll button only while scrolling in its direction is possible.
     */
    private void updateButtonStatus() {
        if (this.orientation == JToolBar.HORIZONTAL) {
            JScrollBar sb = scrollPane.getHorizontalScrollBar();
            // Example: value 96, width 200, maximum 320. 296 < 320 keeps right enabled, and 96 > 0
            // keeps left enabled. At value 120 the sum reaches 320, so right turns off.
            rightButton.setEnabled((sb.getValue() + scrollPane.getWidth()) < sb.getMaximum());
            leftButton.setEnabled(sb.getValue() > sb.getMinimum());
        }
        if (this.orientation == JToolBar.VERTICAL) {
            JScrollBar sb = scrollPane.getVerticalScrollBar();
            bottomButton.setEnabled((sb.getValue() + scrollPane.getHeight()) < sb.getMaximum());
            topButton.setEnabled(sb.getValue() > sb.getMinimum());
        }
    }


    /**
     *  Shows the scroll buttons when the toolbar does not fit into the panel.
     */
    private void panelResized(java.awt.event.ComponentEvent evt) {
        if (scrollable) {
            if (orientation == JToolBar.HORIZONTAL) {
                // Example: a 300-pixel-wide panel holding a toolbar that prefers 450 pixels shows
                // both arrows. Widening the panel to 450 or more hides them again.
                if (getWidth() < toolbar.getPreferredSize().getWidth()) {
                    rightButton.setVisible(true);
                    leftButton.setVisible(true);
                    updateButtonStatus();
                }
                else {
                    rightButton.setVisible(false);
                    leftButton.setVisible(false);
                }
            }
            if (orientation == JToolBar.VERTICAL) {
                if (getHeight() < toolbar.getPreferredSize().getHeight()) {
                    topButton.setVisible(true);
                    bottomButton.setVisible(true);
                    updateButtonStatus();
                }
                else {
                    topButton.setVisible(false);
                    bottomButton.setVisible(false);
                }
            }
        }
    }

}
