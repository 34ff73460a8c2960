/*
 * Shows a modeless dialog while the user has manual control of a connection, offering to resume
 * automatic login or to declare login complete. Each exit path, either button or the window close
 * box, goes through closeDialog. That method hides and disposes the dialog, then reports CONTINUE,
 * LOGGEDIN or ABORT to every registered listener. The listener passed to the constructor is
 * registered after the window is built and packed.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ManualConnectDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JPanel jPanel1 = null;
	private JButton continueButton = null;
	private JButton completeButton = null;
	/**
	 * Listeners are notified in order of registration; a listener added twice is kept twice and
	 * called once per entry.
	 */
	private Vector resultListeners = new Vector();
	/**
	 * Created once per dialog and handed out by getLockObject; nothing in this class synchronizes
	 * on it.
	 */
	private Object lockObject = new Object();
	
	public ManualConnectDialog(Frame owner, ManualConnectDialogListener mcdl) {
		super(owner);
		initialize();
		getRootPane().setDefaultButton(continueButton);
		pack();
		addResultListener(mcdl);
	}
	public Object getLockObject() {
		return lockObject;
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Dispose on close works together with the windowClosing listener, so closing the window
		// still reports ABORT to the listeners.
		this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setTitle("Manual Control");
		this.setContentPane(getJContentPane());
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				closeDialog(ManualConnectDialogListener.ABORT);
			}
		});
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), java.awt.BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("You now have manual control of the connection.");
			jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout(0, 5));
			jPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jPanel.add(jLabel1, java.awt.BorderLayout.NORTH);
			jPanel.add(getJPanel1(), java.awt.BorderLayout.CENTER);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			jPanel1 = new JPanel();
			jPanel1.setLayout(flowLayout);
			jPanel1.add(getContinueButton(), null);
			jPanel1.add(getCompleteButton(), null);
		}
		return jPanel1;
	}

	/**
	 * This method initializes continueButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getContinueButton() {
		if (continueButton == null) {
			continueButton = new JButton();
			continueButton.setText("Continue Automatic Login");
			// Clicking these buttons does not request focus.
			continueButton.setRequestFocusEnabled(false);
			continueButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					closeDialog(ManualConnectDialogListener.CONTINUE);
				}
			});
		}
		return continueButton;
	}

	/**
	 * This method initializes completeButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCompleteButton() {
		if (completeButton == null) {
			completeButton = new JButton();
			completeButton.setText("Login is Complete");
			completeButton.setRequestFocusEnabled(false);
			completeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					closeDialog(ManualConnectDialogListener.LOGGEDIN);
				}
			});
		}
		return completeButton;
	}
	
	/**
	 * Result codes passed as the int argument of manualControlComplete.
	 */
	public interface ManualConnectDialogListener {
		static final int CONTINUE = 0;
		static final int LOGGEDIN = 1;
		static final int ABORT = 2;
		void manualControlComplete(ManualConnectDialog mcd, int result);
	}
	
	public void addResultListener(ManualConnectDialogListener mcdl) {
		resultListeners.add(mcdl);
	}
	
	public void removeResultListener(ManualConnectDialogListener mcdl) {
		resultListeners.remove(mcdl);
	}
	
	/**
	 * Listeners are called only after the dialog is hidden and disposed, on the thread that fired
	 * the button or window event.
	 */
	private void closeDialog(int result) {
		this.setVisible(false);
		this.dispose();
		for (int i=0; i<resultListeners.size(); i++) {
			((ManualConnectDialogListener)resultListeners.get(i)).manualControlComplete(this, result);
		}
	}
}
