package garrovo.term2;

import garrovo.protocols.ConnectionPropertyChangeListener;

import java.awt.event.KeyEvent;

/**
 * The Terminal Key Handler dispatches key events in a Terminal.
 */
public class TerminalKeyHandler implements ConnectionPropertyChangeListener, TerminalKeyListener
{
	/*
	 * [non-Javadoc]
	 * @see garrovo.protocols.ConnectionPropertyChangeListener#connectionStatusChanged(boolean)
	 */
    public void connectionStatusChanged(boolean isConnected)
    {
    }

    private boolean echo_ON = false;

	private TermArea cli = null;
	
	public TerminalKeyHandler(TermArea cli)
	{
	    this.cli = cli;
	}
	
	/* (non-Javadoc)
	 * @see garrovo.term2.TerminalKeyListener#keyTyped(garrovo.term2.TerminalKeyEvent)
	 */
	public void keyTyped(TerminalKeyEvent evtKey) 
	{
	    // An event already consumed by another listener is left untouched, and the event is
	    // consumed here only when handleKey reports it handled.
	    if(!evtKey.isConsumed())
		     if(handleKey(evtKey))
		         evtKey.consume();
   	}
	
	/**
	 * Handles a key: Enter resets the user command, ASCII characters are
	 * appended to it. Returns whether the key was handled.
	 */
	protected boolean handleKey(TerminalKeyEvent evtKey)
	{
	    boolean consumed = false;
	    
	    if(evtKey == null)
            return consumed;
        
	    
	    int code = evtKey.getKeyCode();
	    // Enter is checked before the character, so its key char is never appended to the user
	    // command.
	    if (code == KeyEvent.VK_ENTER) 
        {
	        if (echo_ON)
	            cli.getTerminal().println();
            
	        cli.resetUserCommand();
	        return true;
        }
	    
	    char c = evtKey.getKeyChar();
	    // Only characters up to 0x7F are appended; any other character is reported as not handled.
	    if( c >= 0 && c <= 0x7F)
	    {
	        if(echo_ON)
                cli.print("" + c);
    	    
	        cli.appendUserCommand(c);
	        consumed = true;
	    }
		    
		return consumed;
	}

	/**
	 * Gets whether or not echo is on.
	 */
	public boolean getEcho()
    {
	    return echo_ON;
    }

	/**
	 * Sets the state of the local echo mode.
	 */
	public void setEchoOn(boolean echo_on)
    {
		echo_ON = echo_on;
    }	
}
