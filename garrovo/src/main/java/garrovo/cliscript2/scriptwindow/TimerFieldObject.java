/*
 * Lets scripts start and stop a TimerField; it reports the same class name as text objects.
 */
package garrovo.cliscript2.scriptwindow;

public class TimerFieldObject extends AbstractScriptWindowComponent {
	
	TimerField field;

	public TimerFieldObject(TimerField field) {
		this.field = field;
	}
	
	public void start() {
		field.start();
	}
	
	public void stop() {
		field.stop();
	}
	
	public String getClassName() {
		return "ScriptWindowTextObject";
	}
}
