package garrovo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.SwingConstants;

/**
 * This dialog displays an exception (error) encountered in CLI*manager.
 *
 */
public class ErrorDialog extends JDialog
{

	/** A reference to the program's primary <code>FrameManager</code>. */
	FrameManager frameManager;

	/** A reference to the <code>Frame</code> that this dialog is attached to. */
	Frame parent;

	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JTextArea errorArea;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JButton okButton;
	private javax.swing.JLabel topLabel;
	private javax.swing.JButton copyButton;

	/**
	 * Creates an <code>ErrorDialog</code> instance.  The default message displayed
	 * on the dialog is "INTERNAL ERROR (CLI*manager x.y.z)", depending on the program
	 * version and whether the program is in GUI mode.
	 *
	 * @param parent the parent frame window
	 * @param modal whether this window should be modal
	 * @param exc the error that occurred
	 * @param frameManager the program's main <code>FrameManager</code>
	 */
	public ErrorDialog(Frame parent, boolean modal, Throwable exc, FrameManager frameManager)
	{
		// pack() must run before centerDialog so that getWidth() and getHeight() hold real sizes.
		super(parent, modal);
		initComponents();
		pack();

		// frameManager must be set before centerDialog, which uses it to choose between centering
		// over the parent and centering on the screen.
		this.frameManager = frameManager;
		this.parent = parent;

		StringWriter errorwriter = new StringWriter();

		getRootPane().setDefaultButton(okButton);

		exc.printStackTrace(new PrintWriter(errorwriter));
		errorArea.setText(errorwriter.getBuffer().toString());
		errorArea.setBackground(Color.white);
		centerDialog();

		if (FrameManager.guiMode)
			topLabel.setText("INTERNAL ERROR (CLI*manager " + GarroVo.versionString + ")");
		else
			topLabel.setText("INTERNAL ERROR");
	}


	/**
	 * Creates an <code>ErrorDialog</code> instance, with the specified error message
	 * displayed above the error themselves.
	 *
	 * @param parent the parent frame window
	 * @param modal whether this window should be modal
	 * @param exc the error that occurred
	 * @param message message to display
	 */
	public ErrorDialog(Frame parent, boolean modal, Throwable exc, String message)
	{
		// frameManager stays null here, so this dialog is shown whatever guiMode is and is always
		// centered on the screen.
		super(parent, modal);
		initComponents();
		pack();

		this.parent = parent;

		StringWriter errorwriter = new StringWriter();

		exc.printStackTrace(new PrintWriter(errorwriter));
		errorArea.setText(errorwriter.getBuffer().toString());
		centerDialog();
		topLabel.setText(message);
	}


	/**
	 * Overrides <code>JDialog.setVisible()</code> so this dialog
	 * only shows up in GUI mode when it has a <code>FrameManager</code>.
	 *
	 * @param b show the dialog?
	 */
	public void setVisible(boolean b)
	{
		// With a FrameManager the dialog appears only in GUI mode. In other modes setVisible(true)
		// has no effect.
		if (frameManager != null)
			super.setVisible(FrameManager.guiMode && b);
		else
			super.setVisible(b);
	}


	private void initComponents()
	{
		jPanel3 = new javax.swing.JPanel();
		jPanel1 = new javax.swing.JPanel();
		copyButton = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JSeparator();
		okButton = new javax.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		errorArea = new javax.swing.JTextArea();
		topLabel = new javax.swing.JLabel();

		setName("Internal CLI*manager Error");
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt) { closeDialog(evt); }
		});

		jPanel3.setLayout(new java.awt.BorderLayout(0, 5));
		jPanel3.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
		// Alignment 2 is FlowLayout.RIGHT, so the buttons sit at the right edge.
		jPanel1.setLayout(new java.awt.FlowLayout(2, 0, 0));
		copyButton.setText("Copy");
		copyButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) { copyButtonActionPerformed(evt); }
		});

		jPanel1.add(copyButton);
		jSeparator1.setPreferredSize(new java.awt.Dimension(5, 0));
		jPanel1.add(jSeparator1);
		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) { okButtonActionPerformed(evt); }
		});

		jPanel1.add(okButton);
		jPanel3.add(jPanel1, java.awt.BorderLayout.SOUTH);
		jScrollPane1.setMinimumSize(new java.awt.Dimension(100, 100));
		jScrollPane1.setPreferredSize(new java.awt.Dimension(600, 200));
		errorArea.setEditable(false);
		// Style 0 is Font.PLAIN. Style 1 below is Font.BOLD.
		errorArea.setFont(new java.awt.Font("Courier New", 0, 11));
		jScrollPane1.setViewportView(errorArea);
		jPanel3.add(jScrollPane1, java.awt.BorderLayout.CENTER);
		topLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
		topLabel.setHorizontalAlignment(SwingConstants.CENTER);
		topLabel.setText("INTERNAL ERROR:");
		topLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		jPanel3.add(topLabel, java.awt.BorderLayout.NORTH);
		getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);
	}


	private void copyButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		errorArea.selectAll();
		// Selecting everything first makes getSelectedText return the whole trace, which then
		// stays highlighted. The selection is also its own clipboard owner.
		StringSelection contents = new StringSelection(errorArea.getSelectedText());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
	}


	private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		closeDialog(null);
	}


	/**
	 * Centers the dialog over the calling window.
	 */
	public void centerDialog()
	{

		if ((frameManager != null) && (FrameManager.guiMode))
		{
			// The dialog is centered over the parent only when the parent's x is positive; a
			// parent at x 0 or less falls back to the screen center. For a parent at x=100 that is
			// 800 wide and a dialog 600 wide, x = 100 + 400 - 300 = 200.
			if (parent.getX() > 0)
			{
				setLocation(parent.getX() + (parent.getWidth() / 2) - (getWidth() / 2),
						parent.getY() + (parent.getHeight() / 2) - (getHeight() / 2));
				return;
			}
			else
			{
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				setLocation((screenSize.width / 2) - (getWidth() / 2), (screenSize.height / 2) - (getHeight() / 2));
			}
		}
		else
		{
			Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation((int) ((screensize.getWidth() / 2) - (getWidth() / 2)), (int) ((screensize.getHeight() / 2) - (getHeight() / 2)));
		}
	}


	private void closeDialog(java.awt.event.WindowEvent evt)
	{
		// This goes through the overridden setVisible, which is harmless with false.
		setVisible(false);
		dispose();
	}

}
