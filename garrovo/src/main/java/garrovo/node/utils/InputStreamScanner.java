package garrovo.node.utils;

import garrovo.ResourceBundles;
import garrovo.protocols.ConnectionHelper;

import java.rmi.server.UID;
import java.util.HashMap;

/**
 * This permits the user to wait for any data to be sent by the remote node or printed by an attached printer for a period of time.
 * It can also permit the user to wait for a specific string to appear.
 */
public class InputStreamScanner
{
	private LastResponse      lastResponse  = null;

	/**
	 * This provides the node instance with a convenient interface to mark the current
	 * end of the printer and remote diagnostic data stream.
	 */
	public InputStreamScanner(UID pid)
	{
		HashMap<String,Object>  resources         = ResourceBundles.get(pid);
		ConnectionHelper        helper            = (ConnectionHelper) resources.get("CONNECTIONHELPER");

		lastResponse = new LastResponse();
		
		// The scanner only sees data once this listener is registered; an InputStreamScanner built
		// before the connection helper exists in the resource bundle cannot be created, since a
		// missing entry ends in a failed cast or a null call.
		helper.addFirstConnectionListener(lastResponse);
	}

	/**
	 * This implements the expect-style functions provided in waitfor.
	 * The implementation, however, is better than an expect 
	 * implementation because this one permits the use to execute other
	 * operations in the node instance API while it is waiting for a response;
	 * something that expect doesn't easily provide. 
	 */
	public synchronized boolean waitfor(String[] s, int timer_length, int silence_counter_length) throws Exception 
	{
		if(timer_length <= 0)
			throw new IllegalArgumentException("Timeout must be greater than zero milliseconds.");
		if(silence_counter_length < 100)
			throw new IllegalArgumentException("Silence period must be greater than 99 milliseconds.");
		if(timer_length < silence_counter_length)
			throw new IllegalArgumentException("Timeout value MUST be greater than silence period.");
		
		// Both timers interrupt this thread when they fire, which is how the endless loop below is
		// left.
		Thread      current = Thread.currentThread();
		NodeTimer waitforTimer = new NodeTimer(timer_length,         current);
		NodeTimer silenceTimer = new NodeTimer(silence_counter_length, current);
		
		int    sindex                 = 0;
		boolean   found                 = false;
		// Starting both lengths at -1 makes the first pass always count as new data, so the search
		// strings are checked once against what is already buffered.
		int    currentResponseLength  = -1;
		int    previousResponseLength = -1;

		try 
		{
			waitforTimer.start();
			
			for(;;) 
			{
				previousResponseLength = currentResponseLength;
				currentResponseLength  = lastResponse.length();
				
				if(currentResponseLength != previousResponseLength) 
				{
					/*
					 * Something has been sent into the stream buffer by the remote device, so stop
					 * the silence timer and reset it if one of the strings is found. Keep checking
					 * the input stream buffer until a search string is found or the waitfor timer 
					 * fires.
					 */
					silenceTimer.stop();
					// Every new chunk of data pushes the overall timeout out again, so a steadily
					// chatty device can keep this call waiting well past timer_length.
					waitforTimer.restart();
						
					for(sindex = 0; sindex < s.length; sindex++) 
					{		
						// The whole buffer is searched each time, so a match left over from
						// earlier data counts unless reset() was called first.
						if(lastResponse.lastIndexOf(s[sindex]) != -1) 
						{ 		
							// A match does not return at once; it only starts the silence
							// countdown, which is stopped again if more data arrives.
							silenceTimer.start();
							break;
						}
					}
				}
				else  wait(100);
			}
		}
		catch(InterruptedException e) 
		{
			/*
			 * Either or both the waitfor or silence timer have fired. 
			 * If the silence timer fired, it's because a search string was found and
			 * no new data was found after silence_counter_length milliseconds. 
			 * If the waitfor timer fired, then the operation has timed out.
			 */
			if(silenceTimer.hasFired())
				found = true;
			// This check comes second so that an overall timeout wins when both timers have fired.
			if(waitforTimer.hasFired())
				found = false;
		}
		finally 
		{
			// Both timers are stopped on every exit path so that neither can interrupt this thread
			// after the call has returned.
			silenceTimer.stop();
			waitforTimer.stop();
		}
		return found;
	}
	
	/**
	 * This implements an input stream read buffer silence detector based on
	 * a timer that requires a delay time of [milliseconds] to fire an event.
	 * @param milliseconds (The number of milliseconds to allow to lapse after input stream read and other data occur.) 
	 * @return boolean (true if no data being recieved for [milliseconds] milliseconds, else return false.)
	 */
	public synchronized boolean waitforsilence(int milliseconds) 
	{
		// Values from 10 upward are accepted here, unlike the 100 millisecond floor in waitfor.
		if(milliseconds < 10)
			throw new IllegalArgumentException("Silence period must be greater than 9 milliseconds.");

		int    currentResponseLength  = -1;
		int    previousResponseLength = -1;
		Thread current                =  Thread.currentThread();
		// Silence is measured from the first call onward, so old data already in the buffer does
		// not restart the timer.
		NodeTimer silenceTimer            = new NodeTimer(milliseconds, current);

		silenceTimer.start();
		try 
		{
			while(true) 
			{
				previousResponseLength = currentResponseLength;
				currentResponseLength  = lastResponse.length();
				
				if(currentResponseLength != previousResponseLength) 
				{
					/*
					 * Something has been sent into the stream buffer by the remote device, so restart the silence timer.
					 */
					silenceTimer.restart();
				}
				else  wait(10);
			}
		}
		catch(InterruptedException e) 
		{
			/*
			 * The silence timer fired so return true.
			 */
			return true;
		}
		finally 
		{
			// The timer is stopped so that a late fire cannot interrupt the caller later.
			silenceTimer.stop();
		}
	}

	/**
	 * This permits access to the accumulator where all received data is stored.
	 */
	public LastResponse getLastResponse()
	{
		return lastResponse;
	}
	
	/**
	 * This clears the accumulator where data received from the remote machine is stored.
	 */
	public void reset()
	{
		// The character count is cleared as well, which clear() leaves alone.
		lastResponse.resetLastResponse();
	}
}
