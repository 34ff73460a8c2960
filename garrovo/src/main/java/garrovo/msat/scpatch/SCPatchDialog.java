/*
 * Base for dialogs that run an RPS operation against a remote site, creating their RPSHandler and
 * remote-site text field on first use. Each constructor chains to the three-argument one, which
 * fills the field and passes the controller to both the dialog and the handler. The window close
 * button is routed through closeActionPerformed, so every subclass must override
 * cancelActionRequested.
 */
package garrovo.msat.scpatch;

import garrovo.ClipboardMouseAdapter;
import garrovo.ContextDialog;
import garrovo.Controller;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public abstract class SCPatchDialog extends ContextDialog {

	protected RPSHandler rpsHandler = null;
	
	protected JTextField remoteSiteField = null;

	ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();

	public SCPatchDialog(Frame owner) {
		this(owner, null);
	}

	public SCPatchDialog(Frame owner, String remoteSite) {
		this(owner, remoteSite, null);
	}

	public SCPatchDialog(Frame owner, String remoteSite, Controller controller) {
		super(owner);
		setRemoteSite(remoteSite);
		setController(controller);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeActionPerformed();
			}

		});

	}

	protected void closeActionPerformed() {
		// Cancel runs before hiding and disposing; if it throws, as the base version does, the
		// dialog stays open.
		cancelActionRequested();
		setVisible(false);
		dispose();
	}

	protected void cancelActionRequested() {
		throw new Error("cancelActionRequested() MUST be overridden!");
	}

	public void setController(Controller controller) {
		super.setController(controller);
		// On the first call this creates the handler from the dialog's controller field, then
		// gives it the same controller.
		getRPSHandler().setController(controller);
	}

	
	/** The dialogs' own main()s run with no controller, so the tab status is updated only with one. */
	public void setBusy(boolean b) {
		if (controller != null)
			super.setBusy(b);
		// The busy flag is recorded even when there is no controller to tell.
		busy = b;
	}

	public void setRemoteSite(String remoteSite) {
		getRemoteSiteField().setText(remoteSite);
	}

	protected RPSHandler getRPSHandler() {
		if (rpsHandler == null) {
			rpsHandler = new RPSHandler(controller);
		}
		return rpsHandler;
	}

	protected JTextField getRemoteSiteField() {
		if (remoteSiteField == null) {
			remoteSiteField = new JTextField();
			remoteSiteField.addMouseListener(clipboardAdapter);
		}
		return remoteSiteField;
	}
	
	protected boolean userReallyWantsToCancel() {
		// Returns true only when the user picks Yes; any other answer, including closing the
		// prompt, keeps the operation running.
		return JOptionPane.showConfirmDialog(getContentPane(),
				"Closing this window will cancel the operation in progress. Are you sure you want to cancel?",
				"Operation in progress ...",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;

	}

}
