/*
 * Stand-in for the protomatter syslog library (not on Maven Central): sends
 * each message to a syslog server as one RFC 3164 UDP datagram,
 * "<PRI>Mmm dd hh:mm:ss [HOST ]TAG: TEXT", facility user, with TEXT made
 * from the message template ({SEVERITY}, {MESSAGE}).
 */
package com.protomatter.syslog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UNIXSyslogLog {

	private static final int FACILITY_USER = 1;
	// syslog severities of the levels DEBUG, INFO, WARNING, ERROR, FATAL
	private static final int[] SEVERITY = { 7, 6, 4, 3, 2 };

	private InetAddress address;
	private int port;
	private String tag = "";
	private boolean showHostname = true;
	private String template = "{MESSAGE}";

	public UNIXSyslogLog(InetAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setShowHostname(boolean b) {
		showHostname = b;
	}

	public void setMessageTemplate(String template) {
		this.template = template;
	}

	void log(int level, Object caller, String message) {
		String text = template.replace("{SEVERITY}", Syslog.LEVEL_NAMES[level])
				.replace("{MESSAGE}", message);
		String stamp = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.US).format(new Date());
		// RFC 3164 pads a one-digit day with a space
		if (stamp.charAt(4) == '0') stamp = stamp.substring(0, 4) + ' ' + stamp.substring(5);
		String host = "";
		if (showHostname) {
			try {
				host = InetAddress.getLocalHost().getHostName() + " ";
			} catch (IOException e) {
				host = "localhost ";
			}
		}
		String packet = "<" + (FACILITY_USER * 8 + SEVERITY[level]) + ">" + stamp + " " + host
				+ tag + ": " + text;
		byte[] data = packet.getBytes();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.send(new DatagramPacket(data, Math.min(data.length, 1024), address, port));
		} catch (IOException e) {
			// syslog is best effort
		} finally {
			if (socket != null) socket.close();
		}
	}
}
