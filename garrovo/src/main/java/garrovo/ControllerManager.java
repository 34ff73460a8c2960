package garrovo;

import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Container that manages multiple Controllers.
 */
public class ControllerManager {

    /**
     * A list of Controller objects
     */
    private Vector controllers = new Vector();

    /**
     * The index number of the last controller opened, used for naming conventions (e.g. CLI 1, CLI 2, ...)
     */
    public int lastControllerIndex = 0;

    /**
     * The MainFrame which created this ControllerManager...<br>
     * Used for the ControllerManager().add() method, which creates a new instance of Controller
     */
    private MainFrame mainFrame = null;

    private FrameManager frameManager;

    /**
     * The parent frame, taken from the last controller added with add(Controller)
     */
    private JFrame parentFrame = null;

    /**
     * Creates a new ControllerManager for the specified FrameManager, without a MainFrame
     */
    public ControllerManager(FrameManager fm) {
        frameManager = fm;
    }

    /**
     * Constructs a new manager for the specified MainFrame
     */
    public ControllerManager(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        frameManager = mainFrame.frameManager;
    }

    /**
     * Adds the specified Controller to the list.
     */
    public void add(Controller c) {
        // The counter also advances for controllers built elsewhere, so names given later by add()
        // keep counting past them.
        lastControllerIndex++;
        c.controllerManager = this;
        controllers.add(c);
        // Remembered so that controllers created later by add() get this same parent frame.
        parentFrame = c.parentFrame;
    }

    /**
     * Creates a new Controller and adds it to the list.
     */
    public Controller add() {
        // Incremented before construction, so the first created controller gets index 1 (e.g. "CLI
        // 1") and its thread name carries the same number.
        lastControllerIndex++;
        Controller newController;
        if (mainFrame != null)
        {
            newController = new Controller(mainFrame, lastControllerIndex);
            // Servers start first. The map book and map are copied from the main frame's
            // controller before the map listener starts. The control thread starts only after this
            // setup.
            newController.startCollaborationServers();
            newController.mapBook = mainFrame.controller.mapBook;
            newController.setMap(mainFrame.controller.getMap());
            newController.startMapListener();
            Thread controlThread = new Thread(newController, "Garrovo Control " + lastControllerIndex);
            newController.controlThread = controlThread;
            controlThread.start();
        }
        else
            newController = new Controller(frameManager, null);
        controllers.add(newController);
        newController.controllerManager = this;
        // Null until some controller has been passed to add(Controller).
        newController.parentFrame = parentFrame;
        return newController;
    }

    /**
     * Gets the CLITab at the specified index.
     */
    public CLITab get(int index) {
        return (CLITab)controllers.get(index);
    }

    /**
     * Gets the tab number for the tab associated with the specified controller.
     */
    public int getTabFor(Controller c) {
        return controllers.indexOf(c);
    }

    /**
     * Selects the tab for the specified controller
     */
    public void selectTabFor(Controller c) {
        if (mainFrame != null)
        {
            int index = getTabFor(c);
            if (index != -1)
                mainFrame.setSelectedCLITab(index);
        }
    }

    /**
     * Removes the controller at the specified index from the list.
     */
    public void remove(int index) {
        controllers.remove(index);
    }

    /**
     * Removes the specified controller from the list.
     */
    public void remove(Controller c) {
        controllers.remove(c);
    }

    /**
     * Gets the number of entries in the list.
     */
    public int size() {
        return controllers.size();
    }

    /**
     * Gets an array of controllers that are currently idle and ready to recieve commands.<br>
     * If fewer than the requested number of controllers are idle, new controllers are created to make up the difference.
     */
    public Controller[] fetchIdleCLIControllers(int count)
    {
        Vector clist = new Vector();
        // Scans in list order and stops once count idle controllers are found.
        for (int tabIndex = 0; (clist.size() < count) && (tabIndex < controllers.size()); tabIndex ++)
        {
            Controller c = (Controller)controllers.get(tabIndex);
            // Idle here means status 0, a prompting CLI, and no batch-target run in progress.
            if ((c.getControllerStatus() == CLITab.MODE_NONODES) && (c.cli.isPrompting()) && (!c.runningFromBatchTargets))
                clist.add(c);
        }
        if (clist.size() < count)
        {
            // Example: count 3 with 1 idle controller creates 2 new ones. A count of 0 or less
            // returns an empty array.
            for (int i = clist.size(); i < count; i ++)
            {
                Controller c;
                if (mainFrame != null)
                    c = mainFrame.addCLITab(false);
                else
                    c = add();
                clist.add(c);
            }
        }
        return (Controller[])clist.toArray(new Controller[0]);
    }

    /**
     * Issues the specified command to all controllers, except the 'exemptController'
     */
    public void runCommandOnAllControllers(String command, Controller exemptController)
    {
        Vector clist = new Vector();
        for (int i = 0; i < controllers.size(); i ++)
        {
            Controller c = (Controller)controllers.get(i);
            if (c != exemptController)
            {
                // Set before each issue so the flag applies to this broadcast command.
                c.skipNextHistory = true;
                c.issueCLICommand(command);
                clist.add(c);
            }
        }
    }

    /**
     * Returns true if all controllers, except the 'exemptController' are currently idle or ready, and do not have any pending operations
     */
    public boolean allControllersReady(Controller exemptController)
    {
        for (int i = 0; i < controllers.size(); i ++)
        {
            Controller c = (Controller)controllers.get(i);
            if (c != exemptController)
            {
                int cstatus = c.getControllerStatus();
                // Status values 0 and 1 both count as ready. Any other value returns false at
                // once, and an empty list returns true.
                if ((cstatus != CLITab.MODE_READY) && (cstatus != CLITab.MODE_NONODES))
                    return false;
            }
        }
        return true;
    }

    /**
     * Blocks execution until all controllers are 'ready' for execution, or the specified number of milliseconds have passed.
     */
    public boolean waitForAllControllers(int timeoutMs, Controller exemptController)
    {
        Vector clist = new Vector();
        for (int i = 0; i < controllers.size(); i ++)
        {
            Controller c = (Controller)controllers.get(i);
            // The exempt controller is matched by reference.
            if (c != exemptController)
                clist.add(c);
        }
        return waitForControllers((Controller[])clist.toArray(new Controller[0]), timeoutMs);
    }

    /**
     * Blocks execution until all of the specified controllers are 'ready' for execution, or the specified number of milliseconds have passed.
     */
    public boolean waitForControllers(Controller[] clist, int timeoutMs)
    {
        long starttime = new Date().getTime();
        boolean allready = false;
        // A timeout of -1 waits with no limit. A timeout of 0 skips the loop and returns false
        // without checking any status.
        while ((!allready) && ((timeoutMs == -1) || (new Date().getTime() < starttime + timeoutMs)))
        {
            allready = true;
            for (int i = 0; i < clist.length; i ++)
            {
                int cstatus = clist[i].getControllerStatus();
                if ((cstatus != CLITab.MODE_READY) && (cstatus != CLITab.MODE_NONODES))
                {
                    allready = false;
                    break;
                }
            }
            if (!allready)
            {
                try {
                    // Polls every 500 ms, so the wait can run up to about 500 ms past the timeout.
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                    {}
            }
        }
        return allready;
    }

    /**
     * Gets a list of all currently selected cluster nodes, from every controller.
     */
    public String[] getAllActiveNodes()
    {
        Vector activenodes = new Vector();
        for (int i = 0; i < controllers.size(); i ++)
        {
            String[] list = ((Controller)controllers.get(i)).nodeManager.getSelectedNodeList();
            for (int j = 0; j < list.length; j ++)
            {
                // A node selected in several controllers is listed once. The result is sorted in
                // natural String order.
                if (!activenodes.contains(list[j]))
                    activenodes.add(list[j]);
            }
        }
        Collections.sort(activenodes);
        return (String[])activenodes.toArray(new String[0]);
    }

    /**
     * Returns a total count of all active connections for all controllers
     */
    public int getActiveConnectionCount()
    {
        int count = 0;
        for (int i = 0; i < controllers.size(); i ++)
        {
            String[] list = ((Controller)controllers.get(i)).nodeManager.getSelectedNodeList();
            // Duplicates are not removed, so two controllers selecting the same node add 2. The
            // total can exceed getAllActiveNodes().length.
            count += list.length;
        }
        return count;
    }

    /**
     * Returns the index in the manager of the specified controller
     */
    public int findControllerIndex(Controller c)
    {
        for (int i = 0; i < controllers.size(); i ++)
        {
            // Compares by reference, unlike getTabFor, which relies on indexOf and equals.
            if ((Controller)controllers.get(i) == c)
                return i;
        }
        return -1;
    }

    /**
     * Does nothing.
     */
    public void setRowHeadersVisible(boolean b)
    {
    }

}
