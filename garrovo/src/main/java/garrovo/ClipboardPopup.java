/*
 * Context menu offering cut, copy and paste for the text component it is shown over. show records
 * that component and sets each item's enabled state from the component's editability and
 * selection, then displays the menu. Each item's listener later looks up the component's own
 * Ctrl+X, Ctrl+C or Ctrl+V key binding and runs that action. Shown over anything else, the menu
 * does nothing.
 */
package garrovo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * A simple popup menu that allows to cut, copy & paste.
 *
 **/
//------------------------------------------------------------------------

public class ClipboardPopup extends JPopupMenu
//####################
{
  /**
   * The component the menu was last shown over, null until show accepts one; every item listener
   * dereferences it, so the items only work after a successful show.
   */
  private JTextComponent   text = null;
  private JMenuItem        cutMenuItem = new JMenuItem();
  private JMenuItem        copyMenuItem = new JMenuItem();
  private JMenuItem        pasteMenuItem = new JMenuItem();

//------------------------------------------------------------

  public ClipboardPopup()
  //=================
    {
    // The accelerator is a displayed hint; the listener runs whatever action the component binds
    // to Ctrl+X rather than editing the text itself.
    cutMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
    cutMenuItem.setText("Cut");
    cutMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Cut16.gif")));
    cutMenuItem.addActionListener(new java.awt.event.ActionListener()
    { public void actionPerformed(ActionEvent evt) {text.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_X,ActionEvent.CTRL_MASK)).actionPerformed(evt); }});
    add(cutMenuItem);

    copyMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
    copyMenuItem.setText("Copy");
    copyMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
    copyMenuItem.addActionListener(new java.awt.event.ActionListener()
    { public void actionPerformed(ActionEvent evt) {copy(evt); }});
    add(copyMenuItem);

    pasteMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
    pasteMenuItem.setText("Paste");
    pasteMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Paste16.gif")));
    pasteMenuItem.addActionListener(new java.awt.event.ActionListener()
    { public void actionPerformed(ActionEvent evt) {text.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_V,ActionEvent.CTRL_MASK)).actionPerformed(evt); }});
    add(pasteMenuItem);
    }

//------------------------------------------------------------

    protected void copy(ActionEvent evt)
    {
    // Copy asks for focus on the component first, then runs its Ctrl+C binding with the same
    // event.
    text.grabFocus();
    text.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_C,ActionEvent.CTRL_MASK)).actionPerformed(evt);
    }

//------------------------------------------------------------

    public void setCutAllowed(boolean allowed)
    {
    // Enable states set through these three setters last only until the next show, which
    // recomputes all three items from the component.
    cutMenuItem.setEnabled(allowed);
    }

//------------------------------------------------------------

    public void setCopyAllowed(boolean allowed)
    {
    copyMenuItem.setEnabled(allowed);
    }

//------------------------------------------------------------

    public void setPasteAllowed(boolean allowed)
    {
    pasteMenuItem.setEnabled(allowed);
    }

//------------------------------------------------------------

  public void show(Component invoker,int x,int y)
  //=======================================================
    {
    // Invokers that are not text components are ignored, so the menu stays hidden.
    if( invoker instanceof JTextComponent)
      {
      text = (JTextComponent) invoker;
      // Cut needs an editable component and a non-empty selection; with selection start 3 and end
      // 3 nothing is selected, so cut and copy are disabled while paste still follows editability.
      cutMenuItem.setEnabled(text.isEditable() && (text.getSelectionStart() != text.getSelectionEnd()));
      pasteMenuItem.setEnabled(text.isEditable());
      copyMenuItem.setEnabled(text.getSelectionStart() != text.getSelectionEnd());
      super.show(invoker,x,y);
      }
    }

//-----------------------------------------------------------
}

//########################################
