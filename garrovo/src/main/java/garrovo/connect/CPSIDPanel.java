/*
 * Shows a horizontal row of four check boxes labelled SCH, MTC, BUG and TRF. Their combined state
 * is read and written as a four-character string of '1' and '0', one position per box in that
 * order.
 */
package garrovo.connect;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CPSIDPanel extends JPanel {
	private JCheckBox bugCheckBox;
	private JCheckBox mtcCheckBox;
	private JCheckBox schCheckBox;
	private JCheckBox trfCheckBox;

	/** Creates new form CPSIDPanel */
	public CPSIDPanel() {
		initComponents();
	}

	/**
	 * Builds the string in the fixed order SCH, MTC, BUG, TRF. For example, with only SCH and BUG
	 * checked the result is "1010".
	 */
	public String getValue() {
		return (schCheckBox.isSelected() ? "1" : "0") + (mtcCheckBox.isSelected() ? "1" : "0") + (bugCheckBox.isSelected() ? "1" : "0") + (trfCheckBox.isSelected() ? "1" : "0");
	}
	
	public void setValue(String s) {	
		if (s == null) {
			// default to SCH only
			s = "1000";
		}

		// turn on based on bit string in s
		for (int i = 0; i < s.length(); i++) {
			// Only positions 0 to 3 are used, and extra characters are ignored. A shorter string
			// leaves the remaining boxes unchanged, so "01" clears SCH, sets MTC and leaves BUG
			// and TRF as they were. Any character other than '1' clears its box.
			switch (i) {
			case 0:
				schCheckBox.setSelected(s.charAt(i) == '1');
				break;
				
			case 1:
				mtcCheckBox.setSelected(s.charAt(i) == '1');
				break;
			
			case 2:
				bugCheckBox.setSelected(s.charAt(i) == '1');
				break;
				
			case 3:
				trfCheckBox.setSelected(s.charAt(i) == '1');
				break;
			}
		}
	}
	
	/**
	 * Overridden so that enabling or disabling the panel also applies to each check box, because a
	 * plain JPanel does not pass setEnabled on to its children.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		
		schCheckBox.setEnabled(b);
		mtcCheckBox.setEnabled(b);
		bugCheckBox.setEnabled(b);
		trfCheckBox.setEnabled(b);
	}

	/** This method is called from within the constructor to initialize the form. */
	private void initComponents() {
		schCheckBox = new JCheckBox();
		mtcCheckBox = new JCheckBox();
		bugCheckBox = new JCheckBox();
		trfCheckBox = new JCheckBox();

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		schCheckBox.setText("SCH");
		add(schCheckBox);

		mtcCheckBox.setText("MTC");
		add(mtcCheckBox);

		bugCheckBox.setText("BUG");
		add(bugCheckBox);
		
		trfCheckBox.setText("TRF");
		add(trfCheckBox);
	}
}
