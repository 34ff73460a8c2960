/*
 * Button that opens its url in the browser command taken from the main frame's options, by running
 * that command as an external process with the URL as its final argument. Its tooltip falls back
 * to the URL when none is set.
 */
package garrovo.commandbutton;

import garrovo.MainFrame;

import java.util.StringTokenizer;

public class URLButton extends UserButton {
	static final long serialVersionUID = 5746304145050506549L;
	public String url = null;

    public URLButton(MainFrame mainFrame, String label, String tooltip, String url) {
        this.mainFrame = mainFrame;
        this.label = label;
        this.tooltip = tooltip;
        this.url = url;
    }
    
    public void run() {
        String browser = mainFrame.options.getBrowserString();
        String target;
        if (url.indexOf("://") == -1 || url.startsWith("-"))
            target = "http://" + url;
        else
            target = url;
        try {
            // The browser string is split on whitespace, e.g. "firefox -new-tab" gives {"firefox",
            // "-new-tab", target}.
            StringTokenizer st = new StringTokenizer(String.valueOf(browser));
            String[] cmd = new String[st.countTokens() + 1];
            int i = 0;
            while (st.hasMoreTokens())
                cmd[i++] = st.nextToken();
            cmd[i] = target;
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
        }
    }

    public String getToolTip() {
        // Unlike the base class, a tooltip of only whitespace also counts as unset here.
        if (tooltip == null || tooltip.trim().length() == 0)
            return url;
        else
            return super.getToolTip();
    }
    
    public String getURL() { return url; }
    public void setURL(String url) { this.url = url; }
    
}
