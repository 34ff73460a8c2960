/*
 * Pairs a text field for node names, separated by commas or spaces, with a button that opens a
 * node chooser. Typed text is resolved to NodeInfo objects through MainOptions.findNode, dropping
 * names it returns null for. The button opens a modal NodeChooser and merges the chosen names into
 * the text without repeating names already there. Caret changes are relayed to Runnables
 * registered with addCaretListener. The single-selection flag both trims lookups to one node and
 * makes the chooser replace the text instead of extending it.
 */
package garrovo;

import garrovo.node.NodeInfo;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

public class NodeChooserField extends JPanel {
  private static final long serialVersionUID = 1L;
  private JTextComponent textField = null;
  private DefaultListModel listModel = null;
  private JButton button = null;
  private MainFrame mainFrame = null;
  private Window parentWindow = null;
  /**
   * Defaults to multiple selection; read each time the chooser opens and on each getSelectedNodes
   * call.
   */
  private boolean multipleSelectionAllowed = true;
  /**
   * Null means an icon-only button with no margin; setButtonLabel stores an empty string as null.
   */
  private String buttonLabel = null;
  private Vector caretListeners = new Vector();
  
  public NodeChooserField(Window parent, MainFrame mainFrame) {
    super();
    parentWindow = parent;
    this.mainFrame = mainFrame;
    initialize();
  }
  
  public void setMultipleSelectionAllowed(boolean b) {
    multipleSelectionAllowed = b;
  }

  /**
   * Commas become spaces and the text is split on single spaces, so "a, b" yields a, an empty
   * string and b. Every piece is passed to findNode, and in single-selection mode only the first
   * node found is returned.
   */
  public NodeInfo[] getSelectedNodes() {
    // Get the device names
    String[] deviceNames = textField.getText().replace(',',' ').split(" ");
    
    // Get the node for each name
    Vector nodeList = new Vector();
    MainOptions options = MainOptions.getInstance();
    for (int i=0; i<deviceNames.length; i++) {
		NodeInfo ni = options.findNode(deviceNames[i]);
            // Names that findNode returns null for are skipped without error, so the result can be
            // shorter than the list or empty.
            if (ni!=null)
                nodeList.add(ni);
    }

    // Only use the first one if not multiple selection allowed
    if (!multipleSelectionAllowed)
        while (nodeList.size()>1)
            nodeList.remove(1);
    // Translate from vector to array of NodeInfo.
    return (NodeInfo[]) nodeList.toArray(new NodeInfo[0]);
  }
  /**
   * Same lookup as getSelectedNodes, but static and without the single-selection trim, for callers
   * that hold only a string.
   */
  public static NodeInfo[] getNodeInfo(String s) {
	    String[] deviceNames = s.replace(',',' ').split(" ");

	    Vector nodeList = new Vector();
	    MainOptions options = MainOptions.getInstance();
	    for (int i=0; i<deviceNames.length; i++) {
			NodeInfo ni = options.findNode(deviceNames[i]);
	            if (ni!=null)
	                nodeList.add(ni);
	    }

	    // Translate from vector to array of NodeInfo.
	    return (NodeInfo[]) nodeList.toArray(new NodeInfo[0]);
	  }
    /**
     * Set the text in the text box
     * @param s the text
     */
    public void setText(String s) {
	    textField.setText(s);
    }

    /**
     * Return the text from the text box
     * @return the text
     */
    public String getText() {
	    return textField.getText();
    }

    /**
     * Each Runnable is run with no arguments on every caret update of the text field, that is, on
     * each edit or cursor move.
     */
    public void addCaretListener(final Runnable r) {
	caretListeners.add(r);
    }
  /**
   * This method initializes this
   *
   * @return void
   */
  private void initialize() {
    BorderLayout borderLayout = new BorderLayout();
    borderLayout.setHgap(2);
    this.setLayout(borderLayout);
    this.add(getTextField(), BorderLayout.CENTER);
    this.add(getButton(), BorderLayout.EAST);
  }

  /**
   * This method initializes textField
   *
   * @return javax.swing.text.JTextComponent
   */
  public JTextComponent getTextField() {
    // Created lazily on first call; initialize calls this first, so the caret relay is in place
    // before the field is shown.
    if (textField == null) {
      textField = new JTextField();
      textField.addCaretListener(new CaretListener() {
	  public void caretUpdate(CaretEvent e) {
	      for (int i=0; i<caretListeners.size(); i++) {
		   ((Runnable)caretListeners.get(i)).run();
		  }
	  }
	  });
    }
    return textField;
  }

  /**
   * This method initializes button
   *
   * @return javax.swing.JButton
   */
  private JButton getButton() {
    if (button == null) {
      button = new JButton();
      button.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/product.gif")));
      // buttonLabel is still null during construction, so the button starts icon-only with zero
      // margins until setButtonLabel is called.
      button.setText(buttonLabel);
      if (buttonLabel == null)
    	  button.setMargin(new Insets(0, 0, 0, 0));
      button.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
        	NodeChooser nodeChooser = null;
          // The parent must be a JFrame or a JDialog; any other Window fails the cast on the next
          // branch.
          if (parentWindow instanceof JFrame) {
            nodeChooser = new NodeChooser((JFrame)parentWindow, mainFrame, true);
          } else {
            nodeChooser = new NodeChooser((JDialog)parentWindow, mainFrame, true);
          }
          nodeChooser.setMultipleSelectionAllowed(multipleSelectionAllowed);
          // The chooser is modal, so this call blocks until it closes, and the checks below see
          // its final state.
          nodeChooser.setVisible(true);
          if (!nodeChooser.isCanceled()) {

            // The devices that have been selected
            NodeInfo[] selectedNodes = nodeChooser.getSelectedNodes();

            // The existing selected device names
            String devicelist = (multipleSelectionAllowed ? textField.getText().trim() : "");
            // Existing names are split on each comma or whitespace character, and empty pieces
            // never match a node name. In single-selection mode this list starts empty, so the
            // chosen node replaces the text.
            String[] devices = devicelist.split("[,\\s]");

            // For each device, make sure it is in the list
            for (int i=0; i<selectedNodes.length; i++) {
              boolean found = false;
              for (int j=0; j<devices.length; j++) {
                // The match ignores case; for example, text "r1, r2" with r2 and r3 chosen becomes
                // "r1, r2, r3".
                if (devices[j].equalsIgnoreCase(selectedNodes[i].name)) {
                  found = true;
                  break;
                }
              }
              if (!found) {
                if (devicelist.length()>0)
                  devicelist += ", ";
                devicelist += selectedNodes[i].name;
              }
            }
            textField.setText(devicelist);
          }
        }
      });
    }
    return button;
  }

    public void setButtonLabel(String s) {
	buttonLabel = s;
	// An empty label is stored as null, so the button goes back to icon-only.
	if (s!=null && s.length()==0)
	    buttonLabel = null;
	// Before the button exists, only the field is set and getButton picks it up later; margins are
	// zero when icon-only and 5 pixels left and right when there is text.
	if (button!=null) {
	    button.setText(buttonLabel);
	    if (buttonLabel == null)
		button.setMargin(new Insets(0, 0, 0, 0));
	    else
		button.setMargin(new Insets(0, 5, 0, 5));
	}
    }

}
