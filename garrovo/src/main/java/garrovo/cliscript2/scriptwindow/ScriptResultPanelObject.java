/*
 * Exposes a result panel to scripts. addTextResult turns an optional type name into one of the
 * panel's type constants, cmd runs a command through the window's script context and then posts
 * that context's last response, and clear empties the panel. Each method casts the inherited field
 * to ScriptResultPanel, so the constructor must be given one.
 */
package garrovo.cliscript2.scriptwindow;

import garrovo.Utils;
import garrovo.cliscript2.AbstractScriptContext;
import garrovo.cliscript2.CLIScriptException;

import org.mozilla.javascript.Context;

/**
 * Scriptable access to a text result panel.
 *
 */
public class ScriptResultPanelObject extends AbstractScriptWindowComponent
{
    public ScriptResultPanelObject(ScriptResultPanel field)
    {
	this.field=field;
    }

    //______________________________________________________________________
    //
    // Script Implementation
    //______________________________________________________________________
 
      
    /**
     * Add a text result to the panel.
     */
    public void addTextResult(String description,String response,Object typename)
    {
	int type = ScriptResultPanel.NOTYPE;
	// A type argument the script left out arrives as Rhino's undefined value, so the result stays
	// NOTYPE.
	if (typename!=Context.getUndefinedValue())
	{
	    String name=typename.toString();
	    // Information and warning are tested with Utils.significantMatch, while "error" must match
	    // in full, ignoring case; any other name keeps NOTYPE.
	    if (Utils.significantMatch(name,"information",4))
		type=ScriptResultPanel.INFOTYPE;
	    else  if (Utils.significantMatch(name,"warning",4))
		type=ScriptResultPanel.WARNINGTYPE;
	    else  if (name.toString().equalsIgnoreCase("error"))
		type=ScriptResultPanel.ERRORTYPE;
	}
	((ScriptResultPanel)field).addTextResult(description,response,type);
    }
    
    /**
     * Run command and display result in the panel.
     */    
    public void cmd(String description,Object cmd,
            Object prompt1,String response1,
            Object prompt2,String response2,
	    Object prompt3,String response3,
	    Object prompt4,String response4,
	    Object prompt5,String response5,
	    Object prompt6,String response6,
	    Object prompt7,String response7,
	    Object prompt8,String response8,
	    Object prompt9,String response9,
	    Object prompt10,String response10)
	    throws CLIScriptException
    {
	// With no command argument, the description is also used as the command text.
	if (cmd==Context.getUndefinedValue())
	    cmd=description;
	
	AbstractScriptContext context=((ScriptResultPanel)field).getCLIScriptContext();

	context.cmd((String)cmd,prompt1,response1,prompt2,response2,
	    prompt3,response3,prompt4,response4,prompt5,response5,
	    prompt6,response6,prompt7,response7,prompt8,response8,
	    prompt9,response9,prompt10,response10);
	
	// The response is read only after context.cmd returns, so a CLIScriptException thrown there
	// means no result is added.
	addTextResult(description,context.getlastresponse(),"");
    }
    
    /**
     * Remove all text results
     */
    public void clear()
    {
	((ScriptResultPanel)field).clear();
    }
    
    public String getClassName()
    {
	return "ScriptResultPanelObject";
    }
}
