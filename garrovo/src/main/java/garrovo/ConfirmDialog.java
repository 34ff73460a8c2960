/*
 * Builds a modal confirmation dialog that shows a message in a read-only text pane beside an
 * optional icon, with a row of answer buttons and an optional "don't ask again" check box
 * underneath. The constructors build the component tree through lazy getters, then apply the
 * title, text and flags. They pick which buttons show via setOptionType, then pack and clamp the
 * size. Each button stores its constant in answer and closes the dialog. Because the dialog is
 * modal, the caller's setVisible(true) returns only after that, and the caller then reads
 * getAnswer and getDontAsk.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ConfirmDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel buttonPanel = null;
	private JButton yesButton = null;
	private JButton noButton = null;
	private JButton yesToAllButton = null;
	private JButton customPOSButton = null;
	private JButton customNEGButton = null;
	private JPanel bottomPanel = null;
	private JCheckBox rememberCheckBox = null;
	/**
	 * Labels for the two custom buttons; only the eight-argument constructor sets them before
	 * initialize reads them, so with the other constructors those buttons carry the literal text
	 * "null".
	 */
	private String positiveButtonLabel = "null";
	private String negativeButtonLabel = "null";
	
	/**
	 * Answer codes share values: NO, CANCEL and CUSTOM_NEG are all 0 and YES, OK and CUSTOM_POS
	 * are all 1, so the answer alone cannot tell which button of a pair was pressed.
	 */
	public static final int NO = 0;
	public static final int CANCEL = 0; // Same as NO
	public static final int CUSTOM_NEG = 0; // Same as NO
	
	public static final int YES = 1;
	public static final int OK = 1;
	public static final int CUSTOM_POS = 1; // Same as YES and OK
	
	public static final int YESTOALL = 2;
	
	/**
	 * Passed to setOptionType to choose the visible buttons and their captions.
	 */
	public static final int YES_NO_TYPE = 0;
	public static final int OK_CANCEL_TYPE = 1;
	public static final int OK_TYPE = 2;
	public static final int CUSTOM_TYPE = 3;
	
	/**
	 * Passed to setDialogType to choose which look-and-feel OptionPane icon shows left of the
	 * message.
	 */
	public static final int INFORMATION = 0;
	public static final int QUESTION = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
	
	/**
	 * Set by the button listeners just before the dialog closes; stays -1 if the window is closed
	 * from its frame, since the closing listener does not touch it.
	 */
	public int answer = -1;
	private JTextPane textArea = null;
	private JPanel topPanel = null;
	private JLabel label = null;
	private JScrollPane scrollPane = null;
	
	/**
	 * Modal, so showing it blocks the caller until closeDialog runs; setup builds and sizes it
	 * before it is placed relative to parent.
	 */
	public ConfirmDialog(Dialog parent, String question, String title, boolean yestoall, boolean dontask, int optionType) {
		super(parent, true);
		setup(question, title, yestoall, dontask, optionType);
		this.setLocationRelativeTo(parent);
	}
	
	public ConfirmDialog(Frame parent, String question, String title, boolean yestoall, boolean dontask, int optionType) {
		super(parent, true);
		setup(question, title, yestoall, dontask, optionType);
		this.setLocationRelativeTo(parent);
	}

	/**
	 * Sets up the dialog
	 */
	private void setup(String question, String title, boolean yestoall,
			boolean dontask, int optionType) {
		// initialize must run first, since it creates textArea, the buttons and the check box that
		// the following lines configure.
		initialize();
		this.setTitle(title);
        textArea.setText(question);
        // Yes to All and the check box are each hidden and disabled unless their flag asks for
        // them.
        yesToAllButton.setVisible(yestoall);
        yesToAllButton.setEnabled(yestoall);
        rememberCheckBox.setVisible(dontask);
        rememberCheckBox.setEnabled(dontask);
		// Captions and visibility are set before pack so the preferred size reflects the buttons
		// actually shown.
		setOptionType(optionType);
        this.pack();
        // Clamps the packed size to 300-600 wide and 150-400 tall: a packed 700x120 becomes
        // 700x150 and then 600x150, while 250x500 becomes 300x500 and then 300x400; text that no
        // longer fits scrolls inside scrollPane.
        if(getWidth() < 300) this.setSize(new Dimension(300, getHeight()));
        if(getHeight() < 150) this.setSize(new Dimension(getWidth(), 150));
        if(getHeight() > 400) this.setSize(new Dimension(getWidth(), 400));
        if(getWidth() > 600) {
        	int h = getHeight();
        	if(h < 125) h = 125;
        	this.setSize(new Dimension(600, h));
        }
	}
	
	// Used for a custom option type.
	public ConfirmDialog(Frame parent, String question, String title, boolean yestoall, boolean dontask, int optionType, String positiveString, String negativeString) {
		super(parent, true);
		// The labels must be stored before initialize, because the custom buttons read them only
		// once, when they are first created.
		positiveButtonLabel = positiveString;
		negativeButtonLabel = negativeString;
		initialize();
		this.setTitle(title);
        textArea.setText(question);
        yesToAllButton.setVisible(yestoall);
        yesToAllButton.setEnabled(yestoall);
        rememberCheckBox.setVisible(dontask);
        rememberCheckBox.setEnabled(dontask);
		setOptionType(optionType);
        this.pack();
        // Unlike setup, only the 300-pixel minimum width is applied here, so the packed height is
        // kept and the width is not capped.
        if(getWidth() < 300) this.setSize(new Dimension(300, getHeight()));
		this.setLocationRelativeTo(parent);
	}

	/**
	 * Shows and captions the buttons for one of the *_TYPE constants; an unknown value changes
	 * nothing. Yes to All keeps the visibility set from the constructor flag and is recaptioned
	 * only by the first two types.
	 */
	public void setOptionType(int type) {
		switch(type) {
		case YES_NO_TYPE:
			yesButton.setVisible(true);
			yesButton.setText("Yes");
			yesToAllButton.setText("Yes to All");
			noButton.setVisible(true);
			noButton.setText("No");
			customPOSButton.setVisible(false);
			customNEGButton.setVisible(false);
			break;
		case OK_CANCEL_TYPE:
			yesButton.setVisible(true);
			yesButton.setText("OK");
			yesToAllButton.setText("OK to All");
			noButton.setVisible(true);
			noButton.setText("Cancel");
			customPOSButton.setVisible(false);
			customNEGButton.setVisible(false);
			break;
		case OK_TYPE:
			yesButton.setVisible(true);
			yesButton.setText("OK");
			noButton.setVisible(false);
			// In OK-only mode the single OK button becomes the root pane's default button, so
			// Enter confirms.
			this.getRootPane().setDefaultButton(yesButton);
			customPOSButton.setVisible(false);
			customNEGButton.setVisible(false);
			break;
		// Custom mode swaps Yes and No for the two buttons captioned with the constructor's
		// strings; their answers are still 1 and 0.
		case CUSTOM_TYPE:
			yesButton.setVisible(false);
			noButton.setVisible(false);
			customPOSButton.setVisible(true);
			customNEGButton.setVisible(true);
			break;
		}
	}
	
	/**
	 * Unknown values leave the icon unchanged; the label starts without an icon, so none shows
	 * until this is called.
	 */
	public void setDialogType(int type) {
		switch(type) {
		case INFORMATION:
			label.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
			break;
		case QUESTION:
			label.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
			break;
		case WARNING:
			label.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
			break;
		case ERROR:
			label.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
			break;
		}
	}

	/**
	 * Makes the matching button the Enter default; since CANCEL and CUSTOM_NEG equal NO and OK and
	 * CUSTOM_POS equal YES, those values select noButton or yesButton, never the custom buttons.
	 */
	public void setDefaultAnswer(int answer) {
		switch(answer) {
		case NO:
			this.getRootPane().setDefaultButton(noButton);
			break;
		case YES:
			this.getRootPane().setDefaultButton(yesButton);
			
			break;
		case YESTOALL:
			this.getRootPane().setDefaultButton(yesToAllButton);
			
			break;
		}
	}
	
	public void setDontAskText(String text) {
		rememberCheckBox.setText(text);
	}
	
	public int getAnswer() {
		return answer;
	}
	
	/**
	 * Reflects the user's choice only when the dialog was built with dontask true; otherwise the
	 * box is hidden and stays unselected.
	 */
	public boolean getDontAsk() {
		return rememberCheckBox.isSelected();
	}
	
	/**
	 * Hiding the modal dialog is what lets the caller's blocked setVisible(true) return; dispose
	 * then releases its native resources.
	 */
	private void closeDialog() {
		this.setVisible(false);
		this.dispose();
	}
	
	private void initialize() {
        // This starting size is replaced by pack in the constructors.
        this.setSize(new Dimension(242,200));
        this.setContentPane(getJContentPane());
        // The frame's close box ends the dialog here without assigning answer, leaving it at -1.
        this.addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
		    	closeDialog();
		    }
		});
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Each getter builds its component once and caches it in a field, so later calls return
		// the same instance; here the message area fills the centre and buttons plus check box sit
		// below it, 10 pixels apart.
		if (jContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(10);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
			jContentPane.add(getBottomPanel(), java.awt.BorderLayout.SOUTH);
			jContentPane.add(getTopPanel(), java.awt.BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes buttonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(flowLayout);
			// The custom buttons are added and then added again after No; Container.add first
			// removes a component from its current parent, so they end up after No in the flow.
			buttonPanel.add(getCustomPOSButton(), null);
			buttonPanel.add(getCustomNEGButton(), null);
			buttonPanel.add(getYesButton(), null);
			buttonPanel.add(getYesToAllButton(), null);
			buttonPanel.add(getNoButton(), null);
			buttonPanel.add(getCustomPOSButton(), null);
			buttonPanel.add(getCustomNEGButton(), null);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes customPOSButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCustomPOSButton() {
		if (customPOSButton == null) {
			customPOSButton = new JButton();
			// positiveButtonLabel must already hold its final value when this first runs; later
			// changes to the field do not reach the button.
			customPOSButton.setText(positiveButtonLabel);
			// Shares Alt+Y with yesButton; each known option type shows only one of the two.
			customPOSButton.setMnemonic(KeyEvent.VK_Y);
			customPOSButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					answer = CUSTOM_POS;
					closeDialog();
				}
			});
		}
		return customPOSButton;
	}
	
	/**
	 * This method initializes customNEGButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCustomNEGButton() {
		if (customNEGButton == null) {
			customNEGButton = new JButton();
			customNEGButton.setText(negativeButtonLabel);
			// Shares Alt+N with noButton, in the same way as the positive pair.
			customNEGButton.setMnemonic(KeyEvent.VK_N);
			customNEGButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					answer = CUSTOM_NEG;
					closeDialog();
				}
			});
		}
		return customNEGButton;
	}
	
	/**
	 * This method initializes yesButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getYesButton() {
		if (yesButton == null) {
			yesButton = new JButton();
			yesButton.setText("Yes");
			yesButton.setMnemonic(KeyEvent.VK_Y);
			yesButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					answer = YES;
					closeDialog();
				}
			});
		}
		return yesButton;
	}

	/**
	 * This method initializes noButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getNoButton() {
		if (noButton == null) {
			noButton = new JButton();
			noButton.setText("No");
			noButton.setMnemonic(KeyEvent.VK_N);
			noButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					answer = NO;
					closeDialog();
				}
			});
		}
		return noButton;
	}

	/**
	 * This method initializes yesToAllButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getYesToAllButton() {
		if (yesToAllButton == null) {
			yesToAllButton = new JButton();
			yesToAllButton.setText("Yes to All");
			yesToAllButton.setMnemonic(KeyEvent.VK_A);
			yesToAllButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					answer = YESTOALL;
					closeDialog();
				}
			});
		}
		return yesToAllButton;
	}

	/**
	 * This method initializes bottomPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setVgap(5);
			bottomPanel = new JPanel();
			bottomPanel.setLayout(borderLayout1);
			// Buttons on top and the check box beneath, 5 pixels apart.
			bottomPanel.add(getButtonPanel(), java.awt.BorderLayout.NORTH);
			bottomPanel.add(getRememberCheckBox(), java.awt.BorderLayout.SOUTH);
		}
		return bottomPanel;
	}

	/**
	 * This method initializes rememberCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getRememberCheckBox() {
		if (rememberCheckBox == null) {
			rememberCheckBox = new JCheckBox();
			rememberCheckBox.setText("Don't ask this question again.");
			rememberCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return rememberCheckBox;
	}

	/**
	 * This method initializes textArea
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getTextArea() {
		if (textArea == null) {
			textArea = new JTextPane();
			// Transparent and read-only, so the message reads like plain text rather than an input
			// field.
			textArea.setOpaque(false);
			textArea.setEditable(false);
			
			// Copies the pane's default font family and size into paragraph attributes at offset
			// 0, replacing any existing ones, so the styled document draws the message in that
			// font.
			Font font = textArea.getFont();
			String family = font.getFamily();
			int fontSize = font.getSize();
			StyledDocument doc = textArea.getStyledDocument();
			MutableAttributeSet style = new SimpleAttributeSet();
			StyleConstants.setFontFamily(style, family);
			StyleConstants.setFontSize(style, fontSize);
			doc.setParagraphAttributes(0, 0, style, true);
		}
		return textArea;
	}

	/**
	 * This method initializes topPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			BorderLayout borderLayout2 = new BorderLayout();
			borderLayout2.setHgap(5);
			// label holds only the icon set by setDialogType; its text stays empty.
			label = new JLabel();
			label.setText("");
			topPanel = new JPanel();
			topPanel.setLayout(borderLayout2);
			topPanel.add(label, java.awt.BorderLayout.WEST);
			topPanel.add(getScrollPane(), java.awt.BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * This method initializes scrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			// The message sits in a scroll pane so text taller than the clamped dialog height can
			// be scrolled.
			scrollPane.setMaximumSize(new Dimension(800, 800));
			scrollPane.setViewportView(getTextArea());
		}
		return scrollPane;
	}
}
