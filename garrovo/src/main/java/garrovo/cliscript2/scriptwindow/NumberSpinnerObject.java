/*
 * Exposes an integer JSpinner to scripts; its calls act directly on the calling thread rather than
 * queuing on the event thread.
 */
package garrovo.cliscript2.scriptwindow;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class NumberSpinnerObject extends AbstractScriptWindowComponent {
	public NumberSpinnerObject(JSpinner field) {
		this.field = field;
	}

	/**
	 * Assumes the model holds Integer values; any other Number type fails the cast.
	 */
	public int getValue() {
		return ((Integer) ((JSpinner)field).getValue()).intValue();
	}

	/**
	 * The bound setters require the spinner to use a SpinnerNumberModel.
	 */
	public void setMax(int max) {
		((SpinnerNumberModel)((JSpinner)field).getModel()).setMaximum(new Integer(max));
	}


	public void setMin(int min) {
		((SpinnerNumberModel)((JSpinner)field).getModel()).setMinimum(new Integer(min));
	}

	public void setStep(int step) {
		((SpinnerNumberModel)((JSpinner)field).getModel()).setStepSize(new Integer(step));
	}

	public void setValue(int value) {
		((JSpinner)field).setValue(new Integer(value));
	}

	public String getClassName() {
		return "NumberSpinnerObject";
	}

}
