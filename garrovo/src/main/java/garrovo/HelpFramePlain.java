/*
 * Displays an HTML help page in a read-only editor pane and follows activated links the way a
 * small browser does. Each activated hyperlink event is followed first and then recorded by
 * addLinkToHistory, which keeps a list of at most 20 entries and a current index. The back and
 * forward actions only move that index, replay the stored entry through followHyperlink and
 * refresh the enabled state of the buttons. The toolbar holding the table-of-contents, back and
 * forward buttons is built but hidden right after construction.
 */
package garrovo;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.ImageIcon;

public class HelpFramePlain extends javax.swing.JFrame implements javax.swing.event.HyperlinkListener {

    // a history of our hyperlinks, so back/forward work just like a web browser
    private java.util.Vector history = new java.util.Vector(); // one entry for each hyperlinkEvent
    /**
     * -1 means nothing has been recorded yet; the first activated link moves it to 0, and the page
     * first loaded by the constructor is never added to the list.
     */
    private int historyIndex = -1; // points to the index we're currently at

    /** Creates new form HelpFramePlain */
    public HelpFramePlain(Window parent, String title, String helpfile) {
        initComponents();
        pack();

        ImageIcon cornerIcon = new ImageIcon(getClass().getResource("/garrovo/images/icon16.gif"));
        setIconImage(cornerIcon.getImage());

        jPanel1.setVisible(false);

        setTitle(title);

	     editorPane.addHyperlinkListener(this);
        try {
            // The help file path is resolved against the parent window's class, and only an
            // IOException is turned into an inline message in the pane.
            editorPane.setPage(parent.getClass().getResource(helpfile));
        } catch (IOException exc) {
            editorPane.setText("Unable to load "+helpfile+".");
        }

        // The frame copies the parent's size and is shifted 20 pixels right and down; because this
        // runs after pack, the parent's size replaces the packed one.
        Rectangle bounds = parent.getBounds();
        bounds.x = bounds.x + 20;
        bounds.y = bounds.y + 20;

        setBounds(bounds);
    }

    /**
     * Inserts the entry just after the current one and drops everything beyond it, as a browser
     * discards forward pages. For example, with [A, B, C] and index 0, adding D sets index 1,
     * gives [A, D, B, C], and the loop trims it to [A, D]. When a 21st entry arrives, the oldest
     * is removed and the index is lowered by one so it still points at the same entry.
     */
    public void addLinkToHistory(Object e) {
        historyIndex++;
        history.add(historyIndex, e);

        // cut out excess items at end
        for (int i = history.size() - 1; i > historyIndex; i--) {
            history.remove(i);
        }

        // don't let the history get over 20 items long, crop ends if necessary
        while (history.size() > 20) {
            history.removeElementAt(0);
            historyIndex--;
        }

        updateHistoryButtons();
    }


    /**
     * Event: A hyperlink was activated, follow it and record it in the history
     */
    public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
        if (e.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
            followHyperlink(e);
            addLinkToHistory(e);
        }
    }


    public void followHyperlink(Object e) {
        // take user to hyperlink

        if (e instanceof javax.swing.event.HyperlinkEvent) {
            // Links aimed at a named frame are passed to the HTMLDocument so only that frame
            // changes, instead of replacing the whole page.
            if (e instanceof javax.swing.text.html.HTMLFrameHyperlinkEvent) {
                javax.swing.text.html.HTMLFrameHyperlinkEvent evt =
                        (javax.swing.text.html.HTMLFrameHyperlinkEvent) e;
                javax.swing.text.html.HTMLDocument doc =
                        (javax.swing.text.html.HTMLDocument) editorPane.getDocument();

                doc.processHTMLFrameHyperlinkEvent(evt);
            } else {
                try {
                    // A page that fails to load only prints a stack trace; the pane keeps its old
                    // content and the caller still records the event in the history.
                    editorPane.setPage(((javax.swing.event.HyperlinkEvent) e).getURL());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        // Plain URL entries take this branch; an object of any other type is ignored.
        if (e instanceof java.net.URL) {
            try {
                editorPane.setPage((java.net.URL) e);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void historyBack() {
        // Going back stops at index 0, so the earliest recorded link is the farthest one can
        // return to.
        if (historyIndex > 0) {
            historyIndex--;
            followHyperlink(history.get(historyIndex));
            updateHistoryButtons();
        }
    }

    public void historyForward() {
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            followHyperlink(history.get(historyIndex));
            updateHistoryButtons();
        }
    }

    public void updateHistoryButtons() {
        // Back needs an earlier entry and forward a later one; both buttons start disabled and
        // only change when the history is updated or moved.
        backButton.setEnabled(
                historyIndex > 0 && history.size() > 0);
        forwardButton.setEnabled(historyIndex < history.size() - 1);
    }


    /**
     * Builds the editor inside a scroll pane in the centre and a top toolbar with the
     * table-of-contents button on the left and the back and forward buttons on the right.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new javax.swing.JScrollPane();
        editorPane = new javax.swing.JEditorPane();
        jPanel1 = new javax.swing.JPanel();
        tocButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        backButton = new javax.swing.JButton();
        forwardButton = new javax.swing.JButton();

        setTitle("CLI*manager Documentation");
        setFont(new java.awt.Font("SansSerif", 0, 12));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setMinimumSize(new java.awt.Dimension(200, 200));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(750, 400));
        editorPane.setEditable(false);
        editorPane.setFont(new java.awt.Font("Arial", 0, 11));
        jScrollPane1.setViewportView(editorPane);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(3, 3, 3, 3)));
        tocButton.setText("Table of Contents");
        tocButton.setFocusPainted(false);
        tocButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        tocButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tocButtonActionPerformed(evt);
            }
        });

        jPanel1.add(tocButton, java.awt.BorderLayout.WEST);

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 2, 0));

        backButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/expandleft.gif")));
        backButton.setText("Back");
        backButton.setFocusPainted(false);
        backButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        backButton.setEnabled(false);
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        });

        jPanel2.add(backButton);

        forwardButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/expandright.gif")));
        forwardButton.setText("Forward");
        forwardButton.setFocusPainted(false);
        forwardButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        forwardButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        forwardButton.setEnabled(false);
        forwardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                forwardButtonActionPerformed(evt);
            }
        });

        jPanel2.add(forwardButton);

        jPanel1.add(jPanel2, java.awt.BorderLayout.EAST);

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

    }//GEN-END:initComponents

    /**
     * If a history is present, go forward to the next item
     *
     * @param evt The event
     */
    private void forwardButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_forwardButtonActionPerformed
        historyForward();
    }//GEN-LAST:event_forwardButtonActionPerformed

    /**
     * If a history is present, go back to the previous item
     *
     * @param evt The event
     */
    private void backButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_backButtonActionPerformed
        historyBack();
    }//GEN-LAST:event_backButtonActionPerformed

    /**
     * Go to the top of the HTML file to show the table of contents
     *
     * @param evt The event
     */
    private void tocButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tocButtonActionPerformed
        // This only scrolls the current page to its top and does not reload the original help
        // file.
        jScrollPane1.getVerticalScrollBar().setValue(0);
    }//GEN-LAST:event_tocButtonActionPerformed

    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton backButton;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JEditorPane editorPane;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton tocButton;
    private javax.swing.JButton forwardButton;
// End of variables declaration//GEN-END:variables

}
