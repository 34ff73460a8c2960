/*
 * Exposes a card-layout container whose visible card scripts can switch by name.
 */
package garrovo.cliscript2.scriptwindow;

import garrovo.ArgRunnable;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class CardStackObject extends ContainerObject {
	public CardStackObject(JComponent field) {
		super(field);
	}

	public void selectCard(String name) {
		// The switch is queued on the Swing event thread; the field's layout must be a CardLayout,
		// or the cast fails when the queued task runs.
		SwingUtilities.invokeLater(new ArgRunnable(name) {
			public void run() {
				((CardLayout)field.getLayout()).show(field, getString());
			}
		});	
	}

	public String getClassName() {
		return "CardStackObject";
	}

}
