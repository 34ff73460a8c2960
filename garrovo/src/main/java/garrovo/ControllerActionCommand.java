/*
 * Hands a command to a Controller and locks its input; on the main frame's current controller it
 * also goes to linked tabs.
 */
package garrovo;

public class ControllerActionCommand extends ControllerAction {
    String command;

    ControllerActionCommand(String command) {
        this.command = command;
    }

    public void run(Controller c) {
        c.userCommand = command;
        c.setEditable(false);
        c.cli.setAutoscrollCaret(true);
        if (c.mainFrame.controller == c) {
            c.mainFrame.issueCommandOnLinkedTabs(command);
        }
    }
}
