package garrovo.poller;

import garrovo.node.MutableString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * This action injects the required alarm in the MDM. The attributes for this
 * action have the following meaning:
 * <br>server = server for the MDM: "servername:portnumber"
 * <br>faultcode = string for the fault code: "7500_FAULTCODE_0"
 * <br>severity = severity of the alarm: 0-5
 * <br>event = event type: 0-2
 * <br>state = alarm state: 0-3
 * <br>comment = comment description: String
 */
public class MDMAlarmTrigger extends garrovo.poller.Trigger {
  public String server; //"servername:portnumber"
  public String faultcode; //"7500_FAULTCODE_0"
  public int severity; //0-5
  public int event; //0-2
  public int state; //0-3
  public String comment; //String
  /**
   * Set on each fire call, so one instance must not fire from two threads at once.
   */
  BufferedReader in;
  BufferedWriter out;
  
  private final String[] severityNames = {"indeterminate", "critical", "major", 
      "minor", "warning", "cleared"};
  
  private final String[] eventNames = {"message", "set", "clear"};
  
  private final String[] stateNames = {"INSV", "ISTB", "OOS", "UNK"};
  
  public MDMAlarmTrigger() {
    super();
    actionName="MDM Alarm";
    server=null;
    faultcode=null;
    severity=0;
    state=0;
    comment=null;
  }

  public MDMAlarmTrigger(String attribute, int triggertype, double threshold, 
      int thresholdmode, String value, String server, String faultcode,
        int severity, int event, int state, String comment) {
    super(attribute, triggertype, threshold, thresholdmode, value);
    actionName="MDM Alarm";
    this.server=server;
    this.faultcode=faultcode;
    this.severity=severity;
    this.event=event;
    this.state=state;
    this.comment=comment;
  }
  
  @Override
  public Object clone() {
    MDMAlarmTrigger newTrigger;
    newTrigger = new MDMAlarmTrigger(attribute, triggertype, threshold, 
        thresholdmode, value, server, faultcode, severity, event, state, 
            comment);
    return newTrigger;
  }
  
  /**
   * This creates an alarm in the MDM. In case of error the returned value is
   * false
   * @param nodename MDM node name
   * @param component component list
   * @param attribute attribute name
   * @param value attribute value
   * @return true in case of success, false in case of error
   */
  public boolean fire(String nodename, String component, String attribute, 
      String value) {
    Socket socket = null;
    try {
      socket = new Socket();
      // The server string must contain a colon; without one, indexOf returns -1 and substring
      // throws, so fire returns false. The connect timeout is 3 seconds.
      socket.connect(new InetSocketAddress(server.substring(0, server.
          indexOf(':')), Integer.parseInt(server.substring(server.indexOf(':') +
          1))), 3000);
      // Each read waits at most 10 seconds, so a silent server ends in a timeout and a false
      // return rather than a hang.
      socket.setSoTimeout(10000);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      out = new BufferedWriter(new OutputStreamWriter(socket.
          getOutputStream()));
      send("_cmd: REGISTER\n_user_id: ABXYZ\n_attr: userCapability E "
          + "mdInject\n_attr: userDiscClean B False\n\n");
      getResponse();
      // Example: nodename "ab1" with component "shelf/2 card" gives "NI EM AB1 SHELF 2 CARD"; a
      // slash splits a word into two fields.
      String componentid = "NI EM "+nodename.toUpperCase();
      if (component!=null&&component.length()>0) {
        StringTokenizer tok = new StringTokenizer(component.toUpperCase());
        while (tok.hasMoreTokens()) {
          String word = tok.nextToken();
          if (word.indexOf('/')!=-1) {
            componentid+=" "+word.substring(0, word.indexOf('/'))+" "+
                    word.substring(word.indexOf('/')+1);
          } else {
            componentid+=" "+word;
            // A word without a slash is followed by " $" unless it is the last token.
            if (tok.hasMoreTokens()) componentid+=" $";
          }
        }
      }
      send("_cmd: ACTION\n_action_type: injectAlarm\n_obj_type: server\n" +
          "_obj_id: serverId s IMDR\n_attr: originatorClass E external\n_attr: " +
          "compId "+componentid+"\n"+
          "_attr: faultcode S " + faultcode+"\n"+
          "_attr: severity E " + severityNames[severity]+"\n"+
          "_attr: event E "+eventNames[event]+"\n"+
          "_attr: rawState E "+stateNames[state]+"\n"+
          "_attr: reporterName S GarroVoPoller\n"+
          "_attr: alarmType E equipment\n"+
          "_block: _attr commentData S\n"+
          comment+"\n"+
          "_end_block:\n\n");
      getResponse();
      // On success the socket is closed here; if an exception skips this line, the finally block closes it.
      socket.close();
    } catch (Exception e) {
      return false;
    } finally {
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e) {
        }
      }
    }
    return true;
  }

  private void send(String s) throws IOException {
    out.write(s);
    out.flush();
  }
  
  /**
   * Reads one byte at a time until a line starting with "_time:" arrives; that line ends the
   * response and is included. End of stream before it throws EOFException.
   */
  private String getResponse() throws IOException {
    StringBuffer sb = new StringBuffer();
    boolean responseComplete = false;
    MutableString line = new MutableString();
    int inchar;
    while (!responseComplete) {
      inchar = in.read();
      if (inchar==-1) throw new EOFException();
      line.append((char)inchar);
      if (inchar=='\n') {
        sb.append(line.toString());
        if (line.startsWith("_time:")) responseComplete=true;
        line.clear();
      }
    }
    return sb.toString();
  }
  
  @Override
  public String toString() {
    return "MDMAlarmTrigger for attribute "+attribute+" with threshold="+
        threshold;
  }
  
}
