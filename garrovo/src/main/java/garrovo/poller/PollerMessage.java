package garrovo.poller;

import java.io.Serializable;

/**
 * Serializable so it can be sent to a remote server and run there.
 */
public abstract class PollerMessage implements Serializable
{
  /**
   * execute message on the remote server
   */
  public void run(RemoteServer rs) {}
}
