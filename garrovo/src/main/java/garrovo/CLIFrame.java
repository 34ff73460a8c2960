package garrovo;

/**
 * A top-level window that FrameManager shuts down (MainFrame).
 */
public interface CLIFrame {
    public void shutdownFrame();
    public void shutdownFrame(boolean save);
    public void shutdownFrame(boolean shutdown, boolean save);
}
