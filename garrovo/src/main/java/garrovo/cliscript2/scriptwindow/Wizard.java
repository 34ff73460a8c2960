/*
 * Builds a non-modal, step-by-step dialog. Callers place the pages as cards in the right-hand
 * panel. A numbered step list sits on the left, with Back, Next, Finish and Close buttons below.
 * Callers add pages through getRightPanel and then call buildSteps, which makes one list row and
 * one Step flag record per page. setStep moves the row highlight, the title, the visible card and
 * the button states together, all indexed by currentStep. Each button click runs the Runnables
 * registered with addHandler for its event constant. Close and Finish also hide and dispose the
 * dialog.
 */
package garrovo.cliscript2.scriptwindow;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class Wizard extends JDialog {

	private JPanel jContentPane = null;
	private JPanel summaryPanel = null;
	private JLabel jLabel = null;
	private JSeparator jSeparator = null;
	private JPanel bottomPanel = null;
	private JButton backButton = null;
	private JButton nextButton = null;
	private JButton closeButton = null;
	private JButton finishButton = null;
	private JPanel jPanel = null;
	private JPanel jPanel2 = null;
	private JPanel stepPanel = null;
	private JPanel jPanel5 = null;
	private JSeparator jSeparator1 = null;
	private JPanel jPanel3 = null;
	private JPanel rightPanel = null;
	private JSeparator jSeparator2 = null;
	private JScrollPane jScrollPane = null;
	private JPanel mainPanel = null;
	private JPanel titlePanel = null;
	private JLabel titleLabel = null;
	private JPanel leftPanel = null;
	private JPanel logoPanel = null;
	private JPanel jPanel4 = null;
	private JLabel jLabel3 = null;
	private JPanel jPanel41 = null;
	private JLabel jLabel31 = null;
	private JPanel jPanel6 = null;
	private JPanel jPanel7 = null;
	private JLabel jLabel5 = null;
	private JLabel tftpServerStatusLabel = null;

	public Wizard(JFrame owner) {
		// Passing false makes the dialog non-modal, so the owner frame stays usable while it is
		// shown.
		super(owner, false);

		// The whole component tree is built here, but rightPanel has no pages until callers add
		// them.
		initialize();
	}

	/**
	 * One index serves the stepPanel rows, the rightPanel cards and the steps array at once. It
	 * starts at 0, which is the row buildSteps highlights.
	 */
	private int currentStep = 0;
	private JPanel step2Panel1 = null;
	private JLabel jLabel21 = null;
	private JTextArea jTextArea21 = null;

	public int getCurrentStep() {
		return currentStep;
	}

	/**
	 * Builds one entry in the step list for each panel in rightPanel.
	 */
	public void buildSteps() {
		// Rows are appended to stepPanel, not replaced, so a second call would list each page
		// twice. A page added after the call gets neither a row nor a Step.
		int count = rightPanel.getComponentCount();
		steps = new Step[count];
		for (int i = 0; i < count; i++) {
			steps[i] = new Step();
			Component comp = rightPanel.getComponent(i);
			JPanel panel = new JPanel();

			BorderLayout bl = new BorderLayout();
			bl.setHgap(5);

			JLabel label = new JLabel();
			label.setVerticalAlignment(JLabel.TOP);
			// The row number is one-based, so the page at index 2 is shown as "3.".
			label.setText((i + 1) + ".");
			panel = new JPanel();

			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			panel.setBackground(new Color(176, 197, 232));
			// Only the first row is opaque, so only its blue background shows as the highlight;
			// setStep later moves this opacity to the current row.
			panel.setOpaque(i == 0);
			panel.setLayout(bl);
			panel.add(label, BorderLayout.WEST);

			JTextArea ta = new JTextArea();
			// The page's component name is also the card name setStep looks up. Pages with no name
			// fall back to "Step n" here.
			if (comp.getName() != null)
				ta.setText(comp.getName());
			else
				ta.setText("Step " + (i + 1));

			ta.setDisabledTextColor(Color.black);
			ta.setLineWrap(true);
			ta.setWrapStyleWord(true);
			// Disabling the area stops editing and focus. The black disabled-text colour keeps it
			// readable, and setOpaque(false) lets the row's highlight show through.
			ta.setEnabled(false);
			ta.setMargin(new Insets(0, 0, 0, 0));
			ta.setBackground(new Color(176, 197, 232));
			ta.setOpaque(false);

			// setStep reads this text area back as component 1 of the row, after the number label
			// at 0, so the order of these two adds matters.
			panel.add(ta, BorderLayout.CENTER);
			stepPanel.add(panel);
		}

		// The last step has nextAllowed cleared. With zero pages the steps array is empty and the
		// title stays unset. The title takes page 0's raw name, with no "Step 1" fallback.
		if (count > 0) {
			steps[count - 1].nextAllowed = false;
			titleLabel.setText(rightPanel.getComponent(0).getName());
		}
	}

	/**
	 * Counts the pages now in rightPanel, which can differ from steps.length if pages were added
	 * after buildSteps.
	 */
	public int getStepCount(){
		return rightPanel.getComponentCount();
	}
	
	public Step[] steps = null;

	/**
	 * Holds the navigation flags for one page. skipped makes Back and Next jump past the page, and
	 * nextAllowed and missingRequiredFields feed updateNextState. The fields are package-private,
	 * so callers in this package set them and then call updateNextState.
	 */
	public class Step {
		boolean skipped = false;
		boolean nextAllowed = true;
		boolean missingRequiredFields = false;

	}

	/**
	 * These are the event codes given to addHandler; the button actions fire them.
	 */
	public static final int EVENT_BACK = 0;
	public static final int EVENT_NEXT = 1;
	public static final int EVENT_FINISH = 2;
	public static final int EVENT_CLOSE = 3;

	/**
	 * Holds WizardHandler entries in registration order, which is also the order fireHandlers runs
	 * them.
	 */
	private Vector wizardHandlers = new Vector();

	public void addHandler(int type, Runnable h) {
		wizardHandlers.add(new WizardHandler(type, h));
	}

	/**
	 * Runs each handler whose type matches, synchronously on the calling thread; for button clicks
	 * that is the event dispatch thread. An exception from one handler stops the rest.
	 */
	private void fireHandlers(int type) {
		for (int i = 0; i < wizardHandlers.size(); i++) {
			WizardHandler h = (WizardHandler) wizardHandlers.get(i);
			if (h.type == type)
				h.handler.run();
		}
	}

	/**
	 * Returns whether the vector held an element equal to h.
	 */
	public boolean removeHandler(ScriptWindowHandler h) {
		return wizardHandlers.remove(h);
	}

	/**
	 * Pairs one event code with the Runnable to run when that event fires.
	 */
	private class WizardHandler {
		public int type;
		public Runnable handler;

		public WizardHandler(int type, Runnable handler) {
			this.type = type;
			this.handler = handler;
		}
	}

	private void initialize() {
		this.setSize(600, 400);
		// Closing from the window frame does nothing, so the dialog is dismissed only through
		// closeWindow, which fires EVENT_CLOSE.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setContentPane(getJContentPane());
	}

	/**
	 * Each getter below builds its component once, guarded by a null check, and returns that same
	 * instance on every later call.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// The step list or logo goes on the left, the page area in the centre and the button
			// row along the bottom.
			jContentPane.add(getLeftPanel(), BorderLayout.WEST);
			jContentPane.add(getMainPanel(), BorderLayout.CENTER);
			jContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
			mainPanel.add(getTitlePanel(), BorderLayout.NORTH);
			mainPanel.add(getRightPanel(), BorderLayout.CENTER);
		}
		return mainPanel;
	}

	private JPanel getTitlePanel() {
		if (titlePanel == null) {
			// The label starts empty; buildSteps and setStep set its text.
			titleLabel = new JLabel();
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
			BorderLayout borderLayout6 = new BorderLayout();
			borderLayout6.setVgap(5);
			titlePanel = new JPanel();
			titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			titlePanel.setLayout(borderLayout6);
			titlePanel.add(titleLabel, BorderLayout.CENTER);
			titlePanel.add(getJSeparator2(), BorderLayout.SOUTH);
		}
		return titlePanel;
	}

	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel();
			// CardLayout keys each card by the panel's name. The first card added, summaryPanel,
			// is the one shown at first. The second getSummaryPanel call returns the same
			// instance.
			leftPanel.setLayout(new CardLayout());
			leftPanel.add(getSummaryPanel(), getSummaryPanel().getName());
			leftPanel.add(getLogoPanel(), getLogoPanel().getName());
		}
		return leftPanel;
	}

	private JPanel getLogoPanel() {
		if (logoPanel == null) {
			logoPanel = new JPanel();
			logoPanel.setLayout(new BorderLayout());
			logoPanel.setName("logoPanel");
			logoPanel.setBackground(new Color(18, 173, 43));
			logoPanel.add(getJPanel4(), BorderLayout.NORTH);
			logoPanel.add(getJPanel41(), BorderLayout.SOUTH);
			logoPanel.add(getJPanel6(), BorderLayout.CENTER);
		}
		return logoPanel;
	}

	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			jLabel3 = new JLabel();
			jLabel3.setIcon(new ImageIcon(getClass().getResource(
					"/garrovo/images/sidebar_globemark.gif")));
			FlowLayout flowLayout = new FlowLayout();
			// Right alignment with zero gaps places the image flush against the top-right corner
			// of the logo panel.
			flowLayout.setAlignment(FlowLayout.RIGHT);
			flowLayout.setVgap(0);
			flowLayout.setHgap(0);
			jPanel4 = new JPanel();
			jPanel4.setOpaque(false);
			jPanel4.setLayout(flowLayout);
			jPanel4.add(jLabel3, null);
		}
		return jPanel4;
	}

	/**
	 * This method initializes jPanel41
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel41() {
		if (jPanel41 == null) {
			jLabel31 = new JLabel();
			jLabel31.setIcon(new ImageIcon(getClass().getResource(
					"/garrovo/images/sidebar_jalnovel.gif")));
			FlowLayout flowLayout1 = new FlowLayout();
			flowLayout1.setHgap(0);
			flowLayout1.setAlignment(FlowLayout.RIGHT);
			flowLayout1.setVgap(0);
			jPanel41 = new JPanel();
			jPanel41.setOpaque(false);
			jPanel41.setLayout(flowLayout1);
			jPanel41.add(jLabel31, null);
		}
		return jPanel41;
	}

	/**
	 * This method initializes jPanel6
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			jLabel5 = new JLabel();
			// Two grid rows split the centre area equally: the empty jLabel5 on top and jPanel7
			// below.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(2);
			jPanel6 = new JPanel();
			jPanel6.setLayout(gridLayout);
			jPanel6.setOpaque(false);
			jPanel6.add(jLabel5, null);
			jPanel6.add(getJPanel7(), null);
		}
		return jPanel6;
	}

	/**
	 * This method initializes jPanel7
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel7() {
		if (jPanel7 == null) {
			jPanel7 = new JPanel();
			jPanel7.setLayout(new BorderLayout());
			jPanel7.setOpaque(false);
			jPanel7.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			jPanel7.add(getStep2Panel1(), BorderLayout.CENTER);
		}
		return jPanel7;
	}

	private JPanel getSummaryPanel() {
		if (summaryPanel == null) {
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setVgap(5);
			jLabel = new JLabel();
			jLabel.setText("Steps");
			jLabel.setFont(jLabel.getFont().deriveFont(Font.BOLD));
			summaryPanel = new JPanel();
			summaryPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			summaryPanel.setBackground(Color.white);
			// In the WEST slot only the preferred width counts, so this fixes the left column at
			// 150 pixels.
			summaryPanel.setPreferredSize(new Dimension(150, 213));
			summaryPanel.setName("summaryPanel");
			summaryPanel.setLayout(borderLayout1);
			summaryPanel.add(getJPanel2(), BorderLayout.NORTH);
			summaryPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return summaryPanel;
	}

	private JSeparator getJSeparator() {
		if (jSeparator == null) {
			jSeparator = new JSeparator();
		}
		return jSeparator;
	}

	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			BorderLayout borderLayout4 = new BorderLayout();
			bottomPanel = new JPanel();
			bottomPanel.setLayout(borderLayout4);
			bottomPanel.add(getJSeparator1(), BorderLayout.NORTH);
			bottomPanel.add(getJPanel(), BorderLayout.CENTER);
			bottomPanel.add(getJPanel3(), BorderLayout.EAST);
		}
		return bottomPanel;
	}

	private JButton getBackButton() {
		if (backButton == null) {
			backButton = new JButton();
			backButton.setText("Back");
			// Back starts disabled because currentStep starts at 0.
			backButton.setEnabled(false);
			backButton.setIcon(new ImageIcon(getClass().getResource(
					"/garrovo/images/expandleft.gif")));
			backButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Walks backwards past skipped steps. From step 3 with step 2 skipped, it
					// lands on step 1.
					int newstep = currentStep - 1;
					while (steps[newstep].skipped && newstep < steps.length)
						newstep--;

					// setStep runs before the handlers, so getCurrentStep already returns the new
					// index inside them.
					setStep(newstep);
					fireHandlers(EVENT_BACK);
				}
			});
		}
		return backButton;
	}

	private JButton getNextButton() {
		if (nextButton == null) {
			nextButton = new JButton();
			nextButton.setText("Next");
			nextButton.setHorizontalTextPosition(SwingConstants.LEADING);
			nextButton.setIcon(new ImageIcon(getClass().getResource(
					"/garrovo/images/expandright.gif")));
			nextButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Walks forwards past skipped steps. From step 1 with step 2 skipped, it lands
					// on step 3.
					int newstep = currentStep + 1;
					while (steps[newstep].skipped && newstep >= 0)
						newstep++;

					setStep(newstep);

					fireHandlers(EVENT_NEXT);
				}
			});
		}
		return nextButton;
	}

	private JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton();
			closeButton.setText("Close");
			// A mouse click on Close does not move keyboard focus to it.
			closeButton.setRequestFocusEnabled(false);
			closeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					closeWindow();
				}
			});
		}
		return closeButton;
	}

	private JButton getFinishButton() {
		if (finishButton == null) {
			finishButton = new JButton();
			finishButton.setText("Finish");
			// Finish stays disabled until setStep reaches the last page.
			finishButton.setEnabled(false);
			finishButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// EVENT_FINISH handlers run first; closeWindow then fires EVENT_CLOSE, so one
					// Finish click delivers both events in that order.
					fireHandlers(EVENT_FINISH);
					closeWindow();
				}
			});
		}
		return finishButton;
	}

	private void closeWindow() {
		fireHandlers(EVENT_CLOSE);
		// dispose releases the window's native resources. Registered handlers stay in
		// wizardHandlers.
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
			// With RELATIVE grid positions, each button goes right after the one before in a
			// single row, in add order: Back, Next, Finish.
			gridBagConstraints3.gridx = java.awt.GridBagConstraints.RELATIVE;
			gridBagConstraints3.insets = new java.awt.Insets(0, 5, 0, 0);
			gridBagConstraints3.gridy = java.awt.GridBagConstraints.RELATIVE;
			java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.gridx = java.awt.GridBagConstraints.RELATIVE;
			gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
			gridBagConstraints.gridy = java.awt.GridBagConstraints.RELATIVE;
			java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
			gridBagConstraints2.gridx = java.awt.GridBagConstraints.RELATIVE;
			gridBagConstraints2.insets = new java.awt.Insets(0, 57, 0, 0);
			gridBagConstraints2.gridy = java.awt.GridBagConstraints.RELATIVE;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jPanel.add(getBackButton(), gridBagConstraints2);
			jPanel.add(getNextButton(), gridBagConstraints);
			jPanel.add(getFinishButton(), gridBagConstraints3);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(5);
			jPanel2 = new JPanel();
			jPanel2.setOpaque(false);
			jPanel2.setLayout(borderLayout);
			jPanel2.add(jLabel, BorderLayout.NORTH);
			jPanel2.add(getJSeparator(), BorderLayout.CENTER);
		}
		return jPanel2;
	}

	/**
	 * This method initializes stepPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getStepPanel() {
		if (stepPanel == null) {
			stepPanel = new JPanel();
			// The Y_AXIS box stacks step rows top to bottom. The inner getStepPanel call returns
			// the field, since it is already assigned by then.
			stepPanel.setLayout(new BoxLayout(getStepPanel(), BoxLayout.Y_AXIS));
			stepPanel.setOpaque(false);
		}
		return stepPanel;
	}

	/**
	 * This method initializes jPanel5
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			jPanel5 = new JPanel();
			jPanel5.setLayout(new BorderLayout());
			
			jPanel5.setBackground(Color.white);
			// NORTH keeps the rows at their preferred height at the top instead of stretching them
			// over the scroll viewport.
			jPanel5.add(getStepPanel(), BorderLayout.NORTH);
		}
		return jPanel5;
	}

	/**
	 * This method initializes jSeparator1
	 * 
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getJSeparator1() {
		if (jSeparator1 == null) {
			jSeparator1 = new JSeparator();
		}
		return jSeparator1;
	}

	/**
	 * This method initializes jPanel3
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			jPanel3 = new JPanel();
			jPanel3.setLayout(new BorderLayout());
			jPanel3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jPanel3.add(getCloseButton(), BorderLayout.CENTER);
		}
		return jPanel3;
	}

	/**
	 * This method initializes rightPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = new JPanel();
			// Each page added by callers becomes one card. setStep shows a named page by passing
			// its component name to CardLayout.show, which finds the card by the key it was added
			// with.
			rightPanel.setLayout(new CardLayout());
			rightPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		return rightPanel;
	}

	/**
	 * This method initializes jSeparator2
	 * 
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getJSeparator2() {
		if (jSeparator2 == null) {
			jSeparator2 = new JSeparator();
		}
		return jSeparator2;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBackground(Color.white);
			jScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jScrollPane
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollPane.setViewportView(getJPanel5());
		}
		return jScrollPane;
	}

	public void setStep(int step) {
		// The old row loses its highlight before currentStep changes. buildSteps must have run
		// first so that the rows exist.
		JPanel p = (JPanel) stepPanel.getComponent(currentStep);
		p.setOpaque(false);
		p.scrollRectToVisible(p.getBounds());
		currentStep = step;

		((JPanel) stepPanel.getComponent(currentStep)).setOpaque(true);
		// The title comes from the row's text area, so an unnamed page shows "Step n" here.
		titleLabel.setText(((JTextArea) ((JPanel) stepPanel
				.getComponent(currentStep)).getComponent(1)).getText());
		stepPanel.repaint();

		CardLayout cardLayout = (CardLayout) rightPanel.getLayout();
		String cardName = rightPanel.getComponent(currentStep).getName();
		// An unnamed card is reached by counting from the first card. For step 2 that is first,
		// then next twice.
		if (cardName != null) {
			cardLayout.show(rightPanel, cardName);
		} else {
			cardLayout.first(rightPanel);
			for (int i = 0; i < currentStep; i++)
				cardLayout.next(rightPanel);
		}

		// Back and Next are recomputed after every move, so flag changes made before setStep take
		// effect here.
		updateBackState();
		updateNextState();
		
		// Finish is enabled only on the last page; with 4 pages that is index 3.
		finishButton.setEnabled(currentStep == rightPanel.getComponentCount() - 1);
	}

	private Component getCurrentPanel() {
		return ((JPanel) rightPanel.getComponent(currentStep));
	}

	private void updateBackState() {
		// Back is disabled only on the first page. Whether all earlier steps are skipped is not
		// checked.
		if (this.currentStep == 0) {
			backButton.setEnabled(false);
		} else {
			int currentStep = this.currentStep;
			backButton.setEnabled(true);
		}
	}

	/**
	 * Callers can call this after changing a Step's flags to refresh Next. It yields false on the
	 * last page. Elsewhere it follows nextAllowed, and missingRequiredFields forces false either
	 * way.
	 */
	public void updateNextState() {
		boolean enabled = true;
		if (currentStep == rightPanel.getComponentCount() - 1)
			enabled &= false;
		else
			enabled &= steps[currentStep].nextAllowed;

		if (steps[currentStep].missingRequiredFields)
			enabled &= false;

		nextButton.setEnabled(enabled);
	}

	/**
	 * This method initializes step2Panel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getStep2Panel1() {
		// Builds a fixed caption row in the logo panel: a white ">" marker beside wrapped text,
		// both drawn over the green logo background.
		if (step2Panel1 == null) {
			jLabel21 = new JLabel();
			jLabel21.setText(">");
			jLabel21.setForeground(Color.white);
			jLabel21.setVerticalAlignment(JLabel.TOP);
			BorderLayout borderLayout31 = new BorderLayout();
			borderLayout31.setHgap(5);
			step2Panel1 = new JPanel();
			step2Panel1.setOpaque(false);
			step2Panel1.setLayout(borderLayout31);
			step2Panel1.setBackground(new Color(176, 197, 232));
			step2Panel1.add(jLabel21, BorderLayout.WEST);
			step2Panel1.add(getJTextArea21(), BorderLayout.CENTER);
		}
		return step2Panel1;
	}

	/**
	 * This method initializes jTextArea21
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextArea21() {
		if (jTextArea21 == null) {
			jTextArea21 = new JTextArea();
			// The area is disabled so it cannot be edited; the white disabled-text colour keeps it
			// readable against the green background.
			jTextArea21.setEnabled(false);
			jTextArea21.setText("CLI*MANAGER SCRIPT");
			jTextArea21.setDisabledTextColor(Color.white);
			jTextArea21.setMargin(new Insets(0, 0, 0, 0));
			jTextArea21.setLineWrap(true);
			jTextArea21.setWrapStyleWord(true);
			jTextArea21.setOpaque(false);
		}
		return jTextArea21;
	}

}
