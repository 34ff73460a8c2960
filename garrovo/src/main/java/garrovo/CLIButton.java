package garrovo;

import javax.swing.JButton;

/**
 * A button that a device's output embeds in the terminal (Node.getEmbeddedButton).
 */
public class CLIButton extends JButton {
    public CLIButton(String label) {
        super(label);
    }
}
