/*
 * A text field that rewrites itself once a second from a task on the window's shared timer. It
 * shows either the time elapsed since a start instant, the current time or the current date. The
 * script type starts from the script's start time and stops when the script stops. The time and
 * date types use a medium-style DateFormat. Manual fields count from when start() is called.
 */
package garrovo.cliscript2.scriptwindow;

import garrovo.cliscript2.CLIScript2;
import garrovo.cliscript2.CLIScriptListener;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimerTask;

import javax.swing.JTextField;

public class TimerField extends JTextField {
	public static final int MANUAL = 0;
	public static final int SCRIPTELAPSED = 1;
	public static final int CURRENTTIME = 2;
	public static final int CURRENTDATE = 3;
	
	public CLIScript2 script;
	
	public int type = MANUAL;
	
	private ScriptWindowObject window;
	private TimerTask task = null;
	private long starttime = -1;
	private DateFormat df;
	
	public TimerField(ScriptWindowObject window, CLIScript2 script, String timertype) {
		this(window,script,parseTypeName(timertype));
	}
	
	public TimerField(ScriptWindowObject window, CLIScript2 script, int timertype) {
		this.window = window;
		this.script = script;
		// An unknown type name, which parses to -1, falls back to manual.
		type = (timertype != -1) ? timertype : MANUAL;
		switch (type) {
		case SCRIPTELAPSED:
			starttime = script.scriptStartTime;
			start();
			script.addCLIScriptListener(new CLIScriptListener() {
				public void scriptStarted() {
				}

				public void scriptStopped() {
				    TimerField.this.stop();
				}
				
			});
			break;
		case CURRENTTIME:
			df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			start();
			break;
		case CURRENTDATE:
			df = DateFormat.getDateInstance(DateFormat.MEDIUM);
			start();
			break;
		}
	}
	
	public static int parseTypeName(String s) {
		if (s == null) return MANUAL;
		if (s.equalsIgnoreCase("manual")) return MANUAL;
		if (s.equalsIgnoreCase("script")) return SCRIPTELAPSED;
		if (s.equalsIgnoreCase("time")) return CURRENTTIME;
		if (s.equalsIgnoreCase("date")) return CURRENTDATE;
		// -1 marks an unknown name; null counts as manual.
		return -1;
	}
	
	public void start() {
		if (task != null) task.cancel();// Has to be canceled at TimerTask level or the window timer will queue more of this task 
		
		// starttime is kept across restarts until stop() resets it, so elapsed time resumes from
		// the first start.
		if (starttime == -1) starttime = new Date().getTime();
		
		task = new TimerTask() {
			long seconds;
			StringBuffer sb = new StringBuffer();
			public void run() {
				switch (type) {
				case MANUAL:
				case SCRIPTELAPSED:
					// Formats as [d, ][h:]mm:ss: 90061 seconds gives 1d, 1:01:01, and 75 seconds
					// gives 01:15.
					seconds = (new Date().getTime()-starttime)/1000;
					sb.setLength(0);
					if (seconds >= 86400) {
						sb.append(seconds/86400);
						sb.append("d, ");
					}
					if (seconds >= 3600) {
						sb.append((seconds/3600)%24);
						sb.append(":");
					}	
					sb.append(pad(seconds/60%60));
					sb.append(":");
					sb.append(pad(seconds%60));
					setText(sb.toString());
					break;
				case CURRENTTIME:
				case CURRENTDATE:
					setText(df.format(new Date()));
				}
			}
		};
		// Runs at once and then every 1000 ms.
		window.getTimer().schedule(task, 0, 1000);
	}
	
	public void stop() {
		if (task != null) task.cancel();
		task = null;
		starttime = -1;
	}
	
	private String pad(long val) {
		if (val < 10) return "0"+val;
		else return ""+val;
	}
}
