/*
 * Modal confirmation dialog that shows a flowchart item's command text read-only and records
 * whether the user chose Run. Each constructor builds the component tree through lazily created
 * getters, makes Run the default button, sizes the window to its preferred layout and centres it
 * on the owner; the item-taking constructors then load the commands into the text area. A caller
 * shows the dialog, which blocks because it is modal, and afterwards reads wasCanceled.
 */
package garrovo.flowchart;

import garrovo.Utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class FlowchartActionConfirmDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel jPanel1 = null;

	private JScrollPane scrollPane = null;

	private JLabel jLabel = null;

	private JButton cancelButton = null;

	private JButton runButton = null;

	private JLabel topLabel = null;

	private JTextArea textArea = null;

	private FlowchartItem item = null;

	/**
	 * Starts true so that pressing Cancel or closing the window, neither of which touches it,
	 * reports a cancel; only the Run handler clears it.
	 */
	private boolean canceled = true;

	public FlowchartActionConfirmDialog(Frame owner) {
		super(owner);

		initialize();

		// Lets Enter activate Run; this must come after initialize because runButton is created
		// inside it.
		getRootPane().setDefaultButton(runButton);

		// Packing after initialize replaces the 300x200 size set there with the preferred sizes,
		// such as the 300x100 scroll pane plus the label and button row.
		pack();

		setLocationRelativeTo(owner);
	}

	public FlowchartActionConfirmDialog(Frame owner, FlowchartItem item) {
		this(owner);

		textArea.setText(item.commands);
		// Putting the caret at 0 and scrolling to the 1x1 rectangle at the origin keeps long
		// command text showing its first line instead of its end.
		textArea.setCaretPosition(0);
		scrollPane.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
	}

	public FlowchartActionConfirmDialog(java.awt.Dialog owner) {
		super(owner);

		initialize();

		getRootPane().setDefaultButton(runButton);

		pack();

		setLocationRelativeTo(owner);
	}

	public FlowchartActionConfirmDialog(java.awt.Dialog owner,
			FlowchartItem item) {
		this(owner);

		textArea.setText(item.commands);
		textArea.setCaretPosition(0);
	}

	/**
	 * Meaningful once the modal dialog has closed: false only if Run was pressed, true for Cancel
	 * or the window close button.
	 */
	public boolean wasCanceled() {
		return this.canceled;
	}

	private void initialize() {
		this.setSize(300, 200);
		// Being modal makes setVisible(true) block the caller until a button or the close box
		// hides the dialog.
		this.setModal(true);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle("Flowcart Action");
		this.setContentPane(getJContentPane());
	}

	/**
	 * Each getter creates its component only on the first call, so repeated calls return the same
	 * instance.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			topLabel = new JLabel();
			topLabel.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
			topLabel.setText("Run these commands?");
			topLabel.setIconTextGap(15);
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(5);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,
					10));
			jContentPane.add(topLabel, java.awt.BorderLayout.NORTH);
			jContentPane.add(getScrollPane(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getJPanel1(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * The Run button keeps default constraints and Cancel gets a 5 pixel left inset; they are
	 * added in that order, so Cancel sits to the right of Run.
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getRunButton(), new GridBagConstraints());
			jPanel1.add(getCancelButton(), gridBagConstraints1);
		}
		return jPanel1;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setPreferredSize(new java.awt.Dimension(300, 100));
			scrollPane.setViewportView(getTextArea());
		}
		return scrollPane;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			// Hides and disposes without touching canceled, so the caller sees true.
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setVisible(false);
					dispose();
				}
			});
		}
		return cancelButton;
	}

	private JButton getRunButton() {
		if (runButton == null) {
			runButton = new JButton();
			runButton.setText("Run");
			runButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cleared before hiding, so the flag is already false when the caller's
					// blocked setVisible call returns.
					canceled = false;
					setVisible(false);
					dispose();
				}
			});
		}
		return runButton;
	}

	private JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new JTextArea();
			textArea.setEditable(false);
			textArea.setFont(Utils.getDefaultMonospacedFont());
		}
		return textArea;
	}
}
