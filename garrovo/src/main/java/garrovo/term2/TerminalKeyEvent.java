package garrovo.term2;

import java.awt.event.KeyEvent;
import java.util.EventObject;

/**
 * This class deals with capturing key events for the terminal.
 */
public class TerminalKeyEvent extends EventObject
{	
	/**
	 * Starts out false. Once a listener calls consume(), later handlers skip the event.
	 */
	protected boolean consumed;
	
	public char keyChar;
	public int keyCode;
	
	public String sequence;
	
	public int	modifiers;

	public TerminalKeyEvent(Object source, int keyCode, char keyChar, int modifiers)
	{
		super(source);
		
		this.keyChar	= keyChar;
		this.keyCode	= keyCode;
		// In this constructor the sequence is just the typed character.
		this.sequence	= ("" + keyChar);
		this.modifiers	= modifiers;
	}

	public TerminalKeyEvent(Object source,int keyCode, char keyChar,String sequence, int modifiers)
	{
		super(source);
		
		this.keyChar	= keyChar;
		this.keyCode	= keyCode;
		this.sequence	= sequence;
		this.modifiers	= modifiers;
	}

	public TerminalKeyEvent(KeyEvent e, String sequence)
	{
		super(e.getSource());
		
		this.keyChar	= e.getKeyChar();
		this.keyCode	= e.getKeyCode();
		this.modifiers	= e.getModifiers();
		
		this.sequence	= sequence;
	}

	/**
	 * The sequence is left null here; callers must set it with setSequence before reading it.
	 */
	public TerminalKeyEvent(KeyEvent e)
	{
		super(e.getSource());
		
		this.keyChar	= e.getKeyChar();
		this.keyCode	= e.getKeyCode();
		this.modifiers	= e.getModifiers();
	}
	
	/**
	 * Consumes the event
	 */
	public void consume()
	{
		consumed = true;
	}
	
	/**
	 * Check to see if this key event has been consumed
	 */
	public boolean isConsumed()
	{
		return consumed;
	}
	
	/**
	 * Gets the sequence of keys entered
	 */
	public String getSequence()
	{
		return sequence;
	}
	
	/**
	 * Sets the key sequence for this key event
	 */
	public void setSequence(String sequence)
	{
		this.sequence = sequence;
	}
	
	/**
	 * Gets the character for this key event
	 */
	public char getKeyChar()
	{
		return keyChar;
	}
	
	public int getKeyCode()
	{
		return this.keyCode;	
	}
	
	/**
	 * Whether or not shift key is being pressed
	 */
	public boolean isShiftDown()
	{
		// 0x41 combines SHIFT_MASK (0x1) and SHIFT_DOWN_MASK (0x40), so either form of the shift
		// flag counts as down.
		return (modifiers & 0x41) != 0;
	}
	
	/**
	 * Whether or not control key is being pressed
	 */
	public boolean isControlDown()
	{
		// 0x82 combines CTRL_MASK (0x2) and CTRL_DOWN_MASK (0x80), so either form of the control
		// flag counts as down.
		return (modifiers & 0x82) != 0;
	}
}
