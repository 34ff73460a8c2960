package garrovo.cliscript2.scriptwindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * This class is used by the user interface object to process script 
 * actions and respond to user interaction. 
 */
public class ScriptWindowHandler implements Runnable, ActionListener,
       ListSelectionListener
{
    ScriptWindowObject window;
    String action;

    /**
     * Create a script action handler for a component of the script 
     * window. In a modal window the action is evaluated directly; in an
     * interactive window it is put into a queue that is read by the
     * window script thread.
     */
    public ScriptWindowHandler(ScriptWindowObject window,String action)
    {
	this.window=window;
	this.action=action;
    }

    /**
     * Processes the script action.
     */
    public void run()
    {
    	// In a modal window the action is evaluated on a new thread while holding the window lock,
    	// so it never overlaps other code synchronized on the window. A window that is neither
    	// modal nor interactive ignores the action.
    	if (window.modal)
        {
    	    new Thread(new Runnable() {
    		
    		public void run() {
    	    	    synchronized (window)
    	    	    {
    	                Context cx=null;
    	    	        try {
    	                   // Rhino contexts are bound to the current thread, so each thread enters
    	                   // its own, and exit runs in finally. Level -1 selects interpreted mode.
    	                   cx=Context.enter();
    	                   cx.setOptimizationLevel(-1);
    	                   ScriptableObject scriptable=new ScriptableObject() {
    	                       public String getClassName() { return "ScriptWindowHandler"; }
    	                   };
    	                   // Each evaluation gets a fresh scope whose parent is the window. Names
    	                   // not found in the new scope are looked up on the window.
    	                   scriptable.setParentScope(window);
    	                   cx.evaluateString(scriptable,action,"ScriptWindow Handler",0,null);
    	                } finally {
				Context.exit();
			}
    	    	    }
    		}
    	    }).start();
        }
        else if (window.interactive) 
        {
            // Queuing on a separate thread keeps the caller, typically the Swing event thread,
            // from waiting on the window lock.
            new Thread(new Runnable() 
    	    {	        
    		public void run() 
    		{
    	            synchronized (window)
    	            {
			   window.actionList.add(action);
			   window.notify();
    	            }
    		}
    	    
            }).start();
        }
    }  

    /**
     * Respond to action event
     */
    public void actionPerformed(ActionEvent e)
    {
	run();
    }



    /**
     * Respond to list selection
     */    
    public void valueChanged(ListSelectionEvent e)
    {
	if (!e.getValueIsAdjusting())
	    run();
    }



}
