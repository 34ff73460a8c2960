/*
 * VoipUNIX node whose stage10 only enables CRLF sending and marks the login complete.
 */
package garrovo.node;

public class SDM extends VoipUNIX 
{
	public SDM() 
	{
		super();
	}
	
	@Override
	protected void stage10() throws NodeException
	{

		if(!loginFailure && !loggedIn)
		{
		    setSendWithCRLF(true);
		    loggedIn();
		}

	}
}
