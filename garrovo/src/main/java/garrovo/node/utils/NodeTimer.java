package garrovo.node.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A Swing timer that interrupts a chosen thread when it fires, used to break waiting loops out of
 * wait().
 */
public class NodeTimer extends Timer implements ActionListener
{
	private static final long   serialVersionUID = 5652194012975484132L;
	private              boolean  myListenerAdded  = false;
	private              boolean  read_timed_out   = false;
	private              Thread current              = null;
	private              int    my_delay            = -1;

	public NodeTimer(int delay, Thread t)
	{
		// No listener is passed here; start() adds this object as the listener once.
		super(delay, null);

		my_delay = delay;
		current  = t;
	}

	/**
	 * This starts the timer. If the delay is zero or less,
	 * the timer is not started.
	 */
	public void start()
	{
		// A delay of zero or less never starts the timer, so it can never interrupt the thread.
		if(my_delay <= 0)
			return;

		// The flag keeps restarts from adding the listener twice, which would interrupt the thread
		// twice per fire.
		if(myListenerAdded == false)
		{
			this.addActionListener(this);

			myListenerAdded = true;
		}

		super.start();
	}
	
	/**
	 * This method is called upon the timer reaching the delay
	 * time specified. It marks the timer as fired and interrupts
	 * the waiting thread.
	 */
	public void actionPerformed(ActionEvent e)
	{
		read_timed_out = true;

		// Interrupting ends a pending wait() or sleep() in that thread with InterruptedException.
		current.interrupt();
	}

	public boolean hasFired()
	{
		return read_timed_out;
	}
}
