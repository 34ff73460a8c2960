package garrovo.node;

/**
 * Purpose: AlarmHandler receives alarms
 */
public class AlarmHandler {

	public void alarmReceived(Node n, int severity, String alarmText) {}
}
