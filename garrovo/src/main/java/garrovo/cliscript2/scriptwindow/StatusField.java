package garrovo.cliscript2.scriptwindow;

import garrovo.cliscript2.CLIScript2;
import garrovo.cliscript2.CLIScriptListener;

import java.awt.Color;

import javax.swing.JTextField;

/**
 * A simple status field that shows the current state of the script
 * window: running while the script runs, stopped once it has stopped.
 * Background colours can be set for both states.
 */
public class StatusField extends JTextField
{
    private CLIScript2 script;

    private Color runningColor=null;

    private Color stoppedColor=null;

    private Color initialColor=null;
 
    public StatusField(CLIScript2 script)
    {
	this.script=script;
	// The field shows Running from construction, since scriptStarted does nothing.
	setText("Running");
	script.addCLIScriptListener(new CLIScriptListener() {
            public void scriptStarted() {}        
            public void scriptStopped() {
        	setText("Stopped");
        	// A stopped colour takes precedence. Otherwise, the initial colour is restored only
        	// when a running colour changed the background. With neither colour set, the
        	// background is left alone.
        	if (stoppedColor!=null)
        	    setBackground(stoppedColor);
        	else if (runningColor!=null)
        	    setBackground(initialColor);
            }
	    });
    }
    
    /**
     * Set the background colour when the script is running. When the
     * script stops and no stopped colour is set, the background colour is
     * reset to the initial colour. If this method is not called, or the
     * string passed to it cannot be parsed as a colour, the background
     * color is not changed.
     */
    public void setRunningColor(String color)
    {
	runningColor=AbstractScriptWindowComponent._parseColor(color);
	if (runningColor!=null)
	{
	    // The current background is captured before it changes, so scriptStopped can restore it.
	    initialColor=getBackground();
	    setBackground(runningColor);
	}
    }

    /**
     * Set the background colour when the script stops. If the string
     * passed to it cannot be parsed as a colour, no stopped colour is used.
     */    
    public void setStoppedColor(String color)
    {
	// An unparsable string leaves the stopped colour null, and then scriptStopped falls back to
	// the initial colour.
	stoppedColor=AbstractScriptWindowComponent._parseColor(color);
    }
}
