/*
 * Builds the right-click menu of a TermArea with three clipboard items and four alarm
 * acknowledgement items. All seven are created disabled, and the alarm items are also hidden.
 * prepare() recomputes which items are enabled and visible from the text selection, the system
 * clipboard, the selected alarm marker and MainOptions. Until prepare() runs, the menu shows only
 * greyed clipboard items. Clipboard items delegate to TermArea methods. Each alarm item passes its
 * own type code, 0 to 3, to ackAlarm, which collects a reason through AlarmAckDialog and forwards
 * it to MainOptions.ackAlarmsInCLIServers.
 */
package garrovo.term2;

import garrovo.MainOptions;
import garrovo.alarm.AlarmAckDialog;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class TermPopupMenu extends JPopupMenu {
  private TermArea termArea;   // Parent component
  /**
   * Each item field is bound by createMenu, and prepare() reassigns its enabled and visible state.
   */
  protected JMenuItem clipCopyPasteMenuItem;
  protected JMenuItem clipCopyMenuItem;
  protected JMenuItem clipPasteMenuItem;
  protected JMenuItem clipAckAlarmMenuItem;
  protected JMenuItem clipUnackAlarmMenuItem;
  protected JMenuItem clipAutoackAlarmMenuItem;
  protected JMenuItem clipAutoackAlarmOffMenuItem;

  /**
   * createMenu runs here, so every instance already holds the seven built-in items before any
   * caller adds more.
   */
  public TermPopupMenu(TermArea termArea) {
    this.termArea = termArea;
    createMenu();
  }

  /**
   * Items added here are appended after the built-in ones, and prepare() never changes their
   * state.
   */
  public void addMenuItem(JMenuItem item) {
    add(item);
  }

  /**
   * Each call creates and appends a fresh set of seven items and rebinds the fields to the new
   * set, so items from an earlier call stay in the menu but are no longer reached by prepare().
   * Icons are loaded from the classpath under /garrovo/images.
   */
  public void createMenu() {
    clipCopyPasteMenuItem = new JMenuItem();
    clipCopyMenuItem = new JMenuItem();
    clipPasteMenuItem = new JMenuItem();
    clipAckAlarmMenuItem = new JMenuItem();
    clipUnackAlarmMenuItem = new JMenuItem();
    clipAutoackAlarmMenuItem = new JMenuItem();
    clipAutoackAlarmOffMenuItem = new JMenuItem();

    //----- Copy and Paste popup menu item
    clipCopyPasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
    clipCopyPasteMenuItem.setText("Copy and Paste");
    clipCopyPasteMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/CopyPaste16.gif")));
    clipCopyPasteMenuItem.setEnabled(false);
    clipCopyPasteMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        clipCopyPasteMenuItemActionPerformed(evt);
      }
    });
    add(clipCopyPasteMenuItem);
    //----- Copy popup menu item
    clipCopyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
    clipCopyMenuItem.setText("Copy");
    clipCopyMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
    clipCopyMenuItem.setEnabled(false);
    clipCopyMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        clipCopyMenuItemActionPerformed(evt);
      }
    });
    add(clipCopyMenuItem);

    //----- Paste popup menu item
    clipPasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
    clipPasteMenuItem.setText("Paste");
    clipPasteMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Paste16.gif")));
    clipPasteMenuItem.setEnabled(false);
    clipPasteMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        clipPasteMenuItemActionPerformed(evt);
      }
    });
    add(clipPasteMenuItem);

    //----- Acknowledge popup menu item
    clipAckAlarmMenuItem.setText("Acknowledge");
    clipAckAlarmMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));     
    clipAckAlarmMenuItem.setEnabled(false);
    clipAckAlarmMenuItem.setVisible(false);
    clipAckAlarmMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Type code 0 means acknowledge; the same code is given to the dialog and to the CLI
        // servers.
        ackAlarm(0);
      }
    });
    add(clipAckAlarmMenuItem);
    //----- Un-Acknowledge popup menu item
    clipUnackAlarmMenuItem.setText("Unacknowledge");
    clipUnackAlarmMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));     
    clipUnackAlarmMenuItem.setEnabled(false);
    clipUnackAlarmMenuItem.setVisible(false);
    clipUnackAlarmMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Type code 1 means unacknowledge.
        ackAlarm(1);
      }
    });
    add(clipUnackAlarmMenuItem);
    //----- Auto-Acknowledge popup menu item
    clipAutoackAlarmMenuItem.setText("Auto-Acknowledge");
    clipAutoackAlarmMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));     
    clipAutoackAlarmMenuItem.setEnabled(false);
    clipAutoackAlarmMenuItem.setVisible(false);
    clipAutoackAlarmMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Type code 2 means auto-acknowledge.
        ackAlarm(2);
      }
    });
    add(clipAutoackAlarmMenuItem);
    //----- Auto-Acknowledge Off popup menu item
    clipAutoackAlarmOffMenuItem.setText("Auto-Ack Off");
    clipAutoackAlarmOffMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));     
    clipAutoackAlarmOffMenuItem.setEnabled(false);
    clipAutoackAlarmOffMenuItem.setVisible(false);
    clipAutoackAlarmOffMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Type code 3 means auto-acknowledge off.
        ackAlarm(3);
      }
    });
    add(clipAutoackAlarmOffMenuItem);
  }

  /**
   * The autoCopyText block at the end assigns enabled and visible to the three clipboard items
   * again, so it sets their final state; the selection and clipboard checks above only hold until
   * then.
   */
  public void prepare() {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // getContents returns null when the clipboard holds nothing, which makes the next call throw;
    // the catch turns that into a disabled Paste item.
    Transferable contents = clipboard.getContents(termArea);
    clipCopyMenuItem.setEnabled(!termArea.isSelectionEmpty());
    try {
      clipPasteMenuItem.setEnabled(contents.isDataFlavorSupported(DataFlavor.stringFlavor));
    }
    catch (NullPointerException exc) {
      // No clipboard contents available
      clipPasteMenuItem.setEnabled(false);
    }
    // Reads Paste's enabled state, so it must come after the clipboard check; Copy and Paste needs
    // both a selection and string content.
    clipCopyPasteMenuItem.setEnabled(!termArea.isSelectionEmpty() && clipPasteMenuItem.isEnabled());

    // When an alarm message is selected, check whether any AlarmCLIServers
    // are defined; only then are the Ack/Unack menu items visible
    boolean hasAlarmCliServer = false;
    MainOptions options = MainOptions.getInstance();
    // The server lookup is skipped when no alarm message is selected, which leaves the flag false.
    if (termArea.selectedAlarmMarker != null) {
      hasAlarmCliServer = MainOptions.getInstance().checkForAlarmCLIServers();
    }
    // Are we on an alarm message?
    clipAckAlarmMenuItem.setEnabled(termArea.selectedAlarmMarker != null && hasAlarmCliServer);
    clipAckAlarmMenuItem.setVisible(termArea.selectedAlarmMarker != null && hasAlarmCliServer);
    clipUnackAlarmMenuItem.setEnabled(termArea.selectedAlarmMarker != null && hasAlarmCliServer);
    clipUnackAlarmMenuItem.setVisible(termArea.selectedAlarmMarker != null && hasAlarmCliServer);
    clipAutoackAlarmMenuItem.setEnabled(termArea.selectedAlarmMarker != null && hasAlarmCliServer);
    clipAutoackAlarmMenuItem.setVisible(termArea.selectedAlarmMarker != null && hasAlarmCliServer);
    clipAutoackAlarmOffMenuItem.setEnabled(termArea.selectedAlarmMarker != null && hasAlarmCliServer);
    clipAutoackAlarmOffMenuItem.setVisible(termArea.selectedAlarmMarker != null && hasAlarmCliServer);


    /*
     *   If the autoCopyText option is set, the Copy and Paste and the
     *   Paste menu items are hidden, and the Copy menu item is only
     *   shown when an alarm message is selected.
     */

    //----- Copy popup menu item
    clipCopyMenuItem.setEnabled(!options.autoCopyText || termArea.selectedAlarmMarker != null);
    clipCopyMenuItem.setVisible(!options.autoCopyText || termArea.selectedAlarmMarker != null);
    //----- Copy and Paste popup menu item
    clipCopyPasteMenuItem.setEnabled(!options.autoCopyText && termArea.selectedAlarmMarker == null);
    clipCopyPasteMenuItem.setVisible(!options.autoCopyText && termArea.selectedAlarmMarker == null);
    //----- Paste popup menu item
    clipPasteMenuItem.setEnabled(!options.autoCopyText && termArea.selectedAlarmMarker == null);
    clipPasteMenuItem.setVisible(!options.autoCopyText && termArea.selectedAlarmMarker == null);
  }

  /**
   * Forwards to TermArea.copy; whether the item can be chosen is decided in prepare().
   */
  protected void clipCopyMenuItemActionPerformed(ActionEvent evt) {
    termArea.copy();
  }

  /**
   * Forwards to TermArea.cliPaste.
   */
  protected void clipPasteMenuItemActionPerformed(ActionEvent evt) {
    termArea.cliPaste();
  }

  /**
   * Forwards to TermArea.copyPaste.
   */
  protected void clipCopyPasteMenuItemActionPerformed(ActionEvent evt) {
    termArea.copyPaste();
  }
  /**
   * Does nothing when no alarm marker is selected. The window ancestor is cast to Frame, so the
   * term area must sit inside a Frame, or inside no window (which gives null); any other window
   * type makes the cast throw ClassCastException.
   */
  private void ackAlarm(int ackType) {
    // Show the Alarm Acknowledge dialog to get the comment if any
    if (termArea.selectedAlarmMarker != null) {
      // Show the dialog
      AlarmAckDialog d = new AlarmAckDialog((Frame)SwingUtilities.getWindowAncestor(termArea), ackType, termArea.selectedAlarmMarker.nodename, termArea.selectedAlarmMarker.component);
      d.setVisible(true);

      // canceled is read as soon as setVisible returns. Only an uncanceled dialog sends the
      // marker's node name and component, the reason and the type code to the CLI servers.
      if (!d.canceled) {
        // Send the Ack/Unack/AutoAck/AutoAckOff to the CLI servers
        MainOptions.getInstance().ackAlarmsInCLIServers(termArea.selectedAlarmMarker.nodename, termArea.selectedAlarmMarker.component, d.getReason(), ackType);
      }
    }
  }
}
