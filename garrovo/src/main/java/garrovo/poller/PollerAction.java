/*
 * Defines one operation that an implementation performs against a supplied RemoteClient.
 */
package garrovo.poller;

public interface PollerAction {
  void run(RemoteClient remoteClient);
}
