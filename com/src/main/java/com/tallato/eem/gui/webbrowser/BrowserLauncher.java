package com.tallato.eem.gui.webbrowser;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

/**
 * Opens a URL in the desktop's web browser; without a display it only names the URL.
 */
public class BrowserLauncher
{
	private BrowserLauncher()
	{
	}

	public static void openURL(String url)
	{
		try {
			if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url.replace(" ", "%20")));
				return;
			}
		} catch (Exception e) {
			System.out.println("Could not open a browser: " + e);
		}
		System.out.println("Open " + url + " in a web browser.");
	}
}
