package garrovo.protocols;

import garrovo.term2.TermArea;
import garrovo.term2.TerminalKeyEvent;
import garrovo.term2.TerminalKeyListener;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.OutputStream;

/**
* Key listener that writes typed keys to the connection. With local echo on, the whole
* user command is sent on enter; otherwise each key is sent as it is typed.
*
* @see TerminalKeyListener
* @see TerminalKeyEvent
* @see ConnectionPropertyChangeListener
*/
public class DefaultKeyHandler implements ConnectionPropertyChangeListener,TerminalKeyListener {

    /**
     * False means the remote host echoes, so keys are sent one at a time.
     */
    private boolean echo_ON = false;
    private TermArea term = null;
    private OutputStream os = null;

    public DefaultKeyHandler(OutputStream os, TermArea termArea) {
        super();
        this.os = os;
        term = termArea;
    }

    public void keyTyped(TerminalKeyEvent evtKey) {
        if (evtKey.isConsumed()) {
            return;
        }

        if (handleKey(evtKey)) {
            evtKey.consume();
        }
    }

    protected boolean handleKey(TerminalKeyEvent evtKey) {
        try {
            if (echo_ON) return local_echo_on_case(evtKey);
            else return local_echo_off_case(evtKey);
        } catch (IOException e) { return false; }
    }

    private boolean local_echo_on_case(TerminalKeyEvent evtKey) throws IOException {
        if (evtKey.getKeyCode() == KeyEvent.VK_ENTER) {
            // Whole line plus the enter character is sent in one write only when enter is pressed.
            String strTemp=term.getUserCommand()+evtKey.getKeyChar();
            os.write(strTemp.getBytes());
            os.flush();
        }
        // Always false, so the event is never consumed and the terminal still handles it.
        return false;
    }

    /**
     * Without local echo the remote host echoes the input, so each typed key
     * except shift is written out at once.
     *
     * @param evtKey
     * @return boolean
     * @throws IOException
     */
    private boolean local_echo_off_case(TerminalKeyEvent evtKey) throws IOException {
        // Shift alone produces no character, so nothing is sent for it.
        if (evtKey.getKeyCode() == KeyEvent.VK_SHIFT) { return false; }
        os.write(evtKey.getKeyChar());
        os.flush();
        return false;
    }

    public boolean getEcho() {
        return echo_ON;
    }

    public void setEchoOn(boolean echo_on) {
        echo_ON = echo_on;
    }

    public void connectionStatusChanged(boolean isConnected) {}
}
