package garrovo.connect.norpass;

import java.awt.GridLayout;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Calls a web server that may ask for a login (HTTP basic authentication). When the server
 * answers 401 the user is asked for a user id and password, and the call is made again with
 * them. A login that worked is kept for the rest of the session for that host.
 */
public class NorpassProtectedServer
{
	/** true when the user cancelled the login prompt */
	public boolean loginCanceled = false;

	/** logins that worked, "Basic ..." values by host */
	private static Hashtable<String, String> authorizations = new Hashtable<String, String>();

	private Window parentFrame = null;

	private String defaultUserid = "";

	private String chosenUser = null;

	public NorpassProtectedServer()
	{
	}

	public void setParentFrame(Window parentFrame)
	{
		this.parentFrame = parentFrame;
	}

	public void setDefaultUserid(String userid)
	{
		defaultUserid = userid;
	}

	/**
	 * The user id typed at the login prompt, or null if none was asked for.
	 */
	public String getChosenUser()
	{
		return chosenUser;
	}

	/**
	 * Fetches the URL and returns the reply body. Returns null when the login was cancelled
	 * (loginCanceled is then set) or was refused.
	 */
	public String call(String url) throws IOException
	{
		URL u = new URL(url);
		String authorization = authorizations.get(u.getHost());
		boolean prompted = false;
		while (true)
		{
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			if (authorization != null)
			{
				con.setRequestProperty("Authorization", authorization);
			}
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				con.disconnect();
				authorizations.remove(u.getHost());
				// one prompt per call; a second refusal is a wrong login
				if (prompted)
				{
					return null;
				}
				authorization = promptForLogin(u.getHost());
				prompted = true;
				if (authorization == null)
				{
					loginCanceled = true;
					return null;
				}
				continue;
			}
			if (code != HttpURLConnection.HTTP_OK)
			{
				con.disconnect();
				throw new IOException("Server returned " + code + " for " + url);
			}
			StringBuffer buf = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null)
			{
				buf.append(line);
				buf.append('\n');
			}
			in.close();
			if (authorization != null)
			{
				authorizations.put(u.getHost(), authorization);
			}
			return buf.toString();
		}
	}

	/**
	 * Asks for a user id and password; returns the authorization value or null if cancelled.
	 */
	private String promptForLogin(String host)
	{
		JTextField userField = new JTextField(defaultUserid, 15);
		JPasswordField passwordField = new JPasswordField(15);
		JPanel panel = new JPanel(new GridLayout(4, 1, 0, 2));
		panel.add(new JLabel("User ID"));
		panel.add(userField);
		panel.add(new JLabel("Password"));
		panel.add(passwordField);
		int answer = JOptionPane.showConfirmDialog(parentFrame, panel, "Login to " + host,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer != JOptionPane.OK_OPTION)
		{
			return null;
		}
		chosenUser = userField.getText();
		String login = chosenUser + ":" + new String(passwordField.getPassword());
		try
		{
			return "Basic " + Base64.getEncoder().encodeToString(login.getBytes("UTF-8"));
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			return null;
		}
	}
}
