/*
 * Listener callbacks with empty defaults; subclasses override only the events they need.
 */
package garrovo.poller;

public abstract class PollerListener {
  public void pollerStopped() {}
  public void entryUpdated(BackgroundPollerEntry entry) {}
}
