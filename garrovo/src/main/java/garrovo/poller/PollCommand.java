package garrovo.poller;

import java.util.Date;

public class PollCommand {
  
  public String command; //command to be sent to the server
  public String filter; //filter to search in the command output
  public int filtermode; //filter mode SIMPLEFILTER, REGEXFILTER
  boolean enabled=true; //true if the command is enabled
  public long commandSentDate=0; //command last send time
  public long lastCommandSentDate=0; //command previous send time
  
	public static final int SIMPLEFILTER=0;
  public static final int REGEXFILTER=1;
  
  public PollCommand() {
    command=null;
    filter=null;
    filtermode=SIMPLEFILTER;
  }

  public PollCommand(String command, String filter, int filtermode) {
    this.command=command;
    this.filter=filter;
    this.filtermode=filtermode;
  }

  /**
   * Shifts the previous send time into lastCommandSentDate before recording the current time in
   * milliseconds.
   */
  public void commandSent() {
    lastCommandSentDate=this.commandSentDate;
    commandSentDate=(new Date()).getTime();
  }

  @Override
  public boolean equals(Object o) {
    // Throws ClassCastException for a non-PollCommand argument. Two commands with a null command
    // are never equal, not even an instance with itself; enabled and send times are not compared.
    PollCommand other = (PollCommand)o;
    if (command!=null&&other.command!=null) {
      if (!command.equals(other.command)) return false;
      if (filter==null&&other.filter!=null) return false;
      if (filter!=null&&other.filter==null) return false;
      if (filter!=null&&!filter.equals(other.filter)) return false;
      if (filtermode!=other.filtermode) return false;
    } else {
      return false;
    }
    return true;
  }
  
  public void setEnabled(boolean enabled) {
    this.enabled=enabled;
  }
}
