/*
 * Lets callers stop a running script, or pause and resume it.
 */
package garrovo;

public interface ScriptHandler {
	
	public void stopScript();
	
	public void setScriptPaused(boolean paused);
	
	
}
