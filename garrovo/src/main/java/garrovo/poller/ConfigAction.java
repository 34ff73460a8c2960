package garrovo.poller;

import java.io.Serializable;

//*************
// ConfigAction
//*************

/**Poller action to request that the server reload the configuration file (and all
 * background polling entries).
*/
public class ConfigAction implements PollerAction, Serializable
{
    /**
     * Fixed so serialized instances still deserialize after the class is recompiled.
     */
    static final long serialVersionUID = 3901263622718421977L;
    
    public void run(RemoteClient rc)
    {
        rc.poller.updateFromConfig();
    }
}
