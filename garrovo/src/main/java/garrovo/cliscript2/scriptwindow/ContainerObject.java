/*
 * Wraps a plain Swing container, giving scripts only the base visibility and colour functions.
 */
package garrovo.cliscript2.scriptwindow;

import javax.swing.JComponent;

public class ContainerObject extends AbstractScriptWindowComponent {
	public ContainerObject(JComponent field) {
		this.field = field;
	}

	public String getClassName() {
		return "ScriptWindowContainerObject";
	}

}
