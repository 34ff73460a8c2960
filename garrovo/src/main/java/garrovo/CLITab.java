/*
 * Declares the operations each CLI tab must offer: its component and name, controller binding and
 * status, selected nodes, cleanup, scrolling and focus, and collaboration registration.
 */
package garrovo;

import java.awt.Component;

/**
 * An individual CLI interface tab, for direct connections or collaborations.
 */
public interface CLITab {

  /**
   * Mode codes are the distinct integers 0 through 7, one per constant.
   */
  public static final int MODE_NONODES = 0;
  public static final int MODE_READY = 1;
  public static final int MODE_COLLABORATING = 2;
  public static final int MODE_WATCH = 3;
  public static final int MODE_TELNET = 4;
  public static final int MODE_MORE = 5;
  public static final int MODE_WAIT = 6;
  public static final int MODE_CONNECTING = 7;
  
  void setControllerManager(ControllerManager controllerManager);
  
  void clearMemory();

  void cleanup(boolean exiting);

  void clearCLI();
  
  void registerCollaborationServer();

  int getControllerIndex();
  
  Component getComponent();
  
  String getTabName();
  
  void scrollToBottom();

  void grabFocus();

  String[] getSelectedNodeList();

  void logoutFromAll();

  int getControllerStatus();
  
}
