package garrovo.alarm;

/**
 * Callbacks made while alarms are fetched from a server.
 */
public interface AlarmServerListener 
{
    void setInfoString(String info);

    void serversAreActive(boolean active);
    
    /**
     * startingActiveAlarmPull opens a pull for the named server, and activeAlarmPullFinished ends
     * it.
     */
    void startingActiveAlarmPull(String server);
    
    void activeAlarmPullFinished();

    /** 
     * Called for each alarm the server returns.
     */
    void alarmReceivedFromServer(int sev, String alarmText, boolean active);

}
