/*
 * A modal dialog that sends or receives a batch of FTP files and shows their progress. When the
 * window opens, it starts a thread that runs run(). That method holds the client lock for the
 * whole batch and transfers the files one by one. A progress listener pushes byte counts into an
 * overall bar and a per-file bar on the event thread. A timer refreshes the elapsed and
 * remaining-time labels once a second. Cancel or window closing sets a flag, asks the client to
 * stop and disposes the dialog; the windowClosed handler then stops the timer.
 */
package garrovo.ftp.ftpgui;

import garrovo.ArgRunnable;
import garrovo.ftp.FTPProgressListener;
import garrovo.ftp.FileEntry;
import garrovo.ftp.IFTPClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class FTPProgressDialog extends JDialog implements Runnable
{
	/**
	 * Each entry's size is a decimal string; run() parses it with trim() for the bar maxima.
	 */
	public FileEntry[] files;
	public IFTPClient client;
	public String localDirectory;
	public String remoteDirectory;
	/**
	 * Holds the bytes of fully finished files, built from the return values of sendFile/getFile;
	 * the listener adds the current file's bytes on top of it.
	 */
	public int bytesTransferred = 0;
	/**
	 * Read only between files, so a cancel takes effect after the transfer in progress returns.
	 */
	public boolean canceled = false;
	public static final int MODE_SENDING = 0;
	public static final int MODE_RECEIVING = 1;	
	public int mode = MODE_SENDING;
	
	private static final long serialVersionUID = 1L;
	/**
	 * Needed inside the anonymous WindowAdapter, where "this" names the adapter rather than the
	 * dialog.
	 */
	private FTPProgressDialog thisDialog = null;

	private javax.swing.JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JButton cancelButton = null;
	private JPanel jPanel6 = null;
	private JProgressBar allProgressBar = null;
	private JProgressBar currentProgressBar = null;
	private JPanel jPanel8 = null;
	private JPanel jPanel9 = null;
	private JPanel jPanel3 = null;
	private JLabel allLabel = null;
	private JLabel allTimeLabel = null;
	private JPanel jPanel4 = null;
	private JLabel currentLabel = null;
	private JLabel currentTimeLabel = null;
	
	private SimpleDateFormat hourTimeFormat;
	private SimpleDateFormat minuteTimeFormat; 
	private SimpleDateFormat secondTimeFormat;
	private Timer timer = null;
	private long starttime;
	/**
	 * A value of -1 means no file has started yet, so the timer skips the per-file label until
	 * then.
	 */
	private long filestarttime = -1;

	public FTPProgressDialog(Frame owner, int mode, FileEntry [] files, IFTPClient ftpclient, String localdir, String remotedir)
	{
		super(owner);
		this.mode = mode;
		this.files = files;
		this.client = ftpclient;
		this.localDirectory = localdir;
		this.remoteDirectory = remotedir;
		this.thisDialog = this;

		initialize();
		// Durations are formatted as dates in GMT so no local offset is added; for example,
		// 3725000 ms prints as "1:02:05".
		hourTimeFormat = new SimpleDateFormat("H:mm:ss");
		hourTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		minuteTimeFormat = new SimpleDateFormat("m:ss");
		minuteTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		secondTimeFormat = new SimpleDateFormat("s");

		// With one file the overall panel would duplicate the per-file bar, so it is dropped. This
		// must come after initialize() has built jPanel6 and before pack() sizes the window.
		if( files.length == 1 )
			jPanel6.remove(jPanel8);

		pack();
		setLocationRelativeTo(owner);
	}

	public void run()
	{
		// The first tick runs at once and later ticks every 1000 ms, all on the timer's own
		// thread.
		timer = new Timer();
		starttime = new Date().getTime();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				long currenttime = new Date().getTime();
				String text = formatTime(currenttime - starttime) + " elapsed";
				int current= allProgressBar.getValue();
				// The rate is bytes per millisecond in integer arithmetic, and a zero rate would
				// divide by zero. For example, 500000 bytes after 10000 ms gives a rate of 50;
				// with a maximum of 1000000 the time left is 500000/50 = 10000 ms, shown as
				// "0:10". Below one byte per ms no estimate is shown.
				if( current != 0 && ((currenttime-starttime) != 0) && (current/(currenttime-starttime)) != 0 )
				{
					text += ", ";
					long left = (allProgressBar.getMaximum()-current)/(current/(currenttime-starttime));
					text += formatTime(left) + " left";
				}
				// Label text is set on the event thread, not the timer thread.
				SwingUtilities.invokeLater(new ArgRunnable(text) {
					public void run()
					{
						allTimeLabel.setText(this.getString());
					}
				});

				if( filestarttime != -1 )
				{
					text = formatTime(currenttime - filestarttime) + " elapsed";
					current = currentProgressBar.getValue();
					if( current != 0 && ((currenttime-filestarttime) != 0) && (current/(currenttime-filestarttime)) != 0 )
					{
						text += ", ";
						long left = (currentProgressBar.getMaximum()-current)/(current/(currenttime-filestarttime));
						text += formatTime(left) + " left";
					}
					SwingUtilities.invokeLater(new ArgRunnable(text) {
						public void run()
						{
							currentTimeLabel.setText(this.getString());
						}
					});
				}

			}
		}, 0, 1000);
	
		String errstr = null;
		int allprogressmax = 0;
		// A size that fails to parse adds nothing to the total and raises no error.
		for( int i=0; i<files.length; i++ )
		{
			try
			{
				allprogressmax += Integer.parseInt(files[i].size.trim());
			}
			catch( Exception e )
			{
			}
		}
		
		// Any other code that synchronizes on the client waits until the whole batch ends,
		// including the helper thread started by cancelTransfer().
		synchronized(client)
		{
			allProgressBar.setMaximum(allprogressmax);
			
			String text = this.mode==MODE_SENDING ? "Sending " : "Receiving ";
			text += files.length;
			if( files.length > 1 )
				text += " files";
			else
				text += " file";
			
			SwingUtilities.invokeLater(new ArgRunnable(text) {
				public void run()
				{
					allLabel.setText(getString());
				}
			});
	
			FTPProgressListener ftplistener;
			// The listener is registered only for this batch and removed after the loop.
			client.addProgressListener(ftplistener = new FTPProgressListener() {
				public void setIndeterminate(boolean indeterminate, String text)
				{
					
					// Indeterminate mode shows the client's text on the bar. A null string
					// afterwards makes the bar paint its percentage again.
					if( indeterminate )
						SwingUtilities.invokeLater(new ArgRunnable(text) {
							public void run()
							{
								currentProgressBar.setString(getString());
							}
						});
					else
						SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									currentProgressBar.setString(null);
								};
							});
	
					SwingUtilities.invokeLater(new ArgRunnable(indeterminate) {
						public void run()
						{
							currentProgressBar.setIndeterminate(getBoolean());
						}
					});
				}

				public void setValue(long value)
				{
					SwingUtilities.invokeLater(new ArgRunnable(value) {
						public void run()
						{
							// The value is the current file's byte count. For files of 100 and 200
							// bytes, after the first finishes, a value of 50 shows 150 overall and
							// 50 for the current file.
							allProgressBar.setValue(bytesTransferred + (int)this.getLong());
							currentProgressBar.setValue((int)this.getLong());
						}
					});
				}	
			});
				
			for( int i=0; i<files.length && !canceled; i++ )
			{
				// Reset for every file so the per-file estimate measures only this transfer.
				filestarttime = new Date().getTime();
				SwingUtilities.invokeLater(new ArgRunnable(i) {
					public void run()
					{
						currentProgressBar.setMaximum(Integer.parseInt(files[this.getInt()].size.trim()));
						currentLabel.setText("File " + (this.getInt()+1) + " of " + files.length + ": " + files[this.getInt()].name);			
					}
				});
				try
				{
					// Paths are joined by plain concatenation, so both directory strings must
					// already end with their separator.
					if( mode == MODE_SENDING )
						bytesTransferred += client.sendFile(localDirectory+files[i].name, remoteDirectory+files[i].name, ftplistener);
						
					if( mode == MODE_RECEIVING )
					{
						// Before anything is written, a received name must resolve inside the
						// local directory. A rejected name is recorded like any other failure, and
						// the loop goes on to the next file.
						if( !isInsideLocalDirectory(files[i].name) )
							throw new IOException("Invalid file name: " + files[i].name);
						bytesTransferred += client.getFile(localDirectory+files[i].name, remoteDirectory+files[i].name, ftplistener);
					}
				}
				catch( Exception e )
				{
					// Failures do not stop the batch; their messages are joined line by line and
					// shown together at the end.
					if( errstr == null )
						errstr = e.getMessage();
					else
						errstr += "\n" + e.getMessage();
				}
	
			}
			client.removeProgressListener(ftplistener);
		}
		
		// Show error (if any)
		if( errstr != null )
			JOptionPane.showMessageDialog(this, errstr, "FTP Error", JOptionPane.ERROR_MESSAGE);

		// Close Dialog
		closeDialog();
	}
	
	/**
	 * Compares canonical paths, and the trailing separator keeps a sibling such as "/data/ab2"
	 * from matching the base "/data/ab". For example, a base of "/home/u/" with the name "../x"
	 * resolves to "/home/x" and fails. The length check rejects a name that resolves to the base
	 * directory itself.
	 */
	private boolean isInsideLocalDirectory( String name ) throws IOException
	{
		String basePath = new File(localDirectory).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		String targetPath = new File(localDirectory + name).getCanonicalPath();
		return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
	}

	/**
	 * Times under one hour drop the hour field; 65000 ms prints as "1:05".
	 */
	private String formatTime( long time )
	{
		if( time >= 3600000 )
			return hourTimeFormat.format(new Date(time));
		else
			return minuteTimeFormat.format(new Date(time));
	}

	public void cancelTransfer()
	{
		// The isShowing() check makes a second call after the dialog has closed do nothing.
		if( this.isShowing() )
		{
			canceled = true;
			client.cancelTransfer();

			// Waiting for the client lock may block, so do it in a separate thread
			new Thread(new Runnable() {
				public void run()
				{
					// Taking the client lock here blocks until run() releases it, which is why
					// this waits on its own thread while the dialog closes at once.
					synchronized(client) {
						// Check if it's disconnected
						client.isConnected();
					}
				}	
			}, "FTP Cancel Transfer").start();			
			
			// And close the dialog
			closeDialog();
		}
	}

	public void closeDialog()
	{
		// dispose() fires windowClosed, which is where the timer is cancelled.
		setVisible(false);
		dispose();
	}

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		// Because the dialog is modal, setVisible(true) blocks the caller until the batch finishes
		// or is cancelled.
		this.setModal(true);
		this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle("FTP Transfer Status");
		this.setContentPane(getJContentPane());
		
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent event)
			{
				timer.cancel();
			}
			public void windowClosing(WindowEvent event)
			{
				cancelTransfer();
			}
			public void windowOpened(WindowEvent event)
			{
				// The transfer starts only once the window is actually open, so the progress
				// widgets already exist when it begins.
				new Thread(thisDialog, "FTP Progress").start();
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(10);
			jPanel = new JPanel();
			jPanel.setLayout(borderLayout);
			jPanel.add(getJPanel6(), BorderLayout.CENTER);
			jPanel.add(getJPanel1(), BorderLayout.SOUTH);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1()
	{
		if (jPanel1 == null)
		{
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(getJPanel2(), BorderLayout.NORTH);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2()
	{
		if (jPanel2 == null)
		{
			jPanel2 = new JPanel();
			jPanel2.setLayout(new BorderLayout());
			jPanel2.add(getCancelButton(), BorderLayout.EAST);
		}
		return jPanel2;
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton()
	{
		if (cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.setRequestFocusEnabled(false);
			cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					cancelTransfer();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * This method initializes jPanel6	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel6()
	{
		if (jPanel6 == null)
		{
			// The overall section sits north and the per-file section south. The north part may
			// later be removed for a single file.
			BorderLayout borderLayout5 = new BorderLayout();
			borderLayout5.setVgap(5);
			jPanel6 = new JPanel();
			jPanel6.setLayout(borderLayout5);
			jPanel6.add(getJPanel8(), BorderLayout.NORTH);
			jPanel6.add(getJPanel9(), BorderLayout.SOUTH);
		}
		return jPanel6;
	}

	/**
	 * This method initializes allProgressBar	
	 * 	
	 * @return javax.swing.JProgressBar	
	 */
	private JProgressBar getAllProgressBar()
	{
		if (allProgressBar == null)
		{
			allProgressBar = new JProgressBar();
			allProgressBar.setPreferredSize(new Dimension(300, 19));
			allProgressBar.setStringPainted(true);
		}
		return allProgressBar;
	}

	/**
	 * This method initializes currentProgressBar	
	 * 	
	 * @return javax.swing.JProgressBar	
	 */
	private JProgressBar getCurrentProgressBar()
	{
		if (currentProgressBar == null)
		{
			currentProgressBar = new JProgressBar();
			currentProgressBar.setStringPainted(true);
			currentProgressBar.setPreferredSize(new Dimension(300, 19));
		}
		return currentProgressBar;
	}

	/**
	 * This method initializes jPanel8	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel8()
	{
		if (jPanel8 == null)
		{
			BorderLayout borderLayout2 = new BorderLayout();
			jPanel8 = new JPanel();
			jPanel8.setLayout(borderLayout2);
			jPanel8.add(getJPanel3(), BorderLayout.NORTH);
			jPanel8.add(getAllProgressBar(), BorderLayout.SOUTH);
		}
		return jPanel8;
	}

	/**
	 * This method initializes jPanel9	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel9()
	{
		if (jPanel9 == null)
		{
			BorderLayout borderLayout4 = new BorderLayout();
			jPanel9 = new JPanel();
			jPanel9.setLayout(borderLayout4);
			jPanel9.add(getJPanel4(), BorderLayout.NORTH);
			jPanel9.add(getCurrentProgressBar(), BorderLayout.SOUTH);
		}
		return jPanel9;
	}

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3()
	{
		if (jPanel3 == null)
		{
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setHgap(5);
			allTimeLabel = new JLabel();
			// The single space keeps the label's row height before the first timer tick fills it.
			allTimeLabel.setText(" ");
			allLabel = new JLabel();
			jPanel3 = new JPanel();
			jPanel3.setLayout(borderLayout1);
			jPanel3.add(allLabel, BorderLayout.CENTER);
			jPanel3.add(allTimeLabel, BorderLayout.EAST);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4()
	{
		if (jPanel4 == null)
		{
			BorderLayout borderLayout3 = new BorderLayout();
			borderLayout3.setHgap(5);
			currentTimeLabel = new JLabel();
			currentTimeLabel.setText(" ");
			currentLabel = new JLabel();
			jPanel4 = new JPanel();
			jPanel4.setLayout(borderLayout3);
			jPanel4.add(currentLabel, BorderLayout.CENTER);
			jPanel4.add(currentTimeLabel, BorderLayout.EAST);
			
		}
		return jPanel4;
	}
}
