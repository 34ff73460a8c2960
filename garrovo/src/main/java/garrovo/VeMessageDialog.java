package garrovo;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

/**
 * Displays an OK button and a message. The message
 * may be changed programmatically using a set method.
 * Pressing enter will trigger a click on the OK button.
 */
public class VeMessageDialog extends JDialog 
{
	private String email = null;
	/**
	 * Stays true unless an OK button is pressed. Closing the window with the frame's close control
	 * leaves it true.
	 */
	private boolean canceled = true;
	private JPanel jPanel5;
	private JPanel jPanel3;
	private JPanel jPanel1;
	private JButton okButton;
	private JTextArea messageLabel;
	private JPanel emailPanel;

	/**
	 * Creates a new instance of the dialog.
	 *
	 * @param parent The frame to which this dailog will be a child
	 * @param modal Is the dialog modal?
	 */
	public VeMessageDialog(Frame parent, boolean modal) 
	{
		super(parent, modal);
		initComponents();
		// jButton is non-null here only because initComponents builds the toolbar through
		// getJToolBar1. This line must stay after initComponents.
		this.getRootPane().setDefaultButton(jButton);
		this.pack();
		this.setLocationRelativeTo(parent);
	}

	/**
	 * Creates a new instance of the dialog.
	 *
	 * @param parent The frame that will be the dialog's parent
	 * @param modal Is the dialog modal?
	 */
	public VeMessageDialog(Frame parent, boolean modal, String message)
	{
		super(parent, modal);
		initComponents();
		this.getRootPane().setDefaultButton(jButton);
		setMessage(message);
		this.pack();
		this.setLocationRelativeTo(parent);
	}

	/**
	 * This method can be called to determine how the dialog was closed.
	 *
   * @return was the dialog closed without pressing OK?
   */
	public boolean wasCanceled()
	{
		return canceled;
	}

	/**
	 * You may change the text displayed in this dialog at
	 * any time using this method.
	 *
	 * @param s The new text to display.
	 */
	public void setMessage(String s) 
	{
		messageLabel.setText(s);
		// Repacks so the dialog fits the new text. The user cannot resize it.
		this.pack();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		jPanel3 = new JPanel();
		jPanel1 = new JPanel();
		messageLabel = new JTextArea();
		jPanel5 = new JPanel();
		emailPanel = new JPanel();
		okButton = new JButton();

		setTitle("Message Dialog");
		setContentPane(jPanel3);
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jPanel3.setLayout(new java.awt.BorderLayout(5, 10));

		jPanel3.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
		jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

		messageLabel.setEditable(false);
		messageLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		messageLabel.setMargin(new java.awt.Insets(0, 0, 0, 0));
		messageLabel.setText("Please enter mandatory Attribute Information.");
		messageLabel.setWrapStyleWord(true);
		messageLabel.setOpaque(false);
		jPanel1.add(messageLabel, java.awt.BorderLayout.NORTH);

		jPanel5.setLayout(new java.awt.BorderLayout(0, 2));

		emailPanel.setLayout(new java.awt.BorderLayout(5, 0));

		jPanel5.add(emailPanel, java.awt.BorderLayout.CENTER);

		jPanel1.add(jPanel5, java.awt.BorderLayout.CENTER);

		jPanel3.add(jPanel1, java.awt.BorderLayout.NORTH);

		okButton.setText("OK");
		okButton.setPreferredSize(new java.awt.Dimension(29, 22));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		okButton.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		jPanel3.add(getJToolBar1(), BorderLayout.CENTER);
	}
  
  /**
   * Shared by both OK buttons and the only place canceled becomes false. It is set before closing
   * so wasCanceled reads false afterwards.
   */
  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
	 canceled = false;
	 closeDialog(null);
  }
  
  /** Closes the dialog */
  private void closeDialog(java.awt.event.WindowEvent evt) {
		setVisible(false);
		dispose();
  }

		private JToolBar jToolBar1 = null;
		private JButton jButton = null;
		private JLabel jLabel = null;
		/**
		 * This method initializes jToolBar1	
		 *
		 * @return javax.swing.JToolBar
		 */
		private JToolBar getJToolBar1() {
			// Built once; later calls return the same toolbar and button.
			if (jToolBar1 == null) {
				jLabel = new JLabel();
				// The run of spaces only takes up width ahead of the button, so the button sits
				// further right in the toolbar.
				jLabel.setText("                                       ");
				jToolBar1 = new JToolBar();
				jToolBar1.setFloatable(false);
				jToolBar1.add(jLabel);
				jToolBar1.add(getJButton());
			}
			return jToolBar1;
		}

		/**
		 * This method initializes jButton	
		 *
		 * @return javax.swing.JButton
		 */
		private JButton getJButton() {
			if (jButton == null) {
				jButton = new JButton();
				jButton.setText(" OK ");
				jButton.setLocation(new java.awt.Point(4,4));
				jButton.addActionListener(new java.awt.event.ActionListener() { 
					public void actionPerformed(java.awt.event.ActionEvent e) {    
						okButtonActionPerformed(e);
					}
				});
			}
			return jButton;
		}
}
